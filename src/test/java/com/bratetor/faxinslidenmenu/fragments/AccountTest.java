/*
 * Robolectric tests of the account screens: LoginActivity, the login fragment inside MainActivity,
 * Register, GetOldePasswordActivity, ChangePasswordByEmail, UserInfo and ChangePassword, each run
 * against a fresh StubServer. The static helpers reach the server directly through
 * DateInfo.getDataFromSer to create accounts and log in without any screen, so every test begins
 * from a known server state. The type and click helpers drive fields and buttons as a user does,
 * and each click is judged by the toast it ends with. The stored user, read with
 * ISFirstUntil.isGetUserInfo, is the string "email,token,is_vip,expired_at", and the tests check
 * when it is written, kept or cleared.
 */
package com.bratetor.faxinslidenmenu.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetor.faxinslidenmenu.FragmentControlCenter;
import com.bratetor.faxinslidenmenu.MainActivity;
import com.bratetor.faxinslidenmenu.TestServer;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.util.MD5;
import com.example.myfaxin.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login, register, forgotten and changed passwords, the user's screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * One address serves every test. registerMakesTheAccount and forgetRefusesABadOrUnknownEmail
	 * rely on a new server not knowing it yet.
	 */
	static final String EMAIL = "li@example.com";
	StubServer server;
	/**
	 * The application context, where ISFirstUntil keeps the stored user.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Registers the account on the server and logs in: the stored user string. */
	static String account(String pw) {
		// The password goes to the server as its MD5 hex, as the screens send it. The reply is
		// ignored, so calling this for an email that already exists is not checked.
		DateInfo.getDataFromSer(RuntimeEnvironment.getApplication(), "account", EMAIL, MD5.getStringMD5(pw), null, null);
		// Logging in right after registering yields the token the server now treats as current.
		return login(pw);
	}

	static String login(String pw) {
		// On success "data" is a Map. When the password is refused it is missing and null is
		// returned, which the tests use to ask whether a password still works.
		Map<?, ?> d = (Map<?, ?>) DateInfo.getDataFromSer(RuntimeEnvironment.getApplication(), "login", EMAIL, MD5.getStringMD5(pw), null, null).get("data");
		// The fields are joined in the stored order, so the result can be compared with
		// isGetUserInfo or saved with saveGetUseInfo.
		return d == null ? null : d.get("email") + "," + d.get("token") + "," + d.get("is_vip") + "," + d.get("expired_at");
	}

	/** Types into a field as a user does: focus first. */
	static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// requestFocus is called before the text is set, so the field is focused when the screen
		// reacts to it.
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e); // Robolectric's getCurrentFocus() reports this
		e.setText(text);
	}

	/** Clicks and waits for the toast the click ends with. */
	static String click(Activity a, int id) throws Exception {
		// Reset first, so a toast left from an earlier click cannot end the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Input checks toast at once, while server replies toast after background work; waitFor
		// covers both and fails after 10 s.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T start(Class<T> c) {
		// An explicit Intent naming the class is given, and setup() runs the activity through to
		// resumed.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	@Test
	public void loginActivityStoresTheUserAndOpensUserInfo() throws Exception {
		account("secret1");
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.email, EMAIL);
		type(a, R.id.password, "secret1");
		assertEquals("登录成功", click(a, R.id.but_login));
		String[] user = ISFirstUntil.isGetUserInfo(ctx).split(",");
		assertEquals(EMAIL, user[0]);
		// Only the token's length, 32 characters, is checked, since its value comes from the
		// server.
		assertEquals(32, user[1].length());
		// On success LoginActivity starts UserInfo and finishes itself.
		assertEquals(UserInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginFragmentInMainActivity() throws Exception {
		account("secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The switch commits a fragment, so but_login appears only after the looper has run; the
		// wait below covers that.
		main.switchContent(FragmentControlCenter.getInstance(main).getLoginFragmentModel());
		TestServer.waitFor(() -> main.findViewById(R.id.but_login) != null);
		type(main, R.id.email, EMAIL);
		type(main, R.id.password, "secret1");
		assertEquals("登录成功", click(main, R.id.but_login));
		assertTrue(ISFirstUntil.isGetUserInfo(ctx).startsWith(EMAIL + ","));
		assertEquals(UserInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesBadInputOnTheSpotAndShowsTheServersMessage() throws Exception {
		account("secret1");
		LoginActivity a = start(LoginActivity.class);
		// The checks run in order: email format first, then password length, and only then the
		// request.
		type(a, R.id.email, "li@example");
		type(a, R.id.password, "secret1");
		assertEquals("你输入的邮箱格式不正确", click(a, R.id.but_login));
		type(a, R.id.email, EMAIL);
		// Five characters, one short of the six the message names.
		type(a, R.id.password, "12345");
		assertEquals("你输入的密码位数小于了6位", click(a, R.id.but_login));
		type(a, R.id.password, "123456"); // six characters: sent, refused by the server
		assertEquals("邮箱或密码错误", click(a, R.id.but_login));
		// A refused login stores no user, starts no screen and leaves the login screen open.
		assertNull(ISFirstUntil.isGetUserInfo(ctx));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerMakesTheAccount() throws Exception {
		// No account is made first, so the server accepts the email.
		Register a = start(Register.class);
		type(a, R.id.email, EMAIL);
		type(a, R.id.password, "secret1");
		type(a, R.id.apassword, "secret1");
		assertEquals("注册成功", click(a, R.id.register_next));
		assertTrue(a.isFinishing());
		// Logging in with the chosen password proves the account was created with it.
		assertTrue(login("secret1").startsWith(EMAIL));
	}

	@Test
	public void registerRefusesBadInputAndATakenEmail() throws Exception {
		account("secret1");
		Register a = start(Register.class);
		type(a, R.id.email, "li@");
		assertEquals("邮箱输入不正确", click(a, R.id.register_next));
		type(a, R.id.email, EMAIL);
		// All three pairs draw the same message: two that differ, five characters, and thirteen
		// characters, so the screen refuses a password that long as well as one under six.
		for (String[] pw : new String[][] { { "secret1", "secret2" }, { "12345", "12345" }, { "1234567890123", "1234567890123" } }) {
			type(a, R.id.password, pw[0]);
			type(a, R.id.apassword, pw[1]);
			assertEquals("两次输入的密码不相同或密码小于六位", click(a, R.id.register_next));
		}
		// A valid pair passes the screen's checks, so the refusal comes from the server, where the
		// email is already taken.
		type(a, R.id.password, "other12");
		type(a, R.id.apassword, "other12");
		assertEquals("注册失败", click(a, R.id.register_next));
		// A failed registration leaves the screen open.
		assertFalse(a.isFinishing());
		assertTrue(login("secret1") != null); // the account keeps its password
	}

	@Test
	public void forgottenPasswordIsMailedAndThenChangedByEmail() throws Exception {
		account("secret1");
		GetOldePasswordActivity a = start(GetOldePasswordActivity.class);
		type(a, R.id.email, EMAIL);
		// After the request, the server mails a new password, the screen finishes, and it starts
		// ChangePasswordByEmail.
		assertEquals("密码将随后发送至你的邮箱，请注意查收", click(a, R.id.register_next));
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangePasswordByEmail.class.getName(), next.getComponent().getClassName());
		// The pattern captures the run of non-space characters after the label; m.find() must
		// succeed before group(1) is read below.
		Matcher m = Pattern.compile("new password: (\\S+)").matcher(server.lastMail());
		assertTrue(server.lastMail().startsWith("To: " + EMAIL) && m.find());

		// Built from the very Intent GetOldePasswordActivity started, so it receives whatever
		// extras that screen passed.
		ChangePasswordByEmail b = Robolectric.buildActivity(ChangePasswordByEmail.class, next).setup().get();
		type(b, R.id.email, EMAIL);
		// The mailed password serves as the current one.
		type(b, R.id.password, m.group(1));
		type(b, R.id.newpassword, "newpass");
		type(b, R.id.apassword, "newpass");
		assertEquals("密码修改成功", click(b, R.id.submit));
		assertTrue(b.isFinishing());
		// Only the new password needs to work afterwards.
		assertTrue(login("newpass") != null);
	}

	@Test
	public void forgetRefusesABadOrUnknownEmail() throws Exception {
		GetOldePasswordActivity a = start(GetOldePasswordActivity.class);
		// Without an @ the address fails the screen's own check.
		type(a, R.id.email, "li.example.com");
		assertEquals("邮箱格式不正确", click(a, R.id.register_next));
		type(a, R.id.email, EMAIL);
		// A well-formed address with no account makes the server refuse, and then no mail is sent.
		assertEquals("提交失败", click(a, R.id.register_next));
		assertNull(server.lastMail());
		assertFalse(a.isFinishing());
	}

	@Test
	public void userInfoRefreshesTheProfileOpensChangePasswordAndLogsOut() throws Exception {
		String user = account("secret1");
		// The token is the second field of the stored string.
		String token = user.split(",")[1];
		// is_vip and expired_at are replaced, so the stored string differs from the server's and
		// the refresh can be seen.
		ISFirstUntil.saveGetUseInfo(ctx, EMAIL + "," + token + ",1,2099-01-01");
		UserInfo a = start(UserInfo.class);
		assertEquals(EMAIL, ((TextView) a.findViewById(R.id.email)).getText().toString());
		// UserInfo shows the stored email at once. Then, in the background, it rewrites the stored
		// user with the server's current values, which equal what account() returned.
		TestServer.waitFor(() -> user.equals(ISFirstUntil.isGetUserInfo(ctx)));
		a.findViewById(R.id.changePassword).performClick();
		assertEquals(ChangePassword.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logging out clears the stored user and closes the screen.
		a.findViewById(R.id.unlogin_but).performClick();
		assertNull(ISFirstUntil.isGetUserInfo(ctx));
		assertTrue(a.isFinishing());
	}

	@Test
	public void userInfoKeepsTheStoredUserWhenTheTokenIsNoLongerCurrent() throws Exception {
		String old = account("secret1");
		// A second login issues a new token, leaving the stored one out of date.
		login("secret1"); // logged in elsewhere: a new token
		ISFirstUntil.saveGetUseInfo(ctx, old);
		start(UserInfo.class);
		// The refresh shows a dialog, and its closing marks that the refresh has ended; only then
		// is the stored user checked.
		TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A refresh refused for an out-of-date token leaves the stored user as it was.
		assertEquals(old, ISFirstUntil.isGetUserInfo(ctx));
	}

	@Test
	public void changePasswordChangesItOnTheServer() throws Exception {
		// A stored user makes ChangePassword fill in its email.
		ISFirstUntil.saveGetUseInfo(ctx, account("secret1"));
		ChangePassword a = start(ChangePassword.class);
		assertEquals(EMAIL, ((EditText) a.findViewById(R.id.email)).getText().toString());
		type(a, R.id.password, "secret1");
		type(a, R.id.newpassword, "secret2");
		type(a, R.id.apassword, "secret2");
		assertEquals("密码修改成功", click(a, R.id.submit));
		assertTrue(a.isFinishing());
		// After the change, the old password no longer logs in.
		assertTrue(login("secret2") != null && login("secret1") == null);
	}

	@Test
	public void changePasswordRefusesBadInputAndAWrongPassword() throws Exception {
		account("secret1");
		ChangePassword a = start(ChangePassword.class);
		// With no stored user the email is empty, and submit refuses it before anything else.
		assertEquals("", ((EditText) a.findViewById(R.id.email)).getText().toString());
		assertEquals("邮箱输入不正确", click(a, R.id.submit));
		type(a, R.id.email, EMAIL);
		// A wrong current password passes the screen's checks; only the server refuses it, at the
		// last submit.
		type(a, R.id.password, "wrong12");
		// A differing pair and a five-character pair are refused on the screen before any request.
		for (String[] pw : new String[][] { { "secret2", "secret3" }, { "12345", "12345" } }) {
			type(a, R.id.newpassword, pw[0]);
			type(a, R.id.apassword, pw[1]);
			assertEquals("两次输入的密码不相同或密码小于六位", click(a, R.id.submit));
		}
		type(a, R.id.newpassword, "secret2");
		type(a, R.id.apassword, "secret2");
		assertEquals("邮箱或密码错误", click(a, R.id.submit));
		assertFalse(a.isFinishing());
		// A refused change leaves the old password working.
		assertTrue(login("secret1") != null);
	}
}
