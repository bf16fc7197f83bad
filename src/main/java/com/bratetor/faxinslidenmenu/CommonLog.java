/*
 * Writes error-level messages to the Android log under one shared tag.
 */
package com.bratetor.faxinslidenmenu;

import android.util.Log;

public class CommonLog {
	private static final String TAG = "faxin";

	public void e(String msg) {
		Log.e(TAG, msg);
	}
}
