package com.syritra.develop.manage;

import android.os.Environment;
import android.os.StatFs;

public class PhoneManage {

	public static boolean isSdCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when external storage has at least mb megabytes free.
	 */
	public static boolean isSdCardAvailableSizeEnough(int mb) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() >= (long) mb * 1024 * 1024;
	}
}
