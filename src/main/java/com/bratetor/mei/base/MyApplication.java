package com.bratetor.mei.base;

import android.app.Application;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Holds what every screen shares: the sliding menu that MainActivity sets up and the screen width
 * that the tab bars divide.
 */
public class MyApplication extends Application {
	public static SlidingMenu sm;
	public static int width;

	@Override
	public void onCreate() {
		super.onCreate();
		width = getResources().getDisplayMetrics().widthPixels;
	}
}
