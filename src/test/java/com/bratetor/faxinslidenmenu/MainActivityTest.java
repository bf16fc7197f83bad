/*
 * Robolectric tests that start MainActivity and drive its left menu. Each test gets a fresh
 * StubServer from TestServer.start, which also points the app's server property at it and clears
 * FragmentControlCenter's instance so every MainActivity builds its own fragments. The tests check
 * three things: what the first screen shows, which fragment a menu tap puts in content_frame, and
 * that recreating the activity always returns to TouTiaoFragment. The tap helper idles the main
 * looper after each click, so posted fragment transactions have run before anything is asserted.
 */
package com.bratetor.faxinslidenmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.fragments.SetFragment;
import com.bratetor.faxinslidenmenu.fragments.TechFragment;
import com.bratetor.faxinslidenmenu.fragments.TouTiaoFragment;
import com.bratetor.mei.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the app as a user does and prints what the screen shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The seven left-menu row layouts in menu order: the start test checks that each exists, and
	 * the recreation test taps each in turn.
	 */
	static final int[] ROWS = { R.id.leftmenu_item00Layout, R.id.leftmenu_item01Layout, R.id.leftmenu_item02Layout,
			R.id.leftmenu_item03Layout, R.id.leftmenu_item04Layout, R.id.leftmenu_item05Layout,
			R.id.leftmenu_item06Layout };
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// setUp must run before any activity is built, because the app reads the server address
		// from the property that start sets.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// The server is stopped after every test, so each setUp starts with a new one.
		server.stop();
	}

	@Test
	public void startsWithTheMenuAndTheFirstLawList() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.intrduct_list);
		// The list is filled from a server reply by background work, so waitFor runs the main
		// looper until the adapter is set and a row is laid out, failing after 10 s.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menu_frame);
		for (int row : ROWS) {
			assertTrue(menu.findViewById(row) != null);
		}
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TouTiaoFragment);
		// The first reply must fill the adapter with exactly 10 entries.
		assertEquals(10, list.getAdapter().getCount());
		// The menu's lt1 text is filled later than the list, so a second wait keeps the printout
		// from showing it empty.
		TestServer.waitFor(() -> !"".equals(((TextView) menu.findViewById(R.id.lt1)).getText().toString()));

		// The printout goes to standard output only; nothing is asserted about it.
		System.out.println("== menu ==");
		print(menu, "");
		System.out.println("== content ==");
		print(activity.findViewById(R.id.content_frame), "");
	}

	@Test
	public void tappingTheShownRowKeepsItsScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(activity, R.id.leftmenu_item06Layout);
		// After MyApplication.sm.showMenu(), a tap on the row whose screen is already shown must
		// leave isMenuShowing false and keep SetFragment in place.
		MyApplication.sm.showMenu();
		tap(activity, R.id.leftmenu_item06Layout);
		assertFalse(MyApplication.sm.isMenuShowing());
		assertTrue(content(activity) instanceof SetFragment);
		// isVisible also rules out a fragment that is attached but hidden.
		assertTrue(content(activity).isVisible());
		tap(activity, R.id.leftmenu_item02Layout);
		assertTrue(content(activity) instanceof TechFragment);
		// Switching back to a screen shown earlier puts SetFragment in content_frame again.
		tap(activity, R.id.leftmenu_item06Layout);
		assertTrue(content(activity) instanceof SetFragment);
	}

	/** Rule: recreated (a rotation, a process restored) with any screen shown, the activity starts again. */
	@Test
	public void recreatedWithAnyScreenShownStartsAgain() throws Exception {
		// The controller is kept so recreate can be called on it; get() returns the rebuilt
		// activity after each recreate.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int row : ROWS) {
			tap(controller.get(), row);
			controller.recreate();
			// Recreation commits its fragment transaction through the looper, so idle runs it
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(content(controller.get()) instanceof TouTiaoFragment);
		}
	}

	/**
	 * performClick runs the click listener at once, and idle then flushes what it posted.
	 */
	static void tap(MainActivity activity, int row) {
		activity.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static android.support.v4.app.Fragment content(MainActivity activity) {
		// Null when nothing is in content_frame.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void print(View view, String indent) {
		// Hidden views are skipped along with their whole subtree, except menu_frame, which is
		// printed even while the menu is closed.
		if (view.getVisibility() != View.VISIBLE && view.getId() != R.id.menu_frame) {
			return;
		}
		// Only TextViews with text print; a TextView that is also a ViewGroup is printed and then
		// walked.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// A ListView's children get two more spaces so its rows stand apart, while other
				// groups pass the parent's indent unchanged.
				print(((ViewGroup) view).getChildAt(i), indent + (view instanceof ListView ? "  " : ""));
			}
		}
	}
}
