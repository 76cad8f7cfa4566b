/*
 * Shows the splash_window layout and finishes itself 2000 ms later through a Handler on the looper
 * of the thread running onCreate, the main thread, so the screen beneath shows again.
 */
package com.briteren.work15.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.briteren.work15.R;

/**
 * Shows the logo over the main screen, then closes itself.
 */
public class SplashActivity extends Activity {

	private static final int DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_window);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, DELAY);
	}
}
