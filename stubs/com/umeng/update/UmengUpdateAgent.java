/*
 * Stand-in for the update agent of an online update service that no package registry reached here
 * serves. It asks no server: it finds no newer version and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Discards the flag, unlike the real agent, which uses it to limit update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
