/*
 * Small static helpers used across the app: date and time strings built with SimpleDateFormat, a
 * minutes-and-seconds clock text, a check of whether the app's own process is in the foreground, a
 * blur of a drawable into a new BitmapDrawable, and a call that wakes the screen. The blur path
 * draws the drawable into an ARGB bitmap, runs boxBlur over the rows and then over the columns of
 * that result, and wraps the pixels back into a drawable. No state is kept between calls.
 */
package com.briteren.work15.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Dates and times, the foreground check, the background blur and waking the screen.
 */
public class CommonUtil {

	/**
	 * Neighbours taken on each side in boxBlur, so each output pixel averages a window of 2 * 3 +
	 * 1 = 7 pixels.
	 */
	private static final int BLUR_RADIUS = 3;

	public static String getYear(){
		return formatDateTime(new Date(), "yyyy");
	}

	public static String formatDateTime(Date date, String pattern){
		// A new SimpleDateFormat is made on every call, so no formatter is shared between threads;
		// the pattern follows SimpleDateFormat syntax in the default locale.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 1800 seconds give "30:00" and 3600 give "60:00": minutes are not carried into hours.
	 */
	public static String formatMinSecs(int seconds){
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String now(){
		// Gives fourteen digits with no separators, from the four-digit year down to the second.
		return now("yyyyMMddHHmmss");
	}

	public static String now(String pattern){
		return formatDateTime(new Date(), pattern);
	}

	public static boolean isAppOnForeground(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts here as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named after the package is checked; the first match decides, and
			// any importance other than IMPORTANCE_FOREGROUND gives false.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Draws the drawable at its own size and box-blurs its pixels, across and then down, into a
	 * new drawable; the drawable itself is left as it is.
	 */
	public static Drawable res2BlurDrawable(Context context, Drawable drawable){
		// Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap from
		// getting a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// draw paints into the drawable's bounds, so they are set to cover the whole bitmap.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows first, as h lines of length w with step 1 and lineStep w; then the columns of that
		// result, as w lines of length h with step w and lineStep 1.
		pixels = boxBlur(boxBlur(pixels, h, w, 1, w), w, h, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Averages each pixel with BLUR_RADIUS neighbours on each side along its line, the colours
	 * weighted by their alpha: pixel i of a line is at line * lineStep + i * step. Neighbours past
	 * the edge count as the edge pixel.
	 */
	private static int[] boxBlur(int[] in, int lines, int length, int step, int lineStep){
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
					// The index is clamped into 0..length-1, so for i = 0 the offsets -3 to 0 all
					// read pixel 0, which counts the edge pixel four times in its window.
					int p = in[base + Math.min(Math.max(i + k, 0), length - 1) * step];
					// The unsigned shift keeps alpha in 0..255; a signed shift would make it
					// negative for alpha above 127.
					int alpha = p >>> 24;
					a += alpha;
					r += ((p >> 16) & 0xff) * alpha;
					g += ((p >> 8) & 0xff) * alpha;
					b += (p & 0xff) * alpha;
				}
				// Alpha is the plain mean over the 7 taps, and each colour is its alpha-weighted
				// mean, so transparent pixels add no colour. Example: four opaque black and three
				// opaque white pixels give a = 1785, alpha 1785 / 7 = 255 and red 3 * 255 * 255 /
				// 1785 = 109. A window with no alpha at all gives 0, fully transparent, without
				// dividing by zero.
				out[base + i * step] = a == 0 ? 0 : (a / (2 * BLUR_RADIUS + 1)) << 24 | (r / a) << 16 | (g / a) << 8 | b / a;
			}
		}
		return out;
	}

	/**
	 * Turns the screen on and lifts the keyguard, so that an alert is seen at once.
	 */
	@SuppressWarnings("deprecation")
	public static void wakeUpAndUnlock(Context context){
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		km.newKeyguardLock("unLock").disableKeyguard();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired; releasing it straight
		// after leaves the screen to its normal timeout.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "work15:bright");
		wl.acquire();
		wl.release();
	}
}
