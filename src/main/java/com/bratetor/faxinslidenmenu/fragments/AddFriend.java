/*
 * Reuses TouGao's plain page and back button with a share invitation, and turns on the page's
 * action button so it opens a share sheet.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.myfaxin.R;

/**
 * 推荐给好友: shares the app.
 */
public class AddFriend extends TouGao {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPage("推荐给好友", "把" + getString(R.string.app_name) + "推荐给您的好友。");
		View share = findViewById(R.id.action);
		// The action button is shown only here. Its click builds a share with the app name as
		// title and a fixed tagline.
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.app_name));
				oks.setText(getString(R.string.app_name) + "-法律图书馆，您的法律数据库");
				oks.show(getApplicationContext());
			}
		});
	}
}
