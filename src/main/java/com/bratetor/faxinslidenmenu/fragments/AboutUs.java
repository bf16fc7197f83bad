/*
 * Reuses TouGao's plain page and back button, then replaces its text with the app name and
 * installed version.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.os.Bundle;

import com.example.myfaxin.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUs extends TouGao {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version = "";
		try {
			// If the lookup fails, the version stays empty and the text ends in "v".
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		setPage("关于我们", getString(R.string.app_name) + " Android v" + version);
	}
}
