package com.bratetor.faxinslidenmenu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratetor.faxinslidenmenu.AddTagNameActivity;
import com.bratetor.faxinslidenmenu.TestServer;
import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.util.MD5;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.webview.BTWebView;
import com.example.myfaxin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * The detail screens: the page built from the templates, the search in it, the star and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailTest.Urls.class)
public class DetailTest {
	/** Keeps every URL a WebView is sent, javascript: ones included. */
	@Implements(WebView.class)
	public static class Urls extends ShadowWebView {
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			sent.add(url);
			super.loadUrl(url, headers);
		}
	}

	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		Urls.sent.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The first entry of a list reply, as a list screen hands it on. */
	@SuppressWarnings("unchecked")
	static HashMap<String, Object> first(String name, String a, String b) {
		return (HashMap<String, Object>) ((List<?>) DateInfo.getDataFromSer(null, name, a, b, null, null)
				.get("data")).get(0);
	}

	static <T extends Activity> T open(Class<T> screen, int type, HashMap<String, Object> map, String info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type_id", type)
				.putExtra("map", map).putExtra("info", info);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Registers and logs in; returns the stored user string. */
	static String login(String email) {
		DateInfo.getDataFromSer(null, "account", email, MD5.getStringMD5("pw"), null, null);
		Map<?, ?> u = (Map<?, ?>) DateInfo.getDataFromSer(null, "login", email, MD5.getStringMD5("pw"), null, null)
				.get("data");
		return u.get("email") + "," + u.get("token") + "," + u.get("is_vip") + "," + u.get("expired_at");
	}

	static String page(Activity a) throws Exception {
		WebView web = (WebView) a.findViewById(R.id.webviews);
		TestServer.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static String last(int n) {
		return String.join(" ", Urls.sent.subList(Urls.sent.size() - n, Urls.sent.size()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int i, int text) {
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(i).findViewById(text)).getText().toString();
	}

	/** Types the name into the latest name dialog and taps its Ok. */
	static AlertDialog named(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.txt_info)).setText(name);
		dialog.findViewById(R.id.Ok).performClick();
		return dialog;
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** Job: a law of type 1 shown from the templates; the search box marks, counts and steps. */
	@Test
	public void lawPageSearchesAndStepsThroughMatches() throws Exception {
		HashMap<String, Object> law = first("laws.json", "0", "1");
		DetailInfoActivity a = open(DetailInfoActivity.class, 1, law, "税收");
		String html = page(a);
		assertTrue(html.contains("<h1>" + law.get("title") + "</h1>"));
		assertTrue(html.contains("【发行单位】全国人民代表大会常务委员会</p><p>【发行文号】主席令第二十八号</p><p>【发布日期】2016-01-01</p><p>【所属类别】法律法规"));
		assertTrue(html.contains("<p>第一条 为了加强税收征收管理"));

		// the keyword the screen was opened with is searched once the page shows
		WebView web = (WebView) a.findViewById(R.id.webviews);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		EditText edit = (EditText) a.findViewById(R.id.serach_edit);
		assertEquals("税收", edit.getText().toString());
		assertEquals("javascript:search('税收') javascript:numResults()", last(2));

		// the page script reports the count; the buttons step round it both ways
		DetailInfoActivity wst = (DetailInfoActivity) shadowOf(web).getJavascriptInterface("wst");
		wst.startFunction("3");
		TextView num = (TextView) a.findViewById(R.id.ser_num);
		assertEquals("1/3", num.getText().toString());
		shadowOf(a).setCurrentFocus(edit);
		for (String step : new String[] { "2/3", "3/3", "1/3" }) {
			a.findViewById(R.id.but_next).performClick();
			assertEquals(step, num.getText().toString());
		}
		assertEquals("javascript:highlightNext()", last(1));
		a.findViewById(R.id.but_pers).performClick();
		assertEquals("3/3", num.getText().toString());
		assertEquals("javascript:highlightPrevious()", last(1));

		// a new word starts again at the first match; a quote stays inside the script string
		edit.setText("a'b");
		assertEquals("javascript:search('a\\'b') javascript:numResults()", last(2));
		wst.startFunction("0");
		assertEquals("0/0", num.getText().toString());
		a.findViewById(R.id.but_next).performClick();
		assertEquals("0/0", num.getText().toString());
		edit.setText("");
		assertEquals("javascript:removeAllHighlights()", last(1));
		assertEquals("", num.getText().toString());
	}

	/** Rule: a law needing login, asked for with a token no longer current (code 1006). */
	@Test
	public void staleTokenClearsTheStoredUser() throws Exception {
		String user = login("a@example.com");
		login("a@example.com"); // logged in elsewhere: the stored token is no longer current
		ISFirstUntil.saveGetUseInfo(RuntimeEnvironment.getApplication(), user);
		DetailInfoActivity a = open(DetailInfoActivity.class, 2, first("laws.json", "0", "2"), null);
		TestServer.waitFor(() -> "你的账户已在其他地方登陆，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ISFirstUntil.isGetUserInfo(a));
		assertNull(shadowOf((WebView) a.findViewById(R.id.webviews)).getLastLoadDataWithBaseURL());
	}

	/** Job: a case, for a logged-in user, with the keyword it was found by; none without login. */
	@Test
	public void caseShowsForALoggedInUser() throws Exception {
		HashMap<String, Object> c = first("v2/cases", "0", null);
		PanLiDetailInfoActivity none = open(PanLiDetailInfoActivity.class, 3, c, null);
		assertEquals("你还未登陆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) none.findViewById(R.id.webviews)).getLastLoadDataWithBaseURL());

		ISFirstUntil.saveGetUseInfo(RuntimeEnvironment.getApplication(), login("b@example.com"));
		PanLiDetailInfoActivity a = open(PanLiDetailInfoActivity.class, 3, c, "离婚");
		String html = page(a);
		assertTrue(html.contains(">" + c.get("title") + "<"));
		assertTrue(html.contains("<p>张某以夫妻感情确已破裂为由起诉离婚。</p>"));
		assertEquals("离婚", text(a, R.id.serach_edit));
		assertEquals("javascript:search('离婚') javascript:numResults()", last(2));
		WebView web = (WebView) a.findViewById(R.id.webviews);
		((PanLiDetailInfoActivity) shadowOf(web).getJavascriptInterface("wst")).startFunction("2");
		assertEquals("1/2", text(a, R.id.ser_num));
	}

	/** Job: the same detail on BTWebView; a long press on selected text offers to find it. */
	@Test
	public void longPressOnSelectionSearchesIt() throws Exception {
		HashMap<String, Object> law = first("laws.json", "0", "4");
		law.put("title", "劳动&社会保障");
		ChangeDetailInfoActivity a = open(ChangeDetailInfoActivity.class, 4, law, null);
		assertTrue(page(a).contains("【所属类别】部门规章"));
		assertTrue(page(a).contains(">劳动&amp;社会保障<"));
		BTWebView web = (BTWebView) a.findViewById(R.id.webviews);
		// performLongClick(): a device's WebView calls this listener, Robolectric's does not
		View.OnLongClickListener press = shadowOf(web).getOnLongClickListener();
		press.onLongClick(web);
		assertEquals("window.getSelection().toString()", shadowOf(web).getLastEvaluatedJavascript());
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
		assertFalse(BTWebView.mContextMenuVisible); // nothing selected: no menu
		press.onLongClick(web);
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"“备案”\\n\\\"管理\\\"\"");
		assertEquals("“备案”\n\"管理\"", BTWebView.selectedText); // the literal's escapes undone
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		press.onLongClick(web); // pressed again while the menu is up: the new menu replaces it
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"备案\"");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertFalse(first.isShowing());
		assertTrue(menu.isShowing());
		assertTrue(BTWebView.mContextMenuVisible);
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		assertFalse(menu.isShowing());
		assertFalse(BTWebView.mContextMenuVisible);
		assertEquals("备案", text(a, R.id.serach_edit));
		assertEquals("javascript:search('备案') javascript:numResults()", last(2));
		((ChangeDetailInfoActivity) shadowOf(web).getJavascriptInterface("wst")).startFunction("4");
		assertEquals("1/4", text(a, R.id.ser_num));
	}

	/** Job and rules: the star collects into a chosen directory (an empty name refused), then uncollects. */
	@Test
	public void starCollectsIntoADirectoryAndUncollects() throws Exception {
		HashMap<String, Object> law = first("laws.json", "0", "1");
		DetailInfoActivity a = open(DetailInfoActivity.class, 1, law, null);
		page(a);
		View love = a.findViewById(R.id.love);
		touch(love);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(AddTagNameActivity.class.getName(), pick.getComponent().getClassName());

		AddTagNameActivity tags = Robolectric.buildActivity(AddTagNameActivity.class, pick).setup().get();
		tags.findViewById(R.id.add).performClick();
		assertTrue(named("").isShowing());
		assertEquals("请输入目录名称", ShadowToast.getTextOfLatestToast());
		assertFalse(named(" 常用 ").isShowing());
		ListView list = (ListView) tags.findViewById(R.id.listview);
		assertEquals("常用(0)", row(list, 0, R.id.txt_name));
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());

		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
		assertEquals("数据收藏成功", ShadowToast.getTextOfLatestToast());
		DateBaseHelper db = new DateBaseHelper(a);
		assertEquals("1", db.queryTable().get(0).num); // the law is in the chosen directory

		touch(love);
		assertEquals("数据取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", db.queryTable().get(0).num);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Job: sharing hands the law's title to Android's share chooser. */
	@Test
	public void shareOpensTheChooserWithTheTitle() throws Exception {
		HashMap<String, Object> law = first("laws.json", "0", "1");
		DetailInfoActivity a = open(DetailInfoActivity.class, 1, law, null);
		page(a);
		a.findViewById(R.id.fengxiang).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(law.get("title"), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("法信", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
