/*
 * Robolectric tests with native graphics that check what the main screen shows right after launch,
 * both with defaults and with settings saved beforehand through PropertiesUtil. The pixel checks
 * draw a view into a bitmap and compare one point with the centre pixel of the resource expected
 * there. The background check computes the blur again with CommonUtil and compares whole bitmaps.
 * SessionTest and SettingsTest reuse the static helpers here.
 */
package com.briteren.work15;

import static com.briteren.work15.SessionTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.briteren.work15.utils.CommonUtil;
import com.briteren.work15.utils.PropertiesUtil;
import com.briteren.work15.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	/** The background that main shows is the blur of the given drawable. */
	static boolean showsBlurred(MainActivity activity, int drawableId) {
		// The cast needs the background to be a BitmapDrawable; sameAs compares sizes, configs and
		// every pixel, which works because boxBlur gives the same output for the same input.
		Bitmap shown = ((BitmapDrawable) activity.findViewById(R.id.mainactivity).getBackground()).getBitmap();
		return shown.sameAs(((BitmapDrawable) CommonUtil.res2BlurDrawable(activity,
				activity.getResources().getDrawable(drawableId))).getBitmap());
	}

	/** What the view shows, drawn into a bitmap. */
	static Bitmap draw(View view) {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int centre(MainActivity activity, int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
		// Integer halves, so a 57 by 40 bitmap gives the point (28, 20).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchShowsDefaults() {
		MainActivity activity = launch();

		// The launch starts SplashActivity, and Robolectric records the intent instead of running
		// it.
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("15:00", text(activity, R.id.txtMinsSecs));
		assertEquals("15 " + activity.getString(R.string.work_way), text(activity, R.id.txtTitle));
		assertEquals(activity.getString(R.string.not_start), text(activity, R.id.btnInfo));
		// Point (8, 28) of the drawn button is compared with the icon's centre pixel, so a layout
		// change that moves the icon changes this check too.
		assertEquals(centre(activity, R.drawable.alert_type_both), draw(activity.findViewById(R.id.btnAlertType)).getPixel(8, 28));
		assertTrue(showsBlurred(activity, R.drawable.main_bg));
		// The switch shows off: the working icon in the middle, the off track at the right end.
		Bitmap slider = draw(activity.findViewById(R.id.mSlideSwitchView));
		// x = 60 lands on the centred icon and x = 115 on the track near the right end, where no
		// knob is drawn while unchecked.
		assertEquals(centre(activity, R.drawable.checkswitch_bottom_working), slider.getPixel(60, 24));
		assertEquals(centre(activity, R.drawable.checkswitch_mask), slider.getPixel(115, 24));
		Menu menu = new RoboMenu(activity);
		// Returning true from onCreateOptionsMenu is what lets the menu show.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(activity.getString(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void launchShowsSavedSettings() {
		// The settings are written before launch, so these checks show what the activity reads
		// back when it starts.
		PropertiesUtil.updateTimeType(25);
		PropertiesUtil.updateAlertType(Constant.AT_RING);
		PropertiesUtil.updateBgIndex(1);
		PropertiesUtil.updateMinutes(Constant.preWorkMins, 30);

		MainActivity activity = launch();

		assertEquals("25:00", text(activity, R.id.txtMinsSecs));
		// Unlike 15 and 45, which show the minutes followed by work_way, a time type of 25 shows
		// the tomato_way title alone.
		assertEquals(activity.getString(R.string.tomato_way), text(activity, R.id.txtTitle));
		assertEquals("30 " + activity.getString(R.string.minutes), text(activity, R.id.btnInfo));
		assertEquals(centre(activity, R.drawable.alert_type_ring), draw(activity.findViewById(R.id.btnAlertType)).getPixel(8, 28));
		// Background index 1 maps to bg_wood, as in SettingsTest.
		assertTrue(showsBlurred(activity, R.drawable.bg_wood));
	}
}
