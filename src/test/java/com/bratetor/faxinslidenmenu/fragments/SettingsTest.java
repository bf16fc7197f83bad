/*
 * Checks the settings screen reached from MainActivity's menu and the screens its rows start:
 * login and user info, VIP activation, the update check with its download and install, feedback,
 * and plain pages. Tests tap views, then read the next started intent, the latest toast or dialog,
 * polling with TestServer.waitFor for background work. setUp has Robolectric create services when
 * they are bound, so the download service exists; one test clears this to cover the unbound case.
 * The account, start and type helpers come from AccountTest.
 */
package com.bratetor.faxinslidenmenu.fragments;

import static com.bratetor.faxinslidenmenu.fragments.AccountTest.account;
import static com.bratetor.faxinslidenmenu.fragments.AccountTest.start;
import static com.bratetor.faxinslidenmenu.fragments.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bratetor.faxinslidenmenu.MainActivity;
import com.bratetor.faxinslidenmenu.TestServer;
import com.bratetor.mei.until.ISFirstUntil;
import com.example.myfaxin.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The settings screen and what its rows open: VIP activation, update check, feedback, plain pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	StubServer server;
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can pause and resume the activity, as on return from another screen.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the service, as the system does
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.bindRealServices");
		server.stop();
	}

	/** MainActivity with the settings row chosen in the menu. */
	void openSettings() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.leftmenu_item06Layout).performClick();
		// rel_7 appearing shows the settings views are in place.
		TestServer.waitFor(() -> main.findViewById(R.id.rel_7) != null);
	}

	String opened(int row) {
		main.findViewById(row).performClick();
		// Throws a NullPointerException when the click starts nothing, since
		// getNextStartedActivity then returns null.
		return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowTheLabelsAndEachRowOpensItsScreen() throws Exception {
		openSettings();
		assertEquals("版本  Android v1.0.1", text(R.id.t_vison));
		// With no saved user the time row shows the expired label.
		assertEquals("已过期", text(R.id.time));
		String p = "com.bratetor.faxinslidenmenu.fragments.";
		assertEquals(p + "LoginActivity", opened(R.id.rel_1));
		// After a user is saved, pause and resume reread the record: the time row shows its last
		// field and rel_1 opens UserInfo instead of LoginActivity.
		ISFirstUntil.saveGetUseInfo(app, "li@example.com,t0,0,2030-01-01");
		controller.pause().resume(); // back from the login screen
		assertEquals("2030-01-01", text(R.id.time));
		assertEquals(p + "UserInfo", opened(R.id.rel_1));
		assertEquals(p + "GaoJiMoKuai", opened(R.id.rel_2));
		assertEquals(p + "TouGao", opened(R.id.rel_3));
		assertEquals(p + "YiJianFanKui", opened(R.id.rel_5));
		assertEquals(p + "AboutUs", opened(R.id.rel_6));
		assertEquals(p + "AddFriend", opened(R.id.rel_7));
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndInstallsTheDownload() throws Exception {
		openSettings();
		// check returns the final toast; null here means no toast was shown, and the newer-version
		// dialog appears instead.
		assertNull(check());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本可更新", shadowOf(dialog).getTitle().toString());
		// Accepting downloads faxin.apk to external storage, then starts an install view intent on
		// the application context whose data path is that file.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		TestServer.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "faxin.apk");
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("This is a stand-in file"));
	}

	@Test
	public void updateCheckWhenNothingIsNewerOrADownloadRuns() throws Exception {
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// With an installed versionCode of 2 the check reports the latest version; back at 1 it
		// offers the dialog again.
		installed.versionCode = 2;
		openSettings();
		assertEquals("您当前已经是最新版本！", check());
		installed.versionCode = 1;
		check();
		synchronized (server) { // the stand-in answers one request at a time: this holds the download
			// With the download held, the next check sees it still running.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the dialog's click runs on the main looper
			assertEquals("最新版本正在下载！", check());
		}
		// Leaving the block lets the download end and start its install, so no work is left
		// running.
		TestServer.waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
	}

	/** Rule: 检查更新 tapped before the download service is bound leaves no dialog blocking the screen. */
	@Test
	public void updateCheckBeforeTheServiceIsBoundBlocksNothing() throws Exception {
		System.clearProperty("robolectric.bindRealServices"); // the service is never bound
		openSettings();
		main.findViewById(R.id.rel_4).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps 检查更新: the toast it ends with, once its progress dialog is gone. */
	String check() throws Exception {
		// Resetting first keeps an earlier toast from being returned; the dialog is read right
		// after the click, so it must be the check's progress dialog.
		ShadowToast.reset();
		main.findViewById(R.id.rel_4).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		TestServer.waitFor(() -> !progress.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void vipActivationSendsTheCodeAndTheLicenceRefuses() throws Exception {
		// The account's expiry field is replaced; a refused activation leaves the saved record
		// unchanged.
		String user = account("secret1").replace("已过期", "2030-01-01");
		ISFirstUntil.saveGetUseInfo(app, user);
		GaoJiMoKuai a = start(GaoJiMoKuai.class);
		assertEquals("2030-01-01", ((TextView) a.findViewById(R.id.y_time)).getText().toString());
		type(a, R.id.y_edit, "CODE-1234");
		assertEquals("激活失败", touch(a));
		assertEquals(user, ISFirstUntil.isGetUserInfo(app));
		// The link row opens a view intent to the shop address.
		a.findViewById(R.id.link_lineyou).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://shop.example/", shop.getDataString());
	}

	@Test
	public void vipActivationRefusesAnEmptyCodeOrNoLogin() throws Exception {
		GaoJiMoKuai a = start(GaoJiMoKuai.class);
		assertEquals("已过期", ((TextView) a.findViewById(R.id.y_time)).getText().toString());
		type(a, R.id.y_edit, "");
		// An empty code is refused first; a code with no saved user is refused for lack of a
		// login.
		assertEquals("请先输入验证码", touch(a));
		type(a, R.id.y_edit, "CODE-1234");
		assertEquals("请先登录", touch(a));
	}

	/** A press on the activate button: down, then up; the toast it ends with. */
	static String touch(GaoJiMoKuai a) throws Exception {
		ShadowToast.reset();
		long t = SystemClock.uptimeMillis();
		// The button is pressed through down and up events at (5, 5) sharing one timestamp, not
		// through performClick.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			a.findViewById(R.id.jihuo).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		}
		// The wait ends on the first toast after the reset.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void plainPagesShowTheirTextAndGoBack() throws Exception {
		// TouGao shows its title and closes on back; AboutUs shows the version text; AddFriend's
		// action starts a chooser wrapping a send intent.
		TouGao t = start(TouGao.class);
		assertEquals("投稿", ((TextView) t.findViewById(R.id.title)).getText().toString());
		t.findViewById(R.id.backs).performClick();
		assertTrue(t.isFinishing());
		AboutUs about = start(AboutUs.class);
		assertEquals("法信 Android v1.0.1", ((TextView) about.findViewById(R.id.text)).getText().toString());
		AddFriend friend = start(AddFriend.class);
		friend.findViewById(R.id.action).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("法信"));
	}

	/** Job and rule: feedback reaches the server and the screen closes; a failed send says so and stays. */
	@Test
	public void feedbackReachesTheServerAndTheScreenCloses() throws Exception {
		// The permission and the fixed device id and software version supply the imei and version
		// fields the server records with each feedback.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setDeviceSoftwareVersion("01");
		YiJianFanKui a = start(YiJianFanKui.class);
		type(a, R.id.edittel, "13800000000");
		type(a, R.id.content, "请增加更多地方法规");
		a.findViewById(R.id.submit).performClick();
		TestServer.waitFor(() -> a.isFinishing());
		assertEquals("反馈意见发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedbacks().size());
		// The server keeps one entry per feedback, holding content, contact, imei and version.
		assertEquals("{content=请增加更多地方法规, contact=13800000000, imei=860000000000001, version=01}", server.feedbacks().get(0).toString());

		// With the server stopped the send fails: a failure toast, and the screen stays open.
		server.stop();
		ShadowToast.reset();
		YiJianFanKui failed = start(YiJianFanKui.class);
		type(failed, R.id.content, "请增加更多地方法规");
		failed.findViewById(R.id.submit).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("反馈意见发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(failed.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		YiJianFanKui a = start(YiJianFanKui.class);
		type(a, R.id.content, "");
		// Empty content is refused before any request: the toast is already there right after the
		// click, the screen stays open and the server records nothing.
		a.findViewById(R.id.submit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(server.feedbacks().isEmpty());
	}
}
