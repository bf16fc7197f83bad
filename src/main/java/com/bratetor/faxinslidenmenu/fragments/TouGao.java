/*
 * Plain titled page with a back button. setPage fills its title and text, and AboutUs and
 * AddFriend call it after this onCreate to replace the contribution text.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.myfaxin.R;

/**
 * 投稿: how to send the library a contribution. AboutUs and AddFriend are plain titled pages too.
 */
public class TouGao extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_page);
		((Button) findViewById(R.id.backs)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setPage("投稿", "欢迎投稿：请在“设置—意见反馈”中写下稿件内容与联系方式，我们审阅后与您联系。");
	}

	/**
	 * The page must already have its plain_page layout. Calling this before onCreate's
	 * setContentView would find no views.
	 */
	void setPage(String title, String text) {
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.text)).setText(text);
	}
}
