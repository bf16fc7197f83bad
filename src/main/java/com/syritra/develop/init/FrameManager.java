package com.syritra.develop.init;

import android.os.Environment;

public class FrameManager {

	/**
	 * The library's cache folder on external storage, ending in '/'.
	 */
	public static String getCacheDirPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/faxin/cache/";
	}
}
