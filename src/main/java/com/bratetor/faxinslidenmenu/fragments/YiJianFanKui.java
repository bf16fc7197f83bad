/*
 * Collects feedback text of up to 240 characters plus a contact entry, then sends them with the
 * device id and software version on a background thread via DateInfo.getDataFromYiJianFankui. The
 * thread reports through handler. On success it shows a toast and closes the activity. On failure
 * it shows a toast and keeps the screen open with the text for another try. The back control hides
 * the keyboard and closes.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.mei.db.DateInfo;

/**
 * 意见反馈
 */
public class YiJianFanKui extends Activity implements View.OnClickListener {

	ImageView back;
	Context context;
	TextView submit;
	/**
	 * Receives message 1 from the submit thread when the request returned a non-null result, and
	 * message 2 when it failed.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This handler was created on the main thread, so the toasts and finish run there, not
			// on the sending thread.
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "反馈意见发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(context, "反馈意见发送失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		context=this;
		init();
	}
	EditText content;
	EditText edittel;//联系方式
	ImageView mian_title_img;
	public void init()
	{
		// LengthFilter(240) blocks typing past 240 characters, so the sent content is at most 240
		// characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(240) };// 限定输入框中字数
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		submit=(TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		content=(EditText) findViewById(R.id.content);
		content.setFilters(filters);
		edittel=(EditText) findViewById(R.id.edittel);
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
		{
			 // The keyboard is hidden before finish, so it does not stay open over the previous
			 // screen.
			 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		                                    InputMethodManager.HIDE_NOT_ALWAYS);
		        finish();
		        break;
		}
		case R.id.submit:
		{
	        // Only the content is required, and the contact field may be empty. The length is not
	        // trimmed, so content made only of spaces passes.
	        if(content.getText().toString().length()>0)
	        {
	        	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
				// Read on the UI thread and captured as final locals so the worker thread can use
				// them.
				final String  imeis = tm.getDeviceId(); 
				final String    vs= tm.getDeviceSoftwareVersion();
				/**
				 * http 网络请求
				 */
				  new Thread(
				  		new Runnable() {
							
							@Override
							public void run() {
								// Content and contact are read from the views inside the worker,
								// so text edited after the click but before this runs is what gets
								// sent.
								String result= DateInfo.getDataFromYiJianFankui(
										YiJianFanKui.this,
										"http://203.0.113.51/api/v1/feedbacks.json",
										content.getText().toString(),
										edittel.getText().toString(), 
										imeis,
										vs, null ,null);
								// 发送hander信息
								if(result != null){
									Message msg = new Message();
									msg.what = 1;
									msg.obj = result;
									handler.sendMessage(msg);
								}else{
									handler.sendEmptyMessage(2);
								}
							}
						}).start();
				 
	        }else{
	        	Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
	        	// Leaving here skips the keyboard hiding below, so the keyboard stays up for the
	        	// user to type content.
	        	break;
	        }
	        
	        // Runs right after the thread starts, so the keyboard is hidden before any reply
	        // arrives.
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	        
			break;
		}
			
		default:
			break;
		}
	}

}
