/*
 * Form for changing the account password. It pre-fills the email from the stored user, checks the
 * email format and the new password, hashes both passwords with MD5, and sends the email, current
 * password and new password through DateInfo's "password" request on a background task. A reply of
 * "ok" closes the screen; any other reply shows the server's message.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.util.MD5;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Sets a new password: the account's email, its current password (or the one the server mailed),
 * and the new one twice.
 */
public class ChangePassword extends Activity implements View.OnClickListener {
	EditText email, password, newpassword, apassword;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		context = this;
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		newpassword = (EditText) findViewById(R.id.newpassword);
		apassword = (EditText) findViewById(R.id.apassword);
		((Button) findViewById(R.id.submit)).setOnClickListener(this);
		((Button) findViewById(R.id.backs)).setOnClickListener(this);
		// The stored user is a comma-separated string, and its first field is taken as the email.
		String user = ISFirstUntil.isGetUserInfo(context);
		if (user != null) {
			email.setText(user.split(",")[0]);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled apart; every other click counts as a submit.
		if (v.getId() == R.id.backs) {
			finish();
			return;
		}
		String emails = email.getText().toString();
		String pa = newpassword.getText().toString();
		if (!Pattern.matches("^[a-zA-Z0-9_\\-\\.]+@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,4}$", emails)) {
			Toast.makeText(context, "邮箱输入不正确", Toast.LENGTH_SHORT).show();
		} else if (!pa.equals(apassword.getText().toString()) || pa.length() < 6 || pa.length() > 12) {
			Toast.makeText(context, "两次输入的密码不相同或密码小于六位", Toast.LENGTH_SHORT).show();
		} else {
			// The new password must match the repeat and be 6 to 12 characters long before
			// anything is sent. Both passwords are sent as MD5 hashes, never as typed.
			new PasswordTask().execute(emails, MD5.getStringMD5(password.getText().toString()),
					MD5.getStringMD5(pa));
		}
	}

	class PasswordTask extends AsyncTask<String, Void, Map<?, ?>> {
		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			// DateInfo sends these three values as email, password and new_password.
			return DateInfo.getDataFromSer(context, "password", arg0[0], arg0[1], arg0[2], null);
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {
			// A null result means the request or its parsing failed. Anything other than the
			// message "ok" is shown to the user as the server sent it.
			if (result == null) {
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			} else if ("ok".equals(result.get("message"))) {
				Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "" + result.get("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
