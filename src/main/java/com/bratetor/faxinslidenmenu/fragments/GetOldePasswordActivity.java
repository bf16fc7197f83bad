/*
 * Runs the forgotten-password screen. A click on the next button hides the keyboard and checks the
 * typed address with the same regular expression the login screens use; only a match starts a
 * GetFPtask. The task shows a modal progress dialog on the UI thread and sends a "forget" request
 * with the address through DateInfo.getDataFromSer on a worker thread. On an "ok" reply it opens
 * ChangePasswordByEmail and closes this screen. The progressDialog field is created on first use
 * and shared by later tasks.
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
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.mei.db.DateInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetOldePasswordActivity extends Activity implements
		View.OnClickListener {
	Button regsiter_back,register_next;
	EditText email;
	Context context;
	/**
	 * Holds the last server reply and is written only in onPostExecute.
	 */
	Map<String, Object> map;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		context=this;
		init();
	}
	public void init(){
		email=(EditText)findViewById(R.id.email);
		register_next=(Button)findViewById(R.id.register_next);
		register_next.setOnClickListener(this);
		regsiter_back=(Button)findViewById(R.id.regsiter_back);
		regsiter_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_next:{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);      
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			if(isEmail(email.getText().toString())){
				GetFPtask task=new GetFPtask();
				task.execute(email.getText().toString());
			}else{
				Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.regsiter_back:{
			finish();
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
	   class GetFPtask extends AsyncTask<String, Void, Map<?, ?>> {

			@Override
			protected Map<?, ?> doInBackground(String... arg0) {
				return DateInfo.getDataFromSer(context, "forget", arg0[0], null, null, null);
			}

			@Override
			protected void onPostExecute(Map<?, ?> result) {
				// Dismissed first, so the dialog closes whether or not a reply came back; a null
				// result shows no message at all.
				progressDialog.dismiss();
				if (result != null) {
					map = (Map<String, Object>) result;
					// Comparing against the literal means a reply without a message entry takes
					// the failure branch instead of throwing.
					if ("ok".equals(map.get("message"))) {
						Toast.makeText(context, "密码将随后发送至你的邮箱，请注意查收",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, ChangePasswordByEmail.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(context, "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {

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
