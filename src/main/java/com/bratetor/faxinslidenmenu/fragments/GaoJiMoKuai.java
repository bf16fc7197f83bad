/*
 * Activity for entering an activation code. It shows the stored expiry, sends the code with the
 * stored token through GetCodetask when the button is released, and on success saves the returned
 * account record. The record is a comma-separated string: email, token, is_vip, expired_at. init
 * reads field 3 and the button reads field 1. The link row opens a web page in the browser.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;

import java.util.HashMap;
import java.util.Map;

public class GaoJiMoKuai extends Activity implements OnClickListener{
	ImageView back;
	LinearLayout link_lineyou;
	Context context;
	String jihuoma;
	ImageButton jihuo;
	EditText y_edit;
	TextView y_time;
	Map<String, Object> map;
	/**
	 * Set to 1 when no activation request is in flight, 0 from sending until onPostExecute.
	 */
	int flag=1;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaojimokuai);
		context=this;
		init();
	}
	public void init(){
		back=(ImageView) findViewById(R.id.back);
	    back.setOnClickListener(this);
	    y_edit=(EditText) findViewById(R.id.y_edit);
	    y_time=(TextView) findViewById(R.id.y_time);
	    jihuo=(ImageButton) findViewById(R.id.jihuo);
	    link_lineyou=(LinearLayout) findViewById(R.id.link_lineyou);
	    link_lineyou.setOnClickListener(this);
	    String info=ISFirstUntil.isGetUserInfo(this);
		if(info!=null){
			String[] in=info.split(",");
			try {
				// Field 3 is expired_at in the order saved by GetCodetask; if that field is
				// missing, the exception is swallowed and the text is left unchanged.
				y_time.setText(""+in[3]);
			} catch (Exception e) {
			}
		}
		else{
			// No stored user record shows "已过期".
			y_time.setText("已过期");
		}
		// Every touch hides the keyboard and swaps the button image between pressed and released.
		// It returns false so the event is not consumed.
		jihuo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))  
                .hideSoftInputFromWindow(getCurrentFocus()  
                        .getWindowToken(),  
                        InputMethodManager.HIDE_NOT_ALWAYS);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						jihuo.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.y_button2));
					}
					else if(event.getAction() == MotionEvent.ACTION_UP) {
						jihuo.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.y_button1));
						
						String info=ISFirstUntil.isGetUserInfo(context);
						jihuoma=y_edit.getText().toString();
						// An empty code only shows a toast.
						if(!"".equals(jihuoma)){
							// A missing user record and a request already in flight both lead to
							// the login toast below.
							if(info!=null && flag==1){
								flag=0;
								String[] in=info.split(",");
								GetCodetask task=new GetCodetask();
								// Field 1 of the stored record is the token sent with the code.
								task.execute(jihuoma,in[1]);
							}
							else{
								Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
							}
						}
						else{
							Toast.makeText(context, "请先输入验证码", Toast.LENGTH_SHORT).show();
						}
					}
					return false;
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.link_lineyou:
			Intent intent = new Intent();
			// Hands the URL to whichever app handles ACTION_VIEW, normally a browser.
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://shop.example/");   
			intent.setData(content_url);  
			startActivity(intent);
			break;
		}
	}
	class GetCodetask extends AsyncTask<String, Void, Map<?, ?>> {
		@Override
		protected Map<?, ?> doInBackground(String... params) {
			Map<?, ?> map;	
			// Sends the "active" action with the code and token; the two remaining arguments are
			// null.
			map=DateInfo.getDataFromSer(context, "active", params[0], params[1], null, null);	
			return map;
		}			
		@Override
		protected void onPostExecute(Map<?, ?> result) {
			// Reset first so that another attempt is allowed after a failure or a null result.
			flag=1;
			if (result != null) {
				map=(Map<String, Object>) result;
				// A "message" of "ok" means activation succeeded.
				if(map.get("message").equals("ok")){
					HashMap<String, Object> mas=((HashMap<String, Object>)map.get("data"));
					// Rebuilt in the same comma order that init and the button handler split.
					String info=""+mas.get("email")+","+mas.get("token")+","+mas.get("is_vip")+","+mas.get("expired_at");
					ISFirstUntil.saveGetUseInfo(context, info);
					Toast.makeText(context, "激活成功", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(context, "激活失败", Toast.LENGTH_SHORT).show();
				}
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// A single dialog is reused across attempts.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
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
}
