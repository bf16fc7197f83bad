/*
 * Exercises ResurchActivity under Robolectric against a test server: hot keywords in the grid,
 * searches from the grid or the text box, paging by footer refresh, type tabs, and opening results
 * by type under the login rule. open builds the screen from an intent and caches its views in
 * fields that every helper reads, so each test calls open first. Every action that starts a task
 * is followed by waitDone, which polls the shared progress dialog until it closes. Because setUp
 * makes AsyncTask work run where it is started, that one dialog stands for all the work begun so
 * far.
 */
package com.bratetor.faxinslidenmenu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.faxinslidenmenu.MainActivity;
import com.bratetor.faxinslidenmenu.TestServer;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;
import com.example.myfaxin.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** ResurchActivity: hot keywords, search, paging and opening results by type. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	StubServer server;
	/**
	 * Set by open; the grid, list and text fields below are read from this activity.
	 */
	ResurchActivity activity;
	GridView grid;
	ListView list;
	TextView found;
	Button go;
	EditText edit;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The screen starts two hot-keyword tasks that share one progress dialog: run each task's
		// work as it is started, so a dismissed dialog means every task started so far is done.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void searchesAHotKeywordPagesAndOpensAResult() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.serach).performClick();
		// The intent that MainActivity's search row started builds the screen, so no type is set.
		open(shadowOf(main).getNextStartedActivity());
		// 15 hot keywords arrive in the grid.
		assertEquals(15, grid.getAdapter().getCount());
		assertEquals("中华人民共和国", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());

		// Tapping keyword 0 searches for it: the grid hides and the first 10 of 14 results show.
		grid.performItemClick(null, 0, 0);
		waitDone();
		assertEquals("关于'中华人民共和国'共找到14篇", found.getText().toString());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.item_title)).getText();
		assertEquals("中华人民共和国税收征收法", title.toString());
		ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(Color.BLUE, spans[0].getForegroundColor());
		// The blue span covers 7 characters, the length of the keyword at the start of the title.
		assertEquals(7, title.getSpanEnd(spans[0]) - title.getSpanStart(spans[0]));
		assertEquals("2015-08-28", ((TextView) row.findViewById(R.id.item_date)).getText().toString());

		// The first pull up brings the other 4 rows, 10 + 4 = 14; the second finds nothing more
		// and leaves 14.
		pullUp();
		assertEquals(14, list.getAdapter().getCount());
		pullUp(); // 2001: nothing more
		assertEquals(14, list.getAdapter().getCount());

		// Row 13, the last, opens DetailInfoActivity with type 1, the keyword as info and id 1.
		list.performItemClick(null, 13, 13);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type_id", 0));
		assertEquals("中华人民共和国", next.getStringExtra("info"));
		assertEquals(1, ((Map<?, ?>) next.getSerializableExtra("map")).get("id"));
	}

	@Test
	public void tabsPickTheTypeAndRerunAShownSearch() throws Exception {
		open(new Intent().putExtra("type_id", 5)); // as DiFangFaGui opens it
		assertEquals("地方法规", text(R.id.stype));
		// type_id 5 colours the tab view with id 4; choosing tab 1 then leaves id 4 black and
		// shows 4 other keywords.
		assertEquals(Color.rgb(0, 160, 180), ((TextView) activity.findViewById(4)).getCurrentTextColor());
		assertEquals("物业", keyword(0));

		tab(1);
		assertEquals("部门规章", text(R.id.stype));
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("网络", keyword(0));
		assertEquals(Color.BLACK, ((TextView) activity.findViewById(4)).getCurrentTextColor());

		type("合同"); // typed, not searched: a tab shows its hot keywords
		tab(2);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("热门搜索", text(R.id.remensousuo));

		// The search runs on the chosen tab and finds 2; switching to tab 3 reruns the shown
		// search there and lists 5.
		go.performClick();
		waitDone();
		assertEquals("关于'合同'共找到2篇", text(R.id.remensousuo));
		tab(3);
		assertEquals("判例", text(R.id.stype));
		assertEquals("关于'合同'共找到5篇", text(R.id.remensousuo));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void resultsOpenByTypeAndLogin() throws Exception {
		open(new Intent().putExtra("type_id", 4)); // as BlogFragment opens it
		// With type 4 a result opens without a login.
		search("许可");
		assertEquals(DetailInfoActivity.class.getName(), tap(0).getComponent().getClassName());

		type("合同");
		tab(2);
		assertEquals("关于'合同'共找到2篇", text(R.id.remensousuo));
		// On tab 2, with no saved user, a tap starts LoginActivity and toasts; once a user is
		// saved the same list opens details with type 2, and tab 3 rows open
		// PanLiDetailInfoActivity with the keyword and id 101.
		assertEquals(LoginActivity.class.getName(), tap(0).getComponent().getClassName());
		assertEquals("你还未登录，请先到设置中心进行登录", ShadowToast.getTextOfLatestToast());

		ISFirstUntil.saveGetUseInfo(activity, "a@example.com,token,0,已过期");
		Intent law = tap(1);
		assertEquals(DetailInfoActivity.class.getName(), law.getComponent().getClassName());
		assertEquals(2, law.getIntExtra("type_id", 0));
		tab(3);
		Intent judgement = tap(4);
		assertEquals(PanLiDetailInfoActivity.class.getName(), judgement.getComponent().getClassName());
		assertEquals("合同", judgement.getStringExtra("info"));
		assertEquals(101, ((Map<?, ?>) judgement.getSerializableExtra("map")).get("id"));
	}

	@Test
	public void theButtonLabelIsItsStateAndNothingFoundIsSaid() throws Exception {
		open(new Intent().putExtra("type_id", 1));
		// The button label follows the box: one label while it is empty, another once text is
		// typed. A search with no hits toasts, keeps the grid visible and returns the button to
		// its empty-box label; pressed with an empty box, it finishes the activity.
		assertEquals("取消", go.getText().toString());
		type("无此词");
		assertEquals("搜索", go.getText().toString());
		go.performClick();
		waitDone();
		assertEquals("关于'无此词'共找到0篇", text(R.id.remensousuo));
		assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("取消", go.getText().toString());

		type("");
		assertEquals("取消", go.getText().toString());
		go.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewSearchPagesFromItsFirstPage() throws Exception {
		open(new Intent().putExtra("type_id", 1));
		// A repeated search resets paging: 10 rows again, and one pull up brings 14 rather than a
		// further page.
		search("中华人民共和国");
		pullUp();
		search("中华人民共和国");
		assertEquals(10, list.getAdapter().getCount());
		pullUp();
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void aTabWithNoResultShowsAnEmptyList() throws Exception {
		open(new Intent().putExtra("type_id", 1));
		// The word has 1 result on the start tab and none on tab 1, where the list empties instead
		// of keeping the old row.
		search("劳动");
		assertEquals(1, list.getCount());
		tab(1);
		assertEquals("关于'劳动'共找到0篇", text(R.id.remensousuo));
		assertEquals(0, list.getCount());
	}

	void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(ResurchActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridview);
		list = (ListView) activity.findViewById(R.id.listview);
		found = (TextView) activity.findViewById(R.id.remensousuo);
		go = (Button) activity.findViewById(R.id.chazhao);
		edit = (EditText) activity.findViewById(R.id.edittext);
		// Here waitDone covers the hot-keyword loads started while the screen was built.
		waitDone();
	}

	/** Waits until the running task has dismissed the progress dialog. */
	void waitDone() throws Exception {
		TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	void type(String s) {
		// Focus goes to the box and is recorded as the activity's current focus before the text
		// changes.
		edit.requestFocus();
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(s);
	}

	void search(String s) throws Exception {
		type(s);
		go.performClick();
		waitDone();
	}

	void tab(int id) throws Exception {
		activity.findViewById(id).performClick();
		waitDone();
	}

	Intent tap(int position) {
		// The row view passed is null; returns the started intent, or null when the tap started
		// nothing.
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	void pullUp() throws Exception {
		// The observer goes on before the refresh so the wait sees only the notice that follows
		// it; a new page and "nothing more" both end in such a notice.
		final int[] changed = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		activity.onFooterRefresh((PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view));
		TestServer.waitFor(() -> changed[0] > 0);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String keyword(int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}
}
