/*
 * Wraps one SoundPool and maps the app's own sound ids to the sample ids that SoundPool.load
 * returns, so loadSfx must have run for an id before play uses it.
 */
package com.briteren.work15.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds loaded from raw resources under the app's own sound ids.
 */
public class PlaySoundPool {

	private Context context;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	@SuppressWarnings("deprecation")
	public PlaySoundPool(Context context) {
		this.context = context;
		// Up to four sounds can play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSfx(int rawId, int soundId) {
		soundMap.put(soundId, soundPool.load(context, rawId, 1));
	}

	public SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * Plays the sound the given number of times in all.
	 */
	public void play(int soundId, int times) {
		// SoundPool counts repeats after the first play, hence times - 1: times 3 gives loop 2,
		// three plays in all.
		soundPool.play(soundMap.get(soundId), 1, 1, 1, times - 1, 1);
	}
}
