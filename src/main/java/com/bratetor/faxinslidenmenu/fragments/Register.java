/*
 * Registration screen: the user enters an email, a password twice and a yaoqingma value. On next,
 * the soft keyboard is hidden, the email must match a regular expression, and the two passwords
 * must be equal and 6 to 12 characters long. Only then is the password MD5-hashed, and
 * GetRegistertask sends email, hash and trimmed yaoqingma to the "account" endpoint behind a
 * progress dialog. A "message" of "ok" shows success and closes the screen; anything else shows a
 * failure toast.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.util.MD5;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register extends Activity implements View.OnClickListener{
	Button register_next;
	Button regsiter_back;
	EditText yaoqingma;
	EditText password;
	EditText apassword;
	EditText email;
	Map<String, Object> map;
	Context context;
	TextView register_error_info;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context=this;
		init();
	}

	public void init(){
		yaoqingma = (EditText) findViewById(R.id.yaoqingma);
		register_next = (Button)findViewById(R.id.register_next);
		register_next.setOnClickListener(this);
		regsiter_back = (Button)findViewById(R.id.regsiter_back);
		regsiter_back.setOnClickListener(this);
		apassword = (EditText)findViewById(R.id.apassword);
		password = (EditText)findViewById(R.id.password);
		email = (EditText)findViewById(R.id.email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_next:
			String emails = email.getText().toString();
			String pa = password.getText().toString();
			String apa = apassword.getText().toString();
			InputMethodManager inputManager =
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The email is checked first, so a bad email reports only the email error even when
			// the passwords also differ.
			if(isEmail(emails)){
			// Bounds are inclusive and measured before hashing: "abc123" (6) passes, a
			// 13-character password fails.
			if(pa.equals(apa) && (pa.length()>=6 && pa.length()<=12)){
			// Only the hash reaches the task; the plain password is never passed on.
			pa  = MD5.getStringMD5(pa);
			GetRegistertask task = new GetRegistertask();
			// The order email, hash, code matches arg0[0], arg0[1] and arg0[2] in doInBackground.
			task.execute(emails,pa,yaoqingma.getText().toString().trim());
			}else{
				Toast.makeText(context, "两次输入的密码不相同或密码小于六位", Toast.LENGTH_SHORT).show();
			}
			}else{
				Toast.makeText(context, "邮箱输入不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.regsiter_back:
			InputMethodManager inputManage =
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManage.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;

		default:
			break;
		}

	}

 public boolean isEmail(String email){
	 String str ="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	 Pattern p=Pattern.compile(str);
     Matcher m=p.matcher(email);
     // matches() requires the whole string to fit, not just a substring.
     return m.matches();
}

 class GetRegistertask extends AsyncTask<String, Void, Map<?, ?>> {
     @Override
     protected Map<?, ?> doInBackground(String... arg0) {

         return DateInfo.getDataFromSer(context,"account", arg0[0],arg0[1]
        		 , arg0[2], null);
     }

     @Override
     protected void onPostExecute(Map<?, ?> result) {
         if(result != null) {
             map = (Map<String, Object>)result;
             // Only the exact value "ok" counts as success; any other message keeps the screen
             // open for another attempt.
             if(map.get("message").equals("ok")){
             Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
             finish();
             }else{
            	 Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
             }
         }
         // Dismissed on every result; a null result shows no toast at all.
         progressDialog.dismiss();
         super.onPostExecute(result);
     }

     @Override
     protected void onPreExecute() {
         // The same dialog is reused if the user submits again; one still showing is dismissed
         // before it is shown again.
         if (progressDialog == null) {
             progressDialog = new ProgressDialog(context);
         }
         if (progressDialog.isShowing()) {
             progressDialog.dismiss();
         }

         progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.show();
         View view = LayoutInflater.from(context).inflate(
                 R.layout.progressdialog, null);
         progressDialog.setContentView(view);

         super.onPreExecute();
     }
 }
}
