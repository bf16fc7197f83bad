package com.kekestudio.adslibrary;

import android.content.Context;

/**
 * Stand-in for the ads library, which can't be had here: it fetches and shows no ads.
 */
public class AdsMangerUntil {

	public AdsMangerUntil(Context context) {
	}

	public void getDate() {
	}
}
