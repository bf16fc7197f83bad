/*
 * Shows one legal document in a WebView. onCreate reads six HTML template pieces from assets, then
 * GetDeTailTask fetches the document by id, type and optional token, fills the templates'
 * placeholder tokens, loads the page and writes a copy to external storage. Each edit in the
 * search box calls the page's search script. startFunction, exposed to the page as wst, receives
 * the match count, and the previous/next buttons move now_number around total_number while calling
 * the page's highlight scripts. The love star toggles the document in the local faxing table, and
 * the shared count field tracks whether that row exists across getDataforDB, onTouch and
 * insertInfo.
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
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Acts as its own click and touch listener, so onClick and onTouch dispatch on view id; the
 * instance itself is also the object handed to page script.
 */
public class DetailInfoActivity extends Activity implements View.OnClickListener, View.OnTouchListener
{
	WebView webviews;
	ImageView back;
	ImageView kuozhan;
	ImageView love;
	ImageView fengxiang;
	ImageView items;
	Button backs;
	EditText serach_edit;
	
	// 上一个
	ImageView but_pers;
	ImageView but_next;
	// 搜索结果计数 如 1/100
	TextView ser_num;
	// 加载动画
	private ProgressDialog progressDialog;
	
	Context context;
	/**
	 * Template pieces filled in once the task returns; spaceinfo is reassigned with its tokens
	 * already replaced, so a second fill would find none left.
	 */
	String startinfo, titleinfo, descriptioninfo, contentinfo, spaceinfo, endinfo;
	int type_id;
	/**
	 * In practice 0 or 1: onTouch deletes only when it is 1 and insertInfo inserts only when it is
	 * 0.
	 */
	int count; // 用来判断数据库中是否有该条数据
	/**
	 * The data object of the last server reply, holding law_info and body.
	 */
	HashMap<String, Object> mapinfo;
	
