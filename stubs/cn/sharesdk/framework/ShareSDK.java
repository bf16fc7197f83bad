package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK share service, which can't be had here: no account, no platforms of
 * its own; OnekeyShare hands the share on to Android's own chooser.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
