package com.umeng.common;

/**
 * Stand-in for the umeng library's log: hands on to android.util.Log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
