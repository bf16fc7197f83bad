/*
 * Shows the signed-in user's email from a locally saved comma-separated user string and refreshes
 * that string with a "profile" request. init splits the stored string, puts part 0 in the email
 * view and runs GetViptask with part 1. When the message is "ok", the task rebuilds the string as
 * email,token,is_vip,expired_at and saves it. The buttons sign out by saving null, open
 * ChangePassword, or close the screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;

import java.util.HashMap;
import java.util.Map;

public class UserInfo extends Activity implements View.OnClickListener {
    /** 返回，修改密码 */
	ImageView back;
	RelativeLayout changePassword;
	int type;
	/** 切换登录用户 */
	Button unlogin_but;
	Context context;
	String userinfo;
	/**
	 * 服务器返回的数据
	 */
	Map<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		context=this;
		// Defaults to 1 when the intent carries no "type" extra.
		type=getIntent().getIntExtra("type", 1);
		if (app == null) {
			app = new MyApplication();
		}
		init();
	}
	// 初始化界面控件
	public void init()
	{
		unlogin_but=(Button) findViewById(R.id.unlogin_but);
		unlogin_but.setOnClickListener(this);//登出按钮
		email=(TextView) findViewById(R.id.email);
		changePassword=(RelativeLayout) findViewById(R.id.changePassword);
		back=(ImageView) findViewById(R.id.back);
		// 获取本地存储的用户信息
		 userinfo=ISFirstUntil.isGetUserInfo(context);//用户信息：邮箱,token,是否会员,到期时间
		if(userinfo!=null)
		{
			// For a stored string "x,y,1,z", x is shown as the email and y is sent as the request
			// argument.
			String[] so=userinfo.split(",");
			email.setText(so[0]);
			// 启动异步请求方法
			GetViptask   task=new GetViptask();
			task.execute(so[1]);
		}
changePassword.setOnClickListener(this);
back.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.unlogin_but://清除用户信息
			// Replaces the stored user string with null before closing.
			ISFirstUntil.saveGetUseInfo(context,null);
			finish();
			break;
		case R.id.changePassword://跳转到修改密码界面
			Intent intent=new Intent(context, ChangePassword.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	// 联网获取用户时效信息
	class GetViptask extends AsyncTask<String, Void, Map<?,?>> {
		
		@Override
		protected Map<?,?> doInBackground(String... into) {
			// The single argument is the second field of the stored user string.
			return DateInfo.getDataFromSer(context, "profile", into[0], null, null, null);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<?,?> result) {
			if(result != null)
			{
				map = (Map<String, Object>) result;
				if(map.get("message").equals("ok"))
				{
					HashMap<String, Object> mp=(HashMap<String, Object>) map.get("data");
					// The field order must match the split in init, where index 0 is shown as the
					// email and index 1 is sent with the next request.
					userinfo=mp.get("email")+","+mp.get("token")+","+mp.get("is_vip")+","+mp.get("expired_at");
					ISFirstUntil.saveGetUseInfo(context,userinfo);//本地保存用户信息
				}
			}
			// Closed whether or not the request succeeded. onPreExecute always creates or reuses
			// the dialog first.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		/**
		 * 请求之前显示进度框
		 */
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused, and the isShowing check keeps a second show
			// from stacking on the first.
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(context);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			View view=LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
			progressDialog.setContentView(view); 
			super.onPreExecute();
		}

	}
	
	private ProgressDialog progressDialog;
	
	/** 应用 */
	MyApplication app;
	TextView email;

}
