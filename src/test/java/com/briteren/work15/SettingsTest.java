/*
 * Robolectric tests of the settings reached from the main screen. Tapping the time opens a
 * SelectDialog for the session length, and the alert button cycles through ring, vibrate and both.
 * The info button opens a popup with the year's statistics, a share button and the background
 * choice. Each test works through the visible widgets and then reads back what PropertiesUtil
 * saved; openInfo and info fetch the latest popup window and its text.
 */
package com.briteren.work15;

import static com.briteren.work15.LaunchTest.centre;
import static com.briteren.work15.LaunchTest.draw;
import static com.briteren.work15.LaunchTest.showsBlurred;
import static com.briteren.work15.LaunchTest.text;
import static com.briteren.work15.SessionTest.launch;
import static com.briteren.work15.SessionTest.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briteren.work15.utils.CommonUtil;
import com.briteren.work15.utils.PropertiesUtil;
import com.briteren.work15.view.InfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	static PopupWindow openInfo(MainActivity activity) {
		activity.findViewById(R.id.btnInfo).performClick();
		// The popup is found as the application's latest PopupWindow, so this returns the one the
		// click just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String info(PopupWindow popup) {
		return ((TextView) popup.getContentView().findViewById(R.id.txtInfo)).getText().toString();
	}

	@Test
	public void timeTapChoosesTheSessionLength() throws Exception {
		MainActivity activity = launch();

		activity.findViewById(R.id.txtMinsSecs).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.select_minutes), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		RadioGroup minutes = (RadioGroup) dialog.findViewById(R.id.rgMinutes);
		// The checked button mirrors the saved time type, which is 15 on a first launch.
		assertEquals(R.id.rbMin15, minutes.getCheckedRadioButtonId());
		minutes.check(R.id.rbMin45);
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(45, PropertiesUtil.getTimeType());
		assertEquals("45 " + activity.getString(R.string.work_way), text(activity, R.id.txtTitle));
		// The shown minutes step from 15 to 45.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The pattern accepts only 16 to 44, so after 300 ms the clock must be between the old and
		// new values and at neither end.
		assertTrue(text(activity, R.id.txtMinsSecs).matches("(1[6-9]|[23]\\d|4[0-4]):00"));
		// A further 1500 ms lets the stepping finish at 45:00.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("45:00", text(activity, R.id.txtMinsSecs));

		activity.findViewById(R.id.txtMinsSecs).performClick();
		dialog = ShadowDialog.getLatestDialog();
		minutes = (RadioGroup) dialog.findViewById(R.id.rgMinutes);
		assertEquals(R.id.rbMin45, minutes.getCheckedRadioButtonId());
		minutes.check(R.id.rbMin25);
		// Cancelling drops the new choice, so the saved type and the clock stay at 45.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(45, PropertiesUtil.getTimeType());
		assertEquals("45:00", text(activity, R.id.txtMinsSecs));

		slide(activity);
		activity.findViewById(R.id.txtMinsSecs).performClick();
		// While a session runs, a tap on the time opens no new dialog, so the latest is still the
		// one from before.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// Stops the session so its timer does not outlive the test.
		slide(activity);
	}

	@Test
	public void alertButtonCyclesRingVibrateBoth() {
		MainActivity activity = launch();
		int[] icons = {R.drawable.alert_type_ring, R.drawable.alert_type_vibrate, R.drawable.alert_type_both};
		int[] tips = {R.string.ring, R.string.vibrate, R.string.vibrate_ring};
		// Index i of each array is the state after i + 1 taps from a first launch's both: ring,
		// vibrate, then both again.
		String[] saved = {Constant.AT_RING, Constant.AT_VIBRATE, Constant.AT_BOTH};
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.btnAlertType).performClick();
			assertEquals(centre(activity, icons[i]), draw(activity.findViewById(R.id.btnAlertType)).getPixel(8, 28));
			assertEquals(activity.getString(tips[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(saved[i], PropertiesUtil.getAlertType());
		}
	}

	@Test
	public void statisticsWithNothingDoneAndShareCloses() {
		MainActivity activity = launch();

		PopupWindow popup = openInfo(activity);
		assertTrue(popup.isShowing());
		assertEquals("In " + CommonUtil.getYear() + " you have not finished a session yet. Start your first one now!", info(popup));

		popup.getContentView().findViewById(R.id.btnShare).performClick();
		// The share button closes the popup.
		assertFalse(popup.isShowing());

		// show returns the InfoDialog, so two calls can be chained; the latest popup then carries
		// the second text.
		new InfoDialog(activity).show(activity.findViewById(R.id.btnInfo), "first").show(activity.findViewById(R.id.btnInfo), "second");
		assertEquals("second", info(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
	}

	@Test
	public void statisticsNameEachTypeDone() {
		// Work, reading and resting minutes of 30, 15 and 25 give the total of 70 in the text.
		PropertiesUtil.updateMinutes(Constant.preWorkMins, 30);
		PropertiesUtil.updateMinutes(Constant.preReadingMins, 15);
		PropertiesUtil.updateMinutes(Constant.preRestingMins, 25);
		assertEquals("In " + CommonUtil.getYear() + " you have focused 70 minutes: working 30 minutes, reading 15 minutes, "
				+ "and resting 25 minutes, keep it up!", info(openInfo(launch())));

		// With only the resting minutes above zero, the text switches to its only-resting form.
		PropertiesUtil.updateMinutes(Constant.preWorkMins, 0);
		PropertiesUtil.updateMinutes(Constant.preReadingMins, 0);
		assertEquals("In " + CommonUtil.getYear() + " you have focused 25 minutes: only resting 25 minutes, keep it up!",
				info(openInfo(launch())));

		// Keys are a year, an underscore and the type's name, so the minutes of a year other than
		// the current one can be read back.
		PropertiesUtil.put("2020_" + Constant.preRestingMins, "40");
		assertEquals(40, PropertiesUtil.getRestingMins("2020"));
	}

	@Test
	public void popupChoosesAndSavesTheBackground() {
		MainActivity activity = launch();
		RadioGroup backgrounds = (RadioGroup) openInfo(activity).getContentView().findViewById(R.id.bgImage);
		int[] buttons = {R.id.rbWood, R.id.rbGrass, R.id.rbFlower, R.id.rbDefault};
		int[] images = {R.drawable.bg_wood, R.drawable.bg_grass, R.drawable.bg_flower, R.drawable.main_bg};
		// The buttons, images and saved indexes line up by position; the default comes last, to go
		// back to index 0.
		int[] indexes = {1, 2, 3, 0};
		for (int i = 0; i < 4; i++) {
			backgrounds.findViewById(buttons[i]).performClick();
			assertTrue(showsBlurred(activity, images[i]));
			assertEquals(indexes[i], PropertiesUtil.getBgIndex());
		}
	}
}
