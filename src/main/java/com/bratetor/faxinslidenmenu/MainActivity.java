package com.bratetor.faxinslidenmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.fragments.NavigationFragment;
import com.bratetor.mei.base.MyApplication;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Holds the sliding menu: NavigationFragment as the menu, and the chosen screen as the content.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.sm = (SlidingMenu) findViewById(R.id.sliding_menu);
		FragmentModel model = FragmentControlCenter.getInstance(this).getTouTiaoFragmentModel();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new NavigationFragment(this))
				.replace(R.id.content_frame, model.getFragment()).commit();
	}

	/**
	 * Shows the model's fragment as the content and closes the menu. The fragment already shown
	 * stays: replacing a fragment by itself would remove it.
	 */
	public void switchContent(FragmentModel model) {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != model.getFragment()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, model.getFragment()).commit();
		}
		MyApplication.sm.showContent();
	}
}
