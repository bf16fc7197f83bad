/*
 * Provides the same login form and GetLogintask flow as LoginActivity, but as a support-library
 * Fragment whose views are inflated and wired in onCreateView. The context field comes from the
 * constructor argument or, once attached, from the hosting activity, and every toast, dialog and
 * Intent uses it. Validation, MD5 hashing of the password and the saved comma-joined account
 * string match the activity version. On success it starts UserInfo through the context without a
 * type extra and finishes nothing, and the back button calls toggle() on MyApplication.sm instead
 * of closing.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.util.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends Fragment implements View.OnClickListener {
	Button regsiter_back, but_login;
	EditText email, password;
	TextView t_forgetpassword, t_register;
	String temail, tpassword;
	Context context;
	Map<String, Object> map;
	private ProgressDialog progressDialog;
	MyApplication app;
	int type;
	View view;

	public LoginFragment() {
	}
	/**
	 * Only stores the given context; onAttach later overwrites it with the activity. A fragment
	 * the system re-creates goes through the empty constructor, so in that case onAttach alone
	 * sets context.
	 */
	public LoginFragment(Context mContext) {
		this.context = mContext;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	private static final CommonLog log = LogFactory.createLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from container are not applied to the
		// root view.
		view = inflater.inflate(R.layout.login, null);

		regsiter_back = (Button) view.findViewById(R.id.regsiter_back);
		regsiter_back.setOnClickListener(this);
		but_login = (Button) view.findViewById(R.id.but_login);
		but_login.setOnClickListener(this);
		email = (EditText) view.findViewById(R.id.email);
		password = (EditText) view.findViewById(R.id.password);
		t_forgetpassword = (TextView) view.findViewById(R.id.t_forgetpassword);
		t_register = (TextView) view.findViewById(R.id.t_register);
		t_forgetpassword.setOnClickListener(this);
		t_register.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regsiter_back: {
			MyApplication.sm.toggle();
		}
			break;
		case R.id.but_login: {
			temail = email.getText().toString();
			tpassword = password.getText().toString();
			// The same checks as in LoginActivity apply: the email must match isEmail and the
			// typed password must have at least six characters before it is replaced by its MD5
			// hash. The keyboard is not hidden here.
			if (isEmail(temail)) {
				if (tpassword.length() >= 6) {
					GetLogintask task = new GetLogintask();
					tpassword = MD5.getStringMD5(tpassword);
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

			// A non-null reply is read for its message entry; "ok" leads to saving email, token,
			// is_vip and expired_at as one comma-joined string through ISFirstUntil.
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
					// Started via context, so UserInfo opens on top of the hosting activity, which
					// stays alive; unlike LoginActivity, no type extra is set.
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "" + map.get("message"),
							Toast.LENGTH_SHORT).show();
				}
			}

			// Dismissed after the reply is handled, including when the result is null.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// The dialog is built from context on first use and reused afterwards; setContentView
			// follows show() so the inflated progressdialog layout replaces the one the dialog
			// installs when first shown.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			View v = LayoutInflater.from(context).inflate(
					R.layout.progressdialog, null);
			progressDialog.setContentView(v);
			super.onPreExecute();
		}

	}
}
