/*
 * Shows one case's full text in a WebView and lets the user search within it, step through the
 * matches, save the case as a favorite in a local SQLite table, and share it. onCreate reads the
 * case fields from the Intent "map" extra and checks the local table, which sets the star icon. It
 * then runs GetDeTailTask with the id and the second comma-separated field of the stored user info
 * to fetch the body. The body and the escaped title are put into the case.html asset template,
 * which is loaded into the WebView. The WebView gets this activity as the "wst" bridge, so the
 * page's script can report the match count through startFunction. count (0 or 1) records whether
 * the case is saved; it decides whether a star tap deletes the row or opens AddTagNameActivity,
 * whose result leads to insertInfo.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.AddTagNameActivity;
import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.until.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 描述：判例详细信息
 */
public class PanLiDetailInfoActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
   WebView webviews ;//显示正文信息
   EditText serach_edit;
   ImageView back;//返回
   ImageView kuozhan;
   ImageView fengxiang;//分享
   ImageView love;//喜欢
   ImageView items;
   ImageView but_next;
   ImageView but_pers;
   TextView ser_num;
   String title;//标题
   String time;//时间
   Context context;
   String body;
   HashMap<String, Object> mapinfo;
   /**
    * Holds the template HTML from the asset; the #{title} and #{content} placeholders are replaced
    * once the body arrives.
    */
   String startinfo;
   /**
    * Search term passed by the caller as the "info" extra; if it is non-empty, it is searched as
    * soon as the page is loaded.
    */
   String neststr;
   String type="";
   int id;//id
   int type_id;
   SQLiteDatabase db;// 数据库
	Cursor cursor;
	DateBaseHelper dbh ;
	/**
	 * Number of rows with this id in the faxing table: 0 means not saved. It is set to 1 after an
	 * insert and to 0 after a delete.
	 */
	int count;
    String doc_id;TextView doc_id_t;
    String impl_date;TextView impl_date_t;
    String pub_dept;TextView pub_dept_t;
    private ProgressDialog progressDialog;
    
	/**
	 * total_number is set by the page's script through startFunction; now_number is the 1-based
	 * match shown in ser_num as "now/total".
	 */
	int total_number=0;
	int now_number=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiangxixinxi);
		type_id = getIntent().getIntExtra("type_id", 1);
		// The template is read once here; it stays an empty string if the asset cannot be read.
		startinfo = GetStartData("case.html");
		context = this;
		init();
		HashMap<String,Object> maps= (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		neststr= getIntent().getStringExtra("info");
		id= (Integer) maps.get("id");
		time=maps.get("pub_date")+"";
		title=maps.get("title")+"";
		type=maps.get("type_name")+"";
		// Must run after init and after id is set, because it queries by id and changes the love
		// view's icon.
		getDataforDB();
		Log.i("====id", maps.get("id")+"");
		if(maps!=null){
			String str=ISFirstUntil.isGetUserInfo(context);
			if(str!=null){
				String[] s=str.split(",");
				GetDeTailTask tasks = new GetDeTailTask();
				// The task gets the case id as a string and the second field of the
				// comma-separated stored user info.
				tasks.execute(maps.get("id")+"",s[1]);
			}else{
				Toast.makeText(context, "你还未登陆",Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	/***
	 * 获取本地数据库中的数据...
	 */
	String[] columns = new String[] { "id", "time", "title", "doc_id",
			"impl_date", "pub_dept", "body"};
	/**
	 * Only the row count for this id is used; the selected columns are never read before the
	 * cursor is closed.
	 */
	public void getDataforDB() {
		dbh = new DateBaseHelper(context);// 创建.
		db = dbh.getReadableDatabase();
		String[] s = { id + "" };
		cursor = db.query("faxing", columns, "id=?", s, null, null, null);
		count = cursor.getCount();
		cursor.close();
		db.close();
		// A saved case shows the filled star; otherwise the icon from the layout is left as it is.
		if(count>0){
			love.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xingxingon));
		}
	}
	 public String GetStartData(String name) {
	        String Result = "";
	        try {
	            InputStream in = getResources().getAssets().open(name);
	            // The buffer is sized from available() and filled by a single read, then decoded
	            // as UTF-8.
	            int length = in.available();
	            byte[] buffer = new byte[length];
	            in.read(buffer);
	            in.close();
	            Result = EncodingUtils.getString(buffer, "UTF-8");
	        } catch (IOException e) {
	            e.printStackTrace();
	            return "";
	        }
	        return Result;
	    }

	/**
	 * 转义字符串,使其可放入javascript的单引号字符串中
	 */
	private static String escapeJs(String text){
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again, e.g. a'b\c becomes a\'b\\c.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public void init(){
		 but_pers=(ImageView) findViewById(R.id.but_pers);
         but_next=(ImageView) findViewById(R.id.but_next);
         ser_num=(TextView) findViewById(R.id.ser_num);
         but_pers.setOnClickListener(this);
         but_next.setOnClickListener(this);
		
		serach_edit=(EditText) findViewById(R.id.serach_edit);
		webviews=(WebView) findViewById(R.id.webviews);
		back=(ImageView) findViewById(R.id.back);
		kuozhan=(ImageView) findViewById(R.id.kuozhan);
		love=(ImageView) findViewById(R.id.love);
		fengxiang=(ImageView) findViewById(R.id.fengxiang);
		items=(ImageView) findViewById(R.id.items);
		back.setOnClickListener(this);
		kuozhan.setOnClickListener(this);
		love.setOnClickListener(this);
		love.setOnTouchListener(this);
		fengxiang.setOnClickListener(this);
		items.setOnClickListener(this);
		serach_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit resets to the first match; empty text clears the highlights and the
				// counter.
				now_number=1;
				if(s.length()<1){
					webviews.loadUrl("javascript:removeAllHighlights()");
					ser_num.setText("");
					return;
				}
				Log.e("=====","resulru");
				StringBuffer sb=new StringBuffer();
				// numResults runs right after search so the page can report the new count;
				// startFunction is the method its script can reach through the wst bridge.
				sb.append("javascript:search('").append(escapeJs(s.toString()))
				.append("')");
				webviews.loadUrl(sb.toString());
				webviews.loadUrl("javascript:numResults()");
			}
		});
	}
	/**
	 * 填充webview中的数据....
	 */
	public void addData(String data){
		// These settings are applied before loading; JavaScript must be on for the javascript:
		// URLs used by search and navigation to run.
		webviews.getSettings().setDefaultTextEncodingName("utf-8"); 
		webviews.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webviews.getSettings().setJavaScriptEnabled(true);
		webviews.loadDataWithBaseURL(null, data,
							"text/html", "utf-8", null);
		
		// Android 4.2 and later let the page's script call only @JavascriptInterface methods; earlier
		// ones let it reach every method of the bridge, so the counter is left out there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webviews.addJavascriptInterface(PanLiDetailInfoActivity.this, "wst");
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backs:
			finish();
			break;
		case R.id.but_pers://上一个
			InputMethodManager imms = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imms.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			// Moving back wraps from the first match to the last; with 5 matches, 1/5 becomes 5/5.
			// The counter is updated before the page moves its highlight.
			if(now_number<=1){
    			now_number=total_number;
    		}else{
    			now_number--;
    		}
			ser_num.setText(now_number+"/"+total_number);
			webviews.loadUrl("javascript:highlightPrevious()");
			break;
		case R.id.but_next://下一个
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			// With no matches, the counter shows 0/0; otherwise moving forward wraps from the last
			// match to the first, so 5/5 becomes 1/5.
			if(total_number==0){
    			ser_num.setText("0"+"/"+total_number);
			}else{
    		if(now_number<total_number){
    			now_number++;
    		}else{
    			now_number=1;
    		}
			ser_num.setText(now_number+"/"+total_number);
			}
			webviews.loadUrl("javascript:highlightNext()");
			break;
		case R.id.back:
			finish();
	        break;
		case R.id.fengxiang:
			//分享
			share();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reached from the page's script off the UI thread, so the TextView update goes through
	 * runOnUiThread. For example, "3" with now_number 1 shows 1/3, and "0" shows 0/0.
	 */
	@JavascriptInterface
	public void startFunction(String str) {
		Log.e("===","to "+str);
		total_number=Integer.parseInt(str);
		Log.e("===","to "+total_number);
		runOnUiThread(new Runnable() {  
		    @Override 
		    public void run() {
		    	if(total_number>=1){
			    	ser_num.setText(now_number+"/"+str);
		    	}else{
			    	ser_num.setText("0"+"/"+str);
		    		
		    	}
		    } 
		});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.love:
			// Only ACTION_DOWN is handled, and onTouch returns false so the event still reaches
			// the view's other handling.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				love.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xingxingon));
				dbh = new DateBaseHelper(context);//创建.
				db = dbh.getWritableDatabase();
				// A saved case is deleted and reset to unsaved. Otherwise the tag picker is opened
				// with request code 101, and saving waits for its result in onActivityResult.
				if(count==1){
					String sql="DELETE from faxing where id="+id;
					db.execSQL(sql);
					Toast.makeText(context, "数据取消收藏成功", Toast.LENGTH_SHORT).show();
					count=0;
					love.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xingxing));
					db.close();
				}else{
					love.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xingxing));
					db.close();
					Intent intent=new Intent(context, AddTagNameActivity.class);
					startActivityForResult(intent, 101);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Builds a OnekeyShare panel with the app name as title and the case title as text. If the
	 * platform looked up by name exists, it is preselected.
	 */
	public void share() {
		 Platform plat = ShareSDK.getPlatform(context, "SinaWeibo");
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, "法信-法律图书馆");
		// address是接收短信的地址
		oks.setAddress(getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("法信-法律图书馆，您的法律数据库，下载地址www.lawapp.example");
		// text是分享文本
		oks.setText(title+"");
		// comment是我对这条分享的评论
		oks.setComment("法信-法律图书馆");
		// site是分享此内容的网站名称
		oks.setSite(" www.lawapp.example");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(" www.lawapp.example");
		// venueName是分享社区名称
		oks.setVenueName("法信-法律图书馆");
		// venueDescription是分享社区描述
		oks.setVenueDescription("法信-法律图书馆");

		oks.setSilent(false);//true是直接分享
		if (plat != null) {
			oks.setPlatform(plat.getName());
		}
		
		// 启动分享GUI
		oks.show(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		// 友盟
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		// 友盟
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 101 comes from the star tap. The returned "id" (default -1) is the tag
			// stored as loveid; this local id shadows the field, while insertInfo still uses the
			// case id field for the row.
			case 101://喜欢的id
				if(resultCode==RESULT_OK){
					int id=data.getIntExtra("id", -1);
			        insertInfo(id);
				}
				break;

			default:
				break;
		}
		
	}
	/**
	 * Reuses dbh created by getDataforDB or onTouch, and inserts only when count is 0. Any
	 * exception during the insert shows the already-saved toast, and the database is closed in
	 * finally either way.
	 */
	public void insertInfo(int number){
		db = dbh.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append("insert into faxing (id,time,title,doc_id,impl_date,pub_dept,type,loveid,systime,body)")
				.append("VALUES").append("(?,?,?,?,?,?,?,?,?,?)");
		// Values follow the ten listed columns in order: number goes into loveid, systime is the
		// current time as "yyyy-MM-dd HH:mm", and body becomes "null" if it was never fetched.
		Object[] args = { id, String.valueOf(time), String.valueOf(title),
				doc_id, impl_date,
				pub_dept, String.valueOf(type),
				String.valueOf(number), TimeUtil.getFormatedTime("yyyy-MM-dd HH:mm", new Date().getTime()),
				String.valueOf(body) };
		try {
			if(count==0){
				Log.e("===sql:",sb.toString());
				db.execSQL(sb.toString(), args);// 执行sql语句
				Toast.makeText(context, "数据收藏成功", Toast.LENGTH_SHORT).show();
				count=1;
				love.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xingxingon));
				}
		  } catch (Exception e) {
			  Toast.makeText(context, "该条数据已被收藏", Toast.LENGTH_SHORT).show();
		      } finally {
					db.close();
				}
	}
	/**
	 * 描述：获取详情的acynctask
	 */
	class GetDeTailTask extends AsyncTask<String, Void, Map<?,?>> {
		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
		    // Runs off the UI thread, with the "casesbody" name, the case id and the user field.
		    return DateInfo.getDataFromSer(PanLiDetailInfoActivity.this, "casesbody", arg0[0], arg0[1], null, null);
		}
		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if(result!=null){
				// The data value is turned into text and its first and last characters are cut,
				// only to test for emptiness; e.g. "{}" becomes "", so an empty map is skipped.
				String str=result.get("data")+"";
				str=str.substring(1, str.length()-1);
				String ss=result.get("code")+"";
				// A "1006" code clears the saved user info and asks the user to log in again, but
				// processing of the result continues.
				if(ss!=null&&"1006".equals(ss)){
					ISFirstUntil.saveGetUseInfo(context, null);
					Toast.makeText(context, "你的账户已在其他地方登陆，请重新登陆", Toast.LENGTH_SHORT).show();
				}
				if(result.get("data")!=null&&!"".equals(str)){
					mapinfo=(HashMap<String, Object>) result.get("data");
					if(mapinfo!=null){

		   			     body=mapinfo.get("body")+"";
			             // The title is HTML-encoded before it is substituted, while the body goes
			             // in as returned, so its markup renders.
			             startinfo = startinfo.replace("#{title}", TextUtils.htmlEncode(title));
			             startinfo = startinfo.replace("#{content}", body);
			             addData(startinfo);
			             // Setting the box text also fires the TextWatcher's search; the explicit
			             // search here runs as well.
			             if(neststr!=null&&!"".equals(neststr)){
				             serach_edit.setText(neststr+"");
				             serach_edit.requestFocus();
			            	 StringBuffer sb=new StringBuffer();
								sb.append("javascript:search('").append(escapeJs(neststr))
										.append("')");
								webviews.loadUrl(sb.toString());
								webviews.loadUrl("javascript:numResults()");
			             }
					}
				}
			}
			// The dialog is dismissed whether or not a result came back.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// One dialog is reused across runs, and its custom content view is set after show.
			if(progressDialog==null){
			    progressDialog = new ProgressDialog(PanLiDetailInfoActivity.this);
			}
		    if(progressDialog.isShowing()){
			    progressDialog.dismiss();
		    }
		    progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			View views = LayoutInflater.from(PanLiDetailInfoActivity.this).inflate(R.layout.progressdialog, null); 
			progressDialog.setContentView(views);
			super.onPreExecute();
		}
		
	}

}
