package com.briteren.work15;

import static com.briteren.work15.LaunchTest.centre;
import static com.briteren.work15.LaunchTest.draw;
import static com.briteren.work15.LaunchTest.showsBlurred;
import static com.briteren.work15.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briteren.work15.utils.CommonUtil;
import com.briteren.work15.utils.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {

	static MainActivity launch() {
		// setup() runs create, start, postCreate, resume and visible, so the views are laid out
		// before the checks.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void touch(View view, int action) {
		// Down time and event time 0, at the point (5, 200); SlideSwitchView reads only the
		// action.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 200, 0));
	}

	/** A tap on the switch, as a user slides it. */
	static void slide(MainActivity activity) {
		// SlideSwitchView flips on any up that follows a down, so to the view this is a full
		// slide.
		touch(activity.findViewById(R.id.mSlideSwitchView), MotionEvent.ACTION_DOWN);
		touch(activity.findViewById(R.id.mSlideSwitchView), MotionEvent.ACTION_UP);
	}

	/** Lets the real timer tick once. */
	static void tick() throws InterruptedException {
		// 1100 ms covers one 1-second tick with room to spare; idle then runs what the timer
		// posted to the main looper.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the running session's real timer run out. */
	static void runOut(MainActivity activity) throws InterruptedException {
		// With 1 second left, the next tick reaches zero and completes the session.
		activity.seconds = 1;
		tick();
	}

	static Notification notification(MainActivity activity) {
		// 1213 is the id the session notification is posted under; null means none is showing.
		return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1213);
	}

	@Test
	public void slideStartsAndStopsTheCountdown() throws Exception {
		MainActivity activity = launch();
		TextView time = (TextView) activity.findViewById(R.id.txtMinsSecs);

		slide(activity);
		tick();
		// One tick takes 15:00 to 14:59, and the notification text follows it.
		assertEquals("14:59", time.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.lightColor), time.getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(R.id.txtSelectTime).getVisibility());
		assertEquals("14:59", notification(activity).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		slide(activity);
		// Stopping puts the clock back to the full 15:00 and shows the select-time hint again.
		assertEquals("15:00", time.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.darkColor), time.getCurrentTextColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtSelectTime).getVisibility());

		// A session still running when its activity is destroyed stops with it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		slide(controller.get());
		// The first activity's session was already stopped, so any notification 1213 found after
		// this tick would come from the destroyed one.
		controller.pause().stop().destroy();
		tick();
		assertNull(notification(activity));
	}

	@Test
	public void workTypeShowsItsIconFlashesItsCircleAndStarts() {
		MainActivity activity = launch();

		// Choosing a work type both sets the switch icon and starts a session, as the checked
		// frame track at (5, 24) shows.
		activity.findViewById(R.id.rbReading).performClick();

		Bitmap slider = draw(activity.findViewById(R.id.mSlideSwitchView));
		assertEquals(centre(activity, R.drawable.checkswitch_bottom_reading), slider.getPixel(60, 24));
		assertEquals(centre(activity, R.drawable.checkswitch_frame), slider.getPixel(5, 24));
		// A running animation on circle3 is what makes the chosen type's circle flash.
		assertNotNull(activity.findViewById(R.id.circle3).getAnimation());
		assertEquals(View.GONE, activity.findViewById(R.id.txtSelectTime).getVisibility());
		// Stops the session: its timer would outlive the test and notify in a later one.
		slide(activity);
	}

	@Test
	public void completionSavesAlertsAndCongratulates() throws Exception {
		MainActivity activity = launch();
		// Takes the SplashActivity intent off the queue, so the later getNextStartedActivity sees
		// only what completion starts.
		shadowOf(activity).getNextStartedActivity();
		// Moves the main looper's clock on by two seconds, so work delayed at launch has run
		// before the session starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SoundPool pool = activity.playSoundPool.getSoundPool();
		// Marks the tip sound as loaded, so the pool treats it as ready to play.
		shadowOf(pool).notifyResourceLoaded(R.raw.tip, true);
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 0, null);
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// isAppOnForeground now finds the app's own process at IMPORTANCE_CACHED and so returns
		// false for this run.
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(behind));

		activity.findViewById(R.id.rbReading).performClick();
		runOut(activity);

		// The 15 reading minutes are saved under the current year.
		assertEquals(15, PropertiesUtil.getReadingMins(CommonUtil.getYear()));
		Properties saved = new Properties();
		saved.load(new FileInputStream(PropertiesUtil.getAppPath() + File.separator + "focus15.properties"));
		String todo = null;
		for (String key : saved.stringPropertyNames()) {
			if (key.startsWith("todo_")) todo = saved.getProperty(key);
		}
		assertTrue(todo, todo.matches("\\d{14}\\|\\d{14}\\|15\\|2"));
		assertEquals("15 " + activity.getString(R.string.minutes), text(activity, R.id.btnInfo));
		assertNull(notification(activity));
		// Both vibration and the tip sound fire, which matches the both alert type that a first
		// launch has.
		assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tip));
		// Apart from the splash intent taken earlier, the one start recorded is of MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.title_alert), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		// Both stamps use the yyyy-MM-dd HH:mm:ss form, one for the start and one for the
		// completion.
		assertTrue(message, message.matches(activity.getString(R.string.congratulation) + "\\s+Started: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"
				+ "\\s+Completed: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		// Shown again so that the negative button is checked on the same dialog; each button's
		// listener closes it.
		dialog.show();
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alertTypeChoosesRingOrVibration() throws Exception {
		MainActivity activity = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SoundPool pool = activity.playSoundPool.getSoundPool();
		shadowOf(pool).notifyResourceLoaded(R.raw.tip, true);

		// From the default both, one tap selects ring and a second tap selects vibrate, as in
		// SettingsTest's cycle.
		activity.findViewById(R.id.btnAlertType).performClick();
		slide(activity);
		runOut(activity);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tip));
		assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());

		// The play records are cleared, so the next check sees only the vibrate session.
		shadowOf(pool).clearPlayed();
		activity.findViewById(R.id.btnAlertType).performClick();
		slide(activity);
		runOut(activity);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tip));
		assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void backKeyKeepsTheNotificationOnlyWhileASessionRuns() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		slide(activity);
		activity.dispatchKeyEvent(back);
		// While a session runs, back moves the task behind other tasks and the notification stays.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertNotNull(notification(activity));

		slide(activity);
		activity.dispatchKeyEvent(back);
		// With no session running, back leaves no notification.
		assertNull(notification(activity));
	}

	@Test
	public void shakeOverSeventeenMovesToTheNextBackground() {
		// Only create() runs first, so the accelerometer is in the shadow manager before start and
		// resume run.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		SensorManager sensors = controller.get().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity activity = controller.start().resume().visible().get();

		// A y reading of -17, with gravity on z, leaves the background as it was.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, -17, 9.8f}).build());
		assertTrue(showsBlurred(activity, R.drawable.main_bg));

		// A z reading of 17.5 moves from index 0 to the next background, bg_wood at index 1, and
		// saves that index.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 17.5f}).build());
		assertTrue(showsBlurred(activity, R.drawable.bg_wood));
		assertEquals(1, PropertiesUtil.getBgIndex());
	}

	@Test
	public void touchShowsTheSharpBackgroundUntilRelease() {
		MainActivity activity = launch();
		View main = activity.findViewById(R.id.mainactivity);
		// The unblurred resource bitmap, to compare against while the finger is down.
		Bitmap sharp = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.main_bg)).getBitmap();

		touch(main, MotionEvent.ACTION_DOWN);
		// A down on the main view swaps in the sharp image, and the up that follows brings the
		// blur back.
		assertTrue(((BitmapDrawable) main.getBackground()).getBitmap().sameAs(sharp));

		touch(main, MotionEvent.ACTION_UP);
		assertFalse(((BitmapDrawable) main.getBackground()).getBitmap().sameAs(sharp));
		assertTrue(showsBlurred(activity, R.drawable.main_bg));
	}
}