	/**
	 * Full assembled page; share() also uses it as share text in its QQ branch.
	 */
	String info;
	/**
	 * Keyword passed in by the caller, pushed into the search box during page loading.
	 */
	String neststr;
	/**
	 * id, time, title and type come from the intent map, the following four from the server;
	 * insertInfo stores all of them.
	 */
	int id;
	String time;
	String title;
	String doc_id;
	String impl_date;
	String pub_dept;
	String body;
	String type = "";
	// 数据库
	DateBaseHelper dbh;
	SQLiteDatabase db;
	Cursor cursor;
	/**
	 * Used only by getDataforDB, which needs just the row count.
	 */
	String[] columns =
		{ "id", "time", "title", "doc_id", "impl_date", "pub_dept", "type", "body" };
	/**
	 * total_number is set by the page through startFunction; now_number is the 1-based index of
	 * the highlighted match.
	 */
	int total_number = 0;
	int now_number = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiangxixinxi);
		// Defaults to 1 when absent, which selects the first category label in onPostExecute.
		type_id = getIntent().getIntExtra("type_id", 1);
		neststr = getIntent().getStringExtra("info");
		// Read before the task starts because onPostExecute concatenates them; a missing asset
		// gives an empty piece instead of an exception.
		startinfo = GetStartData("Start.html");
		titleinfo = GetStartData("Title.html");
		descriptioninfo = GetStartData("Description.html");
		contentinfo = GetStartData("Content.html");
		spaceinfo = GetStartData("Space.html");
		endinfo = GetStartData("End.html");
		// Views must be bound first: getDataforDB below changes the love icon.
		init();
		
		
		ShareSDK.initSDK(this);
		// Must be set before getDataforDB, which builds its database helper from context.
		context = this;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> maps = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("map");
		
		id = (Integer) maps.get("id");
		time = "" + maps.get("pub_date");
		title = "" + maps.get("title");
		type = ""+maps.get("type_name");
		
		getDataforDB();
		
		if (maps != null)
		{
			// 判断用户是否登录
			String str = ISFirstUntil.isGetUserInfo(context);
			if (str != null)
			{
				String[] s = str.split(",");
				GetDeTailTask task = new GetDeTailTask();
				Log.e("=========token", s[1]);
				task.execute("" + maps.get("id"), "" + type_id, s[1]);
			} else
			{
				GetDeTailTask task = new GetDeTailTask();
				task.execute("" + maps.get("id"), "" + type_id, null);
			}
			
		}
		
		// The long-press menu gets items only when the hit target is an image, and both items just
		// log their choice.
		webviews.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				Log.e("====info", "webview 菜单事件");
				MenuItem.OnMenuItemClickListener handler =
						new MenuItem.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick(MenuItem item)
							{
								
								Log.e("====info", "webview 菜单事件1");
								switch (item.getItemId())
								{
								case 1:
									Log.i("you click", "分享");
									break;
								case 2:
									Log.i("you click", "下载");
									break;
								}
								return true;
							}
						};
				
				WebView.HitTestResult result =
						((WebView) view).getHitTestResult();
				Log.e("===webview result:", result.toString() + "  type:"
						+ result.getType() + "  ");
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE)
				{
					menu.setHeaderTitle(result.getExtra());
					
					Intent i = new Intent();
					MenuItem item =
							menu.add(0, 1, 0, "分享").setOnMenuItemClickListener(
									handler);
					item.setIntent(i);
					menu.add(0, 2, 0, "下载").setOnMenuItemClickListener(handler)
							.setIntent(i);
				}
			}
		});
		
		// Progress fires repeatedly while loading; each setText triggers afterTextChanged, so each
		// call re-runs the page search and resets now_number to 1.
		webviews.setWebChromeClient(new WebChromeClient()
		{
			
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (neststr != null && !"".equals(neststr))
				{
					Log.e("===WebChromeClient:", neststr);
					serach_edit.setText("" + neststr);
					serach_edit.requestFocus();
				}
			}
		});
	}
	
	public void getDataforDB()
	{
		// Opens the database only to count rows with this id; the cursor and database are closed
		// before the icon changes.
		dbh = new DateBaseHelper(context);
		db = dbh.getReadableDatabase();
		
		String[] s =
			{ "" + id };
		cursor = db.query("faxing", columns, "id=?", s, null, null, null);
		count = cursor.getCount();
		cursor.close();
		db.close();
		
		if (count > 0)
		{
			love.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.xingxingon));
		}
	}
	
	/**
	 * 由页面脚本通过 wst 接口回调，传入搜索结果总数
	 */
	@JavascriptInterface
	public void startFunction(final String str)
	{
		Log.e("===", serach_edit.getText() + str);
		Log.e("===", "to " + str);
		// Called from page script off the UI thread, hence runOnUiThread below; a non-numeric
		// string makes parseInt throw NumberFormatException.
		total_number = Integer.parseInt(str);
		Log.e("===", "to " + str);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Example: with now_number at 1 after a text change, "5" shows 1/5 and "0" shows
				// 0/0.
				if (total_number >= 1)
				{
					ser_num.setText(now_number + "/" + str);
				} else
				{
					ser_num.setText("0/" + str);
				}
			}
		});
		
	}
	
	/**
	 * 读取assets中的页面模板
	 * 
	 * @param urls
	 * assets中的文件名
	 */
	public String GetStartData(String urls)
	{
		// Sizes the buffer by available() and fills it with one read(), then decodes those bytes
		// as UTF-8.
		String infoStartString = "";
		try
		{
			// 使用InputStream直接写进来 对接的就是assets文件夹
			InputStream inputStream = getResources().getAssets().open(urls);
			
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			// 写入到byte中
			inputStream.read(buffer);
			// 文件字节码的时候是采用UTF-8
			infoStartString = EncodingUtils.getString(buffer, "UTF-8");
			// 关闭输入流
			inputStream.close();
			
		} catch (IOException e)
		{
			e.printStackTrace();
			// An empty piece drops out of the page and its replace calls find nothing.
			infoStartString = "";
		}
		return infoStartString;
	}
	
	/**
	 * 初始化组建
	 */
	public void init()
	{
		webviews = (WebView) findViewById(R.id.webviews);
		back = (ImageView) findViewById(R.id.back);
		kuozhan = (ImageView) findViewById(R.id.kuozhan);
		love = (ImageView) findViewById(R.id.love);
		fengxiang = (ImageView) findViewById(R.id.fengxiang);
		items = (ImageView) findViewById(R.id.items);
		serach_edit = (EditText) findViewById(R.id.serach_edit);
		but_pers = (ImageView) findViewById(R.id.but_pers);
		but_next = (ImageView) findViewById(R.id.but_next);
		ser_num = (TextView) findViewById(R.id.ser_num);
		
		// kuozhan, items and love fall to default in onClick; love is handled by onTouch instead.
		but_pers.setOnClickListener(this);
		but_next.setOnClickListener(this);
		back.setOnClickListener(this);
		kuozhan.setOnClickListener(this);
		love.setOnClickListener(this);
		love.setOnTouchListener(this);
		fengxiang.setOnClickListener(this);
		items.setOnClickListener(this);
		serach_edit.addTextChangedListener(new TextWatcher()
		{
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			public void afterTextChanged(Editable s)
			{
				// Any edit restarts the counter at the first match before the page reports a new
				// total.
				now_number = 1;
				Log.e("======", "change:" + s.length());
				// Empty text clears the highlights and the counter instead of searching for an
				// empty string.
				if (s.length() < 1)
				{
					webviews.loadUrl("javascript:removeAllHighlights()");
					ser_num.setText("");
				} else
				{
					// 转义引号和反斜杠，避免破坏脚本字符串
					String keyword = s.toString().replace("\\", "\\\\")
							.replace("'", "\\'");
					// Example: typing it's yields javascript:search('it\'s'); backslashes are
					// doubled first so the backslash added before the quote is not doubled again.
					StringBuffer sb = new StringBuffer();
					sb.append("javascript:search('").append(keyword).append("')");
					Log.e("=======sb", sb.toString());
					webviews.loadUrl(sb.toString());
					// Asks the page for the match count once the search call has been issued.
					webviews.loadUrl("javascript:numResults()");
				}
				
			}
		});
	}
	
	/**
	 * 将数据解析到html中
	 * 
	 * @param str
	 */
	public void addData(String str)
	{
		webviews.getSettings().setDefaultTextEncodingName("utf-8");
		webviews.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		// JavaScript must be on for the search and highlight loadUrl calls to run.
		webviews.getSettings().setJavaScriptEnabled(true);
		webviews.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
		// 加入接口: Android 4.2 and later let the page's script call only @JavascriptInterface
		// methods; earlier ones let it reach every method of the bridge, so it is left out there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			webviews.addJavascriptInterface(this, "wst");
		}
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backs: // 返回
			finish();
			break;
		case R.id.fengxiang: // 分享
			share();
			break;
		case R.id.back: // 返回
			finish();
			break;
		case R.id.but_pers: // 上一个
			InputMethodManager imm1 =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Wraps backwards, e.g. 1/5 becomes 5/5; with no results now_number becomes 0 and 0/0
			// is shown.
			if (now_number <= 1)
			{
				now_number = total_number;
			} else
			{
				now_number--;
			}
			
			ser_num.setText(now_number + "/" + total_number);
			webviews.loadUrl("javascript:highlightPrevious()");
			break;
		case R.id.but_next: // 下一个
			InputMethodManager imm2 =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// With no matches the counter stays at 0/0; otherwise it wraps forward, e.g. 5/5
			// becomes 1/5. highlightNext is called either way.
			if (total_number == 0)
			{
				
				ser_num.setText("0/" + total_number);
			} else
			{
				if (now_number < total_number)
				{
					
					now_number++;
				} else
				{
					now_number = 1;
				}
				ser_num.setText(now_number + "/" + total_number);
			}
			webviews.loadUrl("javascript:highlightNext()");
			break;
		default:
			break;
		}
		
	}
	
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		case R.id.love:	
			// Acts on press only; returning false leaves the event to the click listener, which
			// has no case for love.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				love.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.xingxingon));
				
				dbh = new DateBaseHelper(context);
				db = dbh.getWritableDatabase();
				
				// An existing row is deleted and the star emptied; otherwise the star is emptied
				// and a tag is requested, and the insert happens later in insertInfo.
				if (count == 1)
				{
					
					String sql = "DELETE from faxing where id=" + id;
					db.execSQL(sql);
					Toast.makeText(context, "数据取消收藏成功", Toast.LENGTH_SHORT)
							.show();
					count = 0;
					love.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.xingxing));
					db.close();
					
				} else
				{
					love.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.xingxing));
					db.close();
					Intent intent = new Intent(context, AddTagNameActivity.class);
					// Request code 101 is matched in onActivityResult.
					startActivityForResult(intent, 101);
				}
			}
			
			break;
		default:
			break;
		}
		
		return false;
	}
	
	public void share()
	{
		// The null checks guard getName(); with a null platform the else branch's title URL is
		// used and no platform is fixed.
		Platform platform = ShareSDK.getPlatform(context, "SinaWeibo");
		OnekeyShare oks = new OnekeyShare();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, "法信-法律图书馆");
		// 地址
		oks.setAddress(getString(R.string.app_name));
		// 分享文本
		oks.setText(title + "");
		oks.setTitle(getString(R.string.app_name));
		oks.setUrl("www.sample-host.example");
		
		// 评论
		oks.setComment("法信-法律图书馆");
		// 网站名称
		oks.setSite("www.sample-host.example");
		// 网站url
		oks.setSiteUrl("www.sample-host.example");
		// 场馆名称
		oks.setVenueName("法信-法律图书馆");
		// 场描述
		oks.setVenueDescription("法信-法律图书馆");
		oks.setSilent(false);
		// info is null until the task has rendered the page, in which case the text becomes the
		// string "null".
		if (platform != null && "QQ".equals(platform.getName()))
		{
			oks.setTitleUrl("www.sample-host.example");
			oks.setText(info + "");
		} else
		{
			oks.setTitleUrl("法信-法律图书馆，您的法律数据库，下载地址www.sample-host.example");
		}
		if (platform != null)
		{
			oks.setPlatform(platform.getName());
		}
		
		oks.show(getApplicationContext());
	}
	
	/**
	 * 从后台加载数据
	 * 
	 */
	class GetDeTailTask extends AsyncTask<String, Void, Map<?, ?>>
	{
		
		/**
		 * params are the document id, type_id and the token, which may be null.
		 */
		@Override
		protected Map<?, ?> doInBackground(String... params)
		{
			// 文件名、id、类型和token
			return DateInfo.getDataFromSer(DetailInfoActivity.this,
					"body.json", params[0], params[1], params[2], null);
		}
		
		@Override
		protected void onPostExecute(Map<?, ?> result)
		{
			if (result != null)
			{
				// Braces or brackets are cut from the data's string form to test emptiness, e.g.
				// "{}" becomes "" and rendering is skipped.
				String str = result.get("data") + "";
				str = str.substring(1, str.length() - 1);
				
				// 判断是否错误
				String ss = result.get("code") + "";
				if (ss != null)
				{
					// Code 1006 clears the stored user info, so later loads send no token;
					// rendering below still runs if data is present.
					if ("1006".equals(ss))
					{
						ISFirstUntil.saveGetUseInfo(context, null);
						Toast.makeText(context, "你的账户已在其他地方登陆，请重新登陆",
								Toast.LENGTH_SHORT).show();
					}
				}
				
				if ((result.get("data")) != null && !"".equals(str))
				{
					// law_info supplies doc_id, impl_date and pub_dept, while body comes from data
					// itself.
					mapinfo = (HashMap<String, Object>) result.get("data");
					if (mapinfo != null)
					{
						// 获得详细信息
						HashMap<String, Object> map = (HashMap<String, Object>) mapinfo.get("law_info");
						
						doc_id = "" + map.get("doc_id");
						impl_date = "" + map.get("impl_date");
						pub_dept = "" + map.get("pub_dept");
						body = "" + mapinfo.get("body");
						
						// type_id 1, 2, 4 and 5 each get a label; any other value, such as 3,
						// leaves it empty.
						String stype = "";
						if (type_id == 1)
						{
							stype = "法律法规";
						} else if(type_id==2)
						{
							stype = "司法解释";
						}else if(type_id==4)
						{
							stype = "部门规章";
						}else if(type_id==5)
						{
							stype = "地方法规";
						}
						
						// Server fields are HTML-escaped before insertion; the body below goes in
						// unescaped, so it renders as HTML.
						spaceinfo = spaceinfo.replace("KK***TD0**KK",
								"【发行单位】" + TextUtils.htmlEncode(pub_dept));
						spaceinfo = spaceinfo.replace("KK***TD1**KK",
								"【发行文号】" + TextUtils.htmlEncode(doc_id));
						spaceinfo = spaceinfo.replace("KK***TD2**KK",
								"【发布日期】" + TextUtils.htmlEncode(impl_date));
						spaceinfo = spaceinfo.replace("KK***TD3**KK",
								"【所属类别】" + stype);
						
						// Page order: start, escaped title, description with its token emptied,
						// metadata block, content, end.
						info =
								startinfo
										+ titleinfo.replace("KK***TITLE***KK",
												TextUtils.htmlEncode(title))
										+ descriptioninfo.replace(
												"KK***DESCRIPTION***KK", "")
										+ spaceinfo
										+ contentinfo.replace(
												"KK***CONTENT***KK", body)
										+ endinfo;
						addData(info);
						// Runs on the UI thread, replacing faxin.html at the external storage root
						// each time; errors are only logged.
						Save(info);
					}
				}
			}
			// Dismissed whether or not a result arrived; onPreExecute created it, so it is
			// non-null here.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		
		public void Save(String str)
		{
			// Deleting first means each document replaces the last; getBytes() uses the default
			// charset, UTF-8 on Android.
			File file = new File(""+Environment.getExternalStorageDirectory().getPath()+"/"+"faxin.html");
			// 如果文件存在
			if(file.exists()){
				file.delete();
			}
			
			try
			{
				file.createNewFile();
				FileOutputStream outputStream;
				
				try
				{
					outputStream = new FileOutputStream(file);
					
					outputStream.write(str.getBytes());
				outputStream.close();
					
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			// One dialog is reused across tasks; setContentView comes after show() to put
			// R.layout.progressdialog in place of the default content.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(
						DetailInfoActivity.this);
				
			}
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			View view =
					LayoutInflater.from(DetailInfoActivity.this).inflate(
							R.layout.progressdialog, null);
			// 设置布局
			progressDialog.setContentView(view);
			super.onPreExecute();
		}
	}
	
	@Override
	protected void onResume()
	{
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// The tag screen returns RESULT_OK with the chosen tag id, -1 if absent; on cancel nothing
		// is stored and the star stays empty from onTouch.
		case 101:
			if (resultCode == RESULT_OK)
			{
				int id = data.getIntExtra("id", -1);
				insertInfo(id);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 将数据加入收藏
	 * 
	 * @param id
	 * 收藏标签的id
	 */
	public void insertInfo(int id)
	{
		// dbh was created by getDataforDB in onCreate and again in onTouch, so it is non-null
		// here.
		db = dbh.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		sb.append(
				"insert into faxing (id,time,title,doc_id,impl_date,pub_dept,type,loveid,systime,body)")
				.append("VALUES").append("(?,?,?,?,?,?,?,?,?,?)");
		// Values are bound as arguments; this.id is the document, the parameter id becomes loveid
		// as a string, and systime is now formatted to the minute.
		Object[] args =
			{ this.id, time, title, doc_id, impl_date, pub_dept, type,
					String.valueOf(id),
					TimeUtil.getFormatedTime("yyyy-MM-dd HH:mm", new Date().getTime()),
					body };
		
		try
		{
			// Inserts only if not already a favourite; any exception is reported with the
			// already-favourited message, and the database is closed in every case.
			if (count == 0)
			{
				
				Log.e("===sql:", sb.toString());
				db.execSQL(sb.toString(), args);
				Toast.makeText(context, "数据收藏成功", Toast.LENGTH_SHORT).show();
				count = 1;
				love.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.xingxingon));
			}
		} catch (Exception e)
		{
			Toast.makeText(context, "该条数据已被收藏", Toast.LENGTH_SHORT).show();
		}finally{
			db.close();
		}
	}
}
