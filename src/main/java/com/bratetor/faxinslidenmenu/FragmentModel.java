package com.bratetor.faxinslidenmenu;

import android.support.v4.app.Fragment;

/**
 * A screen of the sliding menu: its title and its fragment.
 */
public class FragmentModel {
	private String mTitle;
	private Fragment mFragment;

	public FragmentModel(String title, Fragment fragment) {
		mTitle = title;
		mFragment = fragment;
	}

	public Fragment getFragment() {
		return mFragment;
	}
}
