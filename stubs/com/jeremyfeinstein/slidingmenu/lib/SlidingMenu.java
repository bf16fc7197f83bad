package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves. It holds two children, the
 * menu first and the content second, and shows one of them at a time; toggle() switches.
 */
public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showContent();
	}

	public boolean isMenuShowing() {
		return getChildAt(0).getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		show(true);
	}

	public void showContent() {
		show(false);
	}

	private void show(boolean menu) {
		getChildAt(0).setVisibility(menu ? VISIBLE : GONE);
		getChildAt(1).setVisibility(menu ? GONE : VISIBLE);
	}
}
