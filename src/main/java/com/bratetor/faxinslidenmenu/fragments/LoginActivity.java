/*
 * Runs the login screen as a stand-alone activity. The login button validates the email with
 * isEmail and requires at least six typed characters. It then replaces the password with its MD5
 * hash and passes both to GetLogintask, which sends a "login" request through
 * DateInfo.getDataFromSer off the UI thread. On an "ok" reply the returned account fields are
 * saved through ISFirstUntil and UserInfo is opened with the type value this activity was started
 * with; any other message is shown as a toast. The two text links open GetOldePasswordActivity or
 * Register and leave this screen on the stack.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.util.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements View.OnClickListener {
	Button regsiter_back, but_login;
	EditText email, password;
	TextView t_forgetpassword, t_register;
	String temail, tpassword;
	Context context;
	Map<String, Object> map;
	private ProgressDialog progressDialog;
	MyApplication app;
	/**
	 * Read from the launching intent in onCreate, defaulting to 1, and forwarded unchanged to
	 * UserInfo after a successful login.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		type = getIntent().getIntExtra("type", 1);
		if (app == null)
			app = new MyApplication();
		init();
	}

	public void init() {
		regsiter_back = (Button) findViewById(R.id.regsiter_back);
		regsiter_back.setOnClickListener(this);
		but_login = (Button) findViewById(R.id.but_login);
		but_login.setOnClickListener(this);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		t_forgetpassword = (TextView) findViewById(R.id.t_forgetpassword);
		t_register = (TextView) findViewById(R.id.t_register);

		t_forgetpassword.setOnClickListener(this);
		t_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regsiter_back: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
			break;
		case R.id.but_login: {
			temail = email.getText().toString();
			tpassword = password.getText().toString();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (isEmail(temail)) {
				// The length check runs on the typed text; on the next lines tpassword is
				// overwritten with the MD5 result, so the check must come before the hashing.
				if (tpassword.length() >= 6) {
					GetLogintask task = new GetLogintask();
					tpassword = MD5.getStringMD5(tpassword);
					// Arguments are positional: doInBackground reads the email as arg0[0] and the
					// hashed password as arg0[1].
					task.execute(temail, tpassword);
				} else {
					Toast.makeText(context, "你输入的密码位数小于了6位",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "你输入的邮箱格式不正确", Toast.LENGTH_SHORT)
						.show();
			}
		}
			break;
		case R.id.t_forgetpassword: {
			Intent intent = new Intent(context, GetOldePasswordActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.t_register: {
			Intent intent = new Intent(context, Register.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	class GetLogintask extends AsyncTask<String, Void, Map<?, ?>> {

		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			return DateInfo.getDataFromSer(context, "login", arg0[0], arg0[1],
					null, null);
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {

			// A null result skips every toast and only closes the dialog below.
			if (result != null) {
				map = (Map<String, Object>) result;
				if (map.get("message").equals("ok")) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

					HashMap<String, Object> mas = (HashMap<String, Object>) map
							.get("data");
					String str = mas.get("email") + "," + mas.get("token") + ","
							+ mas.get("is_vip") + "," + mas.get("expired_at");
					ISFirstUntil.saveGetUseInfo(context, str);

					Intent intent = new Intent(context, UserInfo.class);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(context, "" + map.get("message"),
							Toast.LENGTH_SHORT).show();
				}
			}

			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// The dialog object is created once per activity and reused by later tasks; a
			// still-visible one is dismissed before it is shown again, so repeated logins do not
			// stack dialogs.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// setContentView runs after show() because the dialog installs its own layout when
			// first shown, which would replace a view set earlier.
			View v = LayoutInflater.from(context).inflate(
					R.layout.progressdialog, null);
			progressDialog.setContentView(v);
			super.onPreExecute();
		}

	}
}
