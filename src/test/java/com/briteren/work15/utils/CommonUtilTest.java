/*
 * Checks CommonUtil's clock text and its blur on a 20 by 4 bitmap that is black in columns 0 to 9
 * and white in columns 10 to 19.
 */
package com.briteren.work15.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilTest {

	@Test
	public void minutesAreNotCarriedIntoHours() {
		// 3600 seconds show as 60 minutes, with no hour field.
		assertEquals("60:00", CommonUtil.formatMinSecs(3600));
		assertEquals("00:59", CommonUtil.formatMinSecs(59));
	}

	@Test
	public void blurMixesAnEdgeAndLeavesTheSourceAlone() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap source = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.WHITE);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 4; y++) {
				source.setPixel(x, y, Color.BLACK);
			}
		}

		Bitmap blurred = ((BitmapDrawable) CommonUtil.res2BlurDrawable(context,
				new BitmapDrawable(context.getResources(), source))).getBitmap();

		// Column 0's window reads pixel 0 for the clamped offsets and columns 1 to 3 for the rest,
		// all black; column 19 likewise sees only white.
		assertEquals(Color.BLACK, blurred.getPixel(0, 2));
		assertEquals(Color.WHITE, blurred.getPixel(19, 2));
		// Column 9's window, columns 6 to 12, holds four black and three white pixels, so red is 3
		// * 255 / 7 = 109, strictly between 0 and 255; all rows match, so the column pass keeps
		// that value.
		int edge = Color.red(blurred.getPixel(9, 2));
		assertTrue(edge > 0 && edge < 255);
		// The source bitmap is still black at that point, so the blur worked on a copy of its
		// pixels.
		assertEquals(Color.BLACK, source.getPixel(9, 2));
	}
}
