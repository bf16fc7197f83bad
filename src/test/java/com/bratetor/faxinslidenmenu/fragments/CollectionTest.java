/*
 * Robolectric tests of the collection. Directories live in DateBaseHelper's database, laws enter
 * them through DetailInfoActivity's star, MyLove in MainActivity lists directories with counts,
 * CollectionActivity lists one directory's laws, and MyLoveToDetailInfoActivity shows a saved law.
 * DetailTest.Urls records every URL a WebView is sent, and DetailTest's helpers open screens, read
 * list rows and answer name dialogs. Each test writes its directories straight into the database,
 * collects laws through the star with collect, and then checks the screens. One test stops the
 * server first, so what it shows comes only from the database.
 */
package com.bratetor.faxinslidenmenu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.faxinslidenmenu.MainActivity;
import com.bratetor.faxinslidenmenu.TestServer;
import com.bratetor.mei.db.DateBaseHelper;
import com.example.myfaxin.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The collection: its directories (menu row 我的收藏), a directory's laws, a saved law read offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailTest.Urls.class)
public class CollectionTest {
	StubServer server;
	/**
	 * Opened on the application context; the tests add directories with insertTable and read the
	 * faxing table through it.
	 */
	DateBaseHelper db = new DateBaseHelper(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Collects a law of the given type into the directory, through its detail screen's star. */
	void collect(String type, int directory) throws Exception {
		// The first law of that type in the server's laws.json list, as a list screen would hand
		// it on.
		HashMap<String, Object> law = DetailTest.first("laws.json", "0", type);
		DetailInfoActivity a = DetailTest.open(DetailInfoActivity.class, Integer.parseInt(type), law, null);
		// page waits until the WebView has been given its HTML before the star is touched.
		DetailTest.page(a);
		// touch sends only ACTION_DOWN, and that is enough for the star to start the directory
		// picker.
		DetailTest.touch(a.findViewById(R.id.love));
		// The picker is not run; its result is delivered straight away with the directory id it
		// would return.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("id", directory));
	}

	/** Taps the menu row 我的收藏; returns the directory list it shows. */
	static ListView showMyLove(MainActivity main) throws Exception {
		main.findViewById(R.id.leftmenu_item05Layout).performClick();
		// The click commits MyLove through the looper, so the wait runs it until content_frame
		// holds MyLove.
		TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyLove);
		// Looked up within content_frame, where MyLove's view now sits.
		return (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.listview);
	}

	/** Job: the menu row shows the directories with their counts; a tap opens the directory. */
	@Test
	public void menuRowShowsDirectoriesAndOpensOne() throws Exception {
		// The first directory inserted is expected to get id 1, which collect then targets and
		// typeid carries as "1".
		db.insertTable("常用");
		collect("1", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = showMyLove(main);
		// Each row reads the directory name followed by its law count in parentheses.
		assertEquals("常用(1)", DetailTest.row(list, 0, R.id.txt_name));
		// The click starts CollectionActivity through the application, so the Intent is read from
		// the application's shadow.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("typeid"));
		assertEquals("常用", open.getStringExtra("name"));
	}

	/** Rules: add (an empty name refused), rename, and delete taking that directory's laws, only those, with it. */
	@Test
	public void directoriesAddRenameAndDeleteWithTheirLaws() throws Exception {
		db.insertTable("常用");
		// The second directory gets id 2, which the type-4 law below goes into.
		db.insertTable("劳动");
		collect("1", 1);
		collect("4", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = showMyLove(main);
		assertEquals("劳动(1)", DetailTest.row(list, 1, R.id.txt_name));

		// The button with id serach opens the name dialog for a new directory.
		main.findViewById(R.id.content_frame).findViewById(R.id.serach).performClick();
		// A name of spaces only is refused: the dialog stays open and a toast asks for a name.
		assertTrue(DetailTest.named("  ").isShowing());
		assertEquals("请输入目录名称", ShadowToast.getTextOfLatestToast());
		assertFalse(DetailTest.named("刑事").isShowing());
		// The new directory is listed third, with no laws.
		assertEquals("刑事(0)", DetailTest.row(list, 2, R.id.txt_name));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// A long press offers a list, where item 0 renames.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(DetailTest.named("合同").isShowing());
		// The renamed directory keeps its law.
		assertEquals("合同(1)", DetailTest.row(list, 0, R.id.txt_name));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 1 deletes the directory and its laws: two rows stay, and faxing keeps only the law
		// filed under directory 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("劳动(1)", DetailTest.row(list, 0, R.id.txt_name));
		Cursor left = db.getReadableDatabase().rawQuery("select loveid from faxing", null);
		assertEquals(1, left.getCount());
		assertTrue(left.moveToFirst() && left.getInt(0) == 2);
		left.close();
		// The menu's lt6 text reads 1 after the delete, matching the single row left in faxing.
		assertEquals("1", DetailTest.text(main, R.id.lt6));
	}

	/** Job: a directory's laws; a tap reads the saved law offline, searches it, and the star removes it. */
	@Test
	public void savedLawReadsOfflineAndLeavesTheDirectory() throws Exception {
		db.insertTable("常用");
		collect("1", 1);
		// With the server stopped, everything below must come from the local database.
		server.stop();
		ActivityController<CollectionActivity> c = Robolectric.buildActivity(CollectionActivity.class,
				new Intent().putExtra("typeid", "1").putExtra("name", "常用")).setup();
		CollectionActivity dir = c.get();
		assertEquals("常用", DetailTest.text(dir, R.id.title));
		ListView list = (ListView) dir.findViewById(R.id.listview);
		assertEquals("中华人民共和国税收征收法", DetailTest.row(list, 0, R.id.item_title));
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(dir).getNextStartedActivity();
		assertEquals(MyLoveToDetailInfoActivity.class.getName(), open.getComponent().getClassName());
		// The saved law travels as a serializable map, with its id held as a string.
		Map<?, ?> saved = (Map<?, ?>) open.getSerializableExtra("map");
		assertEquals("14", saved.get("id"));

		MyLoveToDetailInfoActivity a = Robolectric.buildActivity(MyLoveToDetailInfoActivity.class, open).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webviews);
		// The page is built from the saved data with no server, yet it carries the title, the
		// header lines and the text.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>中华人民共和国税收征收法</h1>"));
		assertTrue(html.contains("【发行文号】主席令第二十八号"));
		assertTrue(html.contains("<p>第一条 为了加强税收征收管理"));
		EditText edit = (EditText) a.findViewById(R.id.serach_edit);
		edit.setText("纳税人's");
		// Setting the text searches at once, and the quote is escaped with a backslash so it stays
		// inside the script's string.
		assertEquals("javascript:search('纳税人\\'s') javascript:numResults()", DetailTest.last(2));
		((MyLoveToDetailInfoActivity) shadowOf(web).getJavascriptInterface("wst")).startFunction("2");
		// The page's wst interface has reported two matches, so the counter starts at 1/2.
		TextView num = (TextView) a.findViewById(R.id.text_num);
		assertEquals("1/2", num.getText().toString());
		// The step button is pressed with the search box focused, as a user would have it.
		shadowOf(a).setCurrentFocus(edit);
		a.findViewById(R.id.but_pers).performClick();
		// Stepping back from the first match wraps round to the last, 2/2.
		assertEquals("2/2", num.getText().toString());

		// On a saved law the star removes the law at once and closes the screen, with no picker.
		a.findViewById(R.id.love).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// Pausing and resuming the directory screen makes it reload the list, which is now empty.
		c.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}
}
