/*
 * Drives MainActivity and PanLiChildItem under Robolectric against a test server started anew for
 * each test. It checks that the menu's lists load first pages, grow on a pull up, reload on a pull
 * down, send taps through a saved-login rule, and fill the menu's counts and badges. Each test
 * builds an activity, then polls with TestServer.waitFor for adapter counts or view state that
 * background loads set, idling the main looper where posted UI work must run before rows are read.
 * Login and badge values live in ISFirstUntil's storage, which the tests write and read directly
 * through the shared application context.
 */
package com.bratetor.faxinslidenmenu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.MainActivity;
import com.bratetor.faxinslidenmenu.TestServer;
import com.bratetor.mei.db.MyTools;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The menu's law lists against the stand-in server: first pages, next pages on a pull up, the
 * login rule on a tap, and the menu's counts and badges.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * Reassigned in listsWithNothingLoadedTakePullsUpAndDown to a server on other data; tearDown
	 * stops whichever server this field holds at the end, so a replacement must go through the
	 * field.
	 */
	StubServer server;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	MainActivity start() throws Exception {
		// setup() runs create, start and resume; the first list then loads in the background, and
		// the tests click or pull only once its 10 rows are in the adapter.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitFor(() -> count(activity, R.id.intrduct_list) == 10);
		return activity;
	}

	/**
	 * Returns -1 while the view is absent or has no adapter yet, so a waitFor on a positive count
	 * keeps polling instead of throwing while a fragment is still being put in place.
	 */
	static int count(MainActivity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * The list is looked up after the wait, since the click may swap the fragment that holds it;
	 * idling the main looper then runs posted work so that getChildAt in tap finds row views.
	 */
	static ListView show(final MainActivity activity, int row, final int listId, final int items) throws Exception {
		activity.findViewById(row).performClick();
		TestServer.waitFor(() -> count(activity, listId) == items);
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return list;
	}

	static void tap(ListView list, int position) {
		// Uses the visible child at the same index as the position, so position must be a row on
		// screen; the id argument repeats the position.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** A finger drag on the pull view from y0 to y1, then a wait for the refresh's work. */
	static void pull(View view, float y0, float y1) {
		// All four events share the down time t, with event times 10 ms apart; the midway move
		// makes a drag before the final point. A y1 below y0 is an upward drag, for the next page;
		// a y1 above y0 is a downward drag, for a reload.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	Intent nextStarted(MainActivity activity) {
		// Each call takes one recorded intent off the shadow's queue, returning null when nothing
		// more was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void typeOneListLoadsTheNextPageOnAPullUp() throws Exception {
		final MainActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.intrduct_list);
		// Loading the first list stores "1,14", a value shaped like those the badge test writes
		// before start.
		assertEquals("1,14", ISFirstUntil.isGetPaoPao1Info(app));
		// Row 9 is the last of the first 10, so the list sits at its end before the upward drag.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(activity.findViewById(R.id.main_pull_refresh_view), 400, 100);
		// The next page adds 4 rows, 10 + 4 = 14; row 13, the last, carries id 1.
		TestServer.waitFor(() -> count(activity, R.id.intrduct_list) == 14);
		assertEquals(1, ((HashMap<?, ?>) list.getAdapter().getItem(13)).get("id"));

		tap(list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("type_id", 0));
	}

	@Test
	public void typeFourListOpensWithoutLoginAndReloadsOnAPullDown() throws Exception {
		final MainActivity activity = start();
		// The first menu row puts BlogFragment in content_frame; its list reuses the intrduct_list
		// id and holds 3 rows, the first with id 21.
		ListView list = show(activity, R.id.leftmenu_item01Layout, R.id.intrduct_list, 3);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BlogFragment);
		assertEquals(21, ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("id"));

		// A reload sets a new adapter, so the wait compares identity with the adapter held before
		// the pull rather than a row count.
		final Object shown = list.getAdapter();
		pull(activity.findViewById(R.id.main_pull_refresh_view), 100, 400);
		TestServer.waitFor(() -> ((ListView) activity.findViewById(R.id.intrduct_list)).getAdapter() != shown);

		// The list is found again because the reload may have replaced it; with no login saved,
		// row 1 opens its detail with type 4 and id 20.
		tap((ListView) activity.findViewById(R.id.intrduct_list), 1);
		Intent detail = nextStarted(activity);
		assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("type_id", 0));
		assertEquals(20, ((HashMap<?, ?>) detail.getSerializableExtra("map")).get("id"));

		// The search button hands the shown list's type, 4, to ResurchActivity.
		activity.findViewById(R.id.serach_but).performClick();
		Intent search = nextStarted(activity);
		assertEquals(ResurchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(4, search.getIntExtra("type_id", 0));
	}

	@Test
	public void judicialInterpretationsReloadOnAPullDownAndThenPage() throws Exception {
		final MainActivity activity = start();
		final ListView list = show(activity, R.id.leftmenu_item02Layout, R.id.intrduct_list, 4);
		final Object shown = list.getAdapter();
		View pullView = activity.findViewById(R.id.main_pull_refresh_view);
		pull(pullView, 100, 400);
		// Waits for a new adapter holding 4 rows; a scrollY of 0 afterwards shows the pull view
		// has scrolled back to rest.
		TestServer.waitFor(() -> list.getAdapter() != shown && count(activity, R.id.intrduct_list) == 4);
		assertEquals(0, pullView.getScrollY());

		// A one-element array lets the anonymous observer count onChanged calls; a pull up here is
		// detected by a change notice on the adapter shown now, so the observer goes on that
		// adapter before the drag.
		final int[] changed = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(pullView, 400, 100);
		TestServer.waitFor(() -> changed[0] > 0);
		assertEquals(0, pullView.getScrollY());
	}

	@Test
	public void judicialInterpretationsAndCasesOpenOnlyForALoggedInUser() throws Exception {
		MainActivity activity = start();
		// With no saved user, a tap on a row of this list starts LoginActivity.
		ListView list = show(activity, R.id.leftmenu_item02Layout, R.id.intrduct_list, 4);
		assertEquals("2,18", ISFirstUntil.isGetPaoPao2Info(app));
		tap(list, 0);
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// Any saved user record, even one whose last field is the expired label, lets the same tap
		// open the detail with type_id 2.
		ISFirstUntil.saveGetUseInfo(app, "a@b.cn,token,0,已过期");
		tap(list, 0);
		assertEquals(2, nextStarted(activity).getIntExtra("type_id", 0));

		// Clearing the record returns to the logged-out state for the cases list, which uses
		// panlichild_list and stores "3,104".
		ISFirstUntil.saveGetUseInfo(app, null);
		list = show(activity, R.id.leftmenu_item03Layout, R.id.panlichild_list, 4);
		assertEquals("3,104", ISFirstUntil.isGetPaoPao3Info(app));
		tap(list, 0);
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		ISFirstUntil.saveGetUseInfo(app, "a@b.cn,token,0,已过期");
		// Row 3 carries id 101, the same parent id that
		// casesUnderAParentAskTheServerInTheCasesForm passes in.
		tap(list, 3);
		Intent detail = nextStarted(activity);
		assertEquals(PanLiDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, ((HashMap<?, ?>) detail.getSerializableExtra("map")).get("id"));
	}

	@Test
	public void localLawsFollowTheChosenRegion() throws Exception {
		final MainActivity activity = start();
		// The fourth menu row shows 5 rows in difan_list before any region is chosen.
		ListView list = show(activity, R.id.leftmenu_item04Layout, R.id.difan_list, 5);
		// The view with the plain id 3 picks another region: the list empties at once, then fills
		// with that region's 2 rows, ids 25 then 23.
		activity.findViewById(3).performClick();
		assertEquals(0, list.getCount()); // the old region's rows are gone while the new ones load
		TestServer.waitFor(() -> count(activity, R.id.difan_list) == 2);
		assertEquals(25, ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("id"));
		assertEquals(23, ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("id"));
	}

	@Test
	public void casesUnderAParentAskTheServerInTheCasesForm() throws Exception {
		// The maps extra gives the parent: its name becomes the title and its id, 101, yields 3
		// child rows, the first with id 107.
		HashMap<String, Object> parent = new HashMap<String, Object>();
		parent.put("id", 101);
		parent.put("name", "合同纠纷");
		Intent intent = new Intent(app, PanLiChildItem.class).putExtra("maps", parent);
		final PanLiChildItem activity = Robolectric.buildActivity(PanLiChildItem.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.panlichild_list);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals("合同纠纷", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(107, ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("id"));

		// Calls the footer refresh directly instead of dragging; mapitem turns non-null when that
		// load's answer arrives, and the count staying 3 shows an empty next page leaves the rows
		// as they were.
		activity.onFooterRefresh((PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view));
		TestServer.waitFor(() -> activity.mapitem != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void menuShowsCountsAndNewSinceLastSeen() throws Exception {
		// The saved values are written before the activity is built, so the first menu load meets
		// them; the test expects +4 on lt11 with "1,10" saved while lt1 counts 14, lt33 hidden
		// with "3,102" saved, and lt44 shown.
		ISFirstUntil.saveGetPaoPao1Info(app, "1,10");
		ISFirstUntil.saveGetPaoPao2Info(app, "2,18");
		ISFirstUntil.saveGetPaoPao3Info(app, "3,102");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView lt11 = (TextView) activity.findViewById(R.id.lt11);
		// lt11 turns visible once the counts arrive; waiting on that avoids reading the badge
		// early.
		TestServer.waitFor(() -> lt11.getVisibility() == View.VISIBLE);
		assertEquals("+4", lt11.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.lt33).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lt44).getVisibility());
		int[] ids = { R.id.lt1, R.id.lt2, R.id.lt3, R.id.lt4, R.id.lt5, R.id.lt6 };
		// Expected counts for lt1 to lt6 in order.
		String[] counts = { "14", "3", "4", "7", "5", "0" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(counts[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
	}

	/** Runs the main looper past the pull's 1 s delay, giving the work it starts time to end. */
	static void settle() throws Exception {
		// 15 rounds of a 10 ms real sleep and 100 ms of looper time cover 1.5 s of posted delays
		// while background threads get real time to answer.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(10);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Rules: lists with nothing loaded (an empty first page, or a failed load) take pulls up and down. */
	@Test
	@SuppressWarnings("unchecked")
	public void listsWithNothingLoadedTakePullsUpAndDown() throws Exception {
		// Copies the default data with empty laws and cases lists into a temporary file and
		// restarts the server on it; the system property points the app at the port the new server
		// reports.
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> data = mapper.readValue(new File(StubServer.DEFAULT_DATA), Map.class);
		data.put("laws", new ArrayList<Object>());
		data.put("cases", new ArrayList<Object>());
		File empty = File.createTempFile("data", ".json");
		empty.deleteOnExit();
		mapper.writeValue(empty, data);
		// The old server is stopped before the field is replaced so that tearDown stops the new
		// one.
		server.stop();
		server = StubServer.start(0, empty.getPath());
		System.setProperty(MyTools.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
		final List<Throwable> crashes = new ArrayList<Throwable>(); // a thread's crash ends the app
		// The default handler is saved and swapped for one that records crashes, letting the test
		// assert on them; finally puts the saved handler back for later tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Each step below pulls or switches lists that hold nothing, settling between steps so
			// every load and delayed callback ends before the next step.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			pull(activity.findViewById(R.id.main_pull_refresh_view), 400, 100);
			settle();
			pull(activity.findViewById(R.id.main_pull_refresh_view), 100, 400);
			settle();
			activity.findViewById(R.id.leftmenu_item02Layout).performClick();
			settle();
			assertEquals(0, count(activity, R.id.intrduct_list));
			pull(activity.findViewById(R.id.main_pull_refresh_view), 400, 100);
			settle();

			HashMap<String, Object> parent = new HashMap<String, Object>();
			parent.put("id", 101);
			Intent intent = new Intent(app, PanLiChildItem.class).putExtra("maps", parent);
			PanLiChildItem child = Robolectric.buildActivity(PanLiChildItem.class, intent).setup().get();
			settle();
			child.onFooterRefresh((PullToRefreshView) child.findViewById(R.id.main_pull_refresh_view));
			settle();

			server.stop(); // from here on the first loads fail
			activity.findViewById(R.id.leftmenu_item03Layout).performClick();
			settle();
			pull(activity.findViewById(R.id.main_pull_refresh_view), 100, 400);
			settle();
			activity.findViewById(R.id.leftmenu_item02Layout).performClick();
			settle();
			// At the end no progress dialog may be left showing and no thread may have thrown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
