/*
 * Shows one legal document in a web view with in-page search, a favourite star and sharing.
 * onCreate reads six HTML fragments from assets, binds the views, checks the local "faxing" table
 * for this id, then starts GetDeTailTask with the id, type_id and an optional token. When the task
 * returns, the fragments are filled and joined into one page. The page is loaded, searched for the
 * "info" extra if one was given, and written to external storage. The page's script reports match
 * totals through startFunction, and count records whether the document is already a favourite.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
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
import com.bratetor.mei.webview.BTWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.londatiga.android.QuickAction;

import org.apache.http.util.EncodingUtils;

/**
 * 详细信息
 */
public class ChangeDetailInfoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	ImageView back, but_next, but_pers;
	ImageView kuozhan, love, fengxiang, items;
	BTWebView webviews;
	TextView ser_num;
	EditText serach_edit;
	Button backs;
	Context context;
	/**
	 * HTML fragments read from assets in onCreate; info later holds the whole page assembled from
	 * them.
	 */
	String startinfo, contentinfo, descriptioninfo, titleinfo,
			endinfo, info, spaceinfo;

	/**
	 * The "data" map of the server response, kept after GetDeTailTask finishes.
	 */
	HashMap<String, Object> mapinfo;
	/**
	 * Metadata taken from the "map" extra and from the server reply, reused when the row is stored
	 * in insertInfo.
	 */
	int id;
	String time, title, doc_id;
	String impl_date;
	String pub_dept;
	String body;
	int type_id;

	private ProgressDialog progressDialog;

	String neststr;

	/**
	 * Columns for the favourite lookup; getDataforDB uses only the row count, not the values.
	 */
	String columns[] = { "id", "time", "title", "doc_id", "impl_date",
			"pub_dept", "type", "body" };
	SQLiteDatabase db;
	DateBaseHelper dbh;
	Cursor cursor;

	/** 搜索数 的总数目 */
	int count, total_number = 0;
	/** 当前的记录 */
	int now_number = 1;

	/** 标识是否处于长按选择文本 */
	private static boolean mIsSelectingText;

	/**
	 * Filled from "type_name" in the extra map and stored as the type column of a favourite row.
	 */
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_xiangxixinxi);

		// A missing extra gives 1, which onPostExecute labels as the first category.
		type_id = getIntent().getIntExtra("type_id", 1);

		// Optional search term, applied once the page has been loaded.
		neststr = getIntent().getStringExtra("info");

		// Each fragment is read whole; an unreadable asset leaves an empty string, so placeholders
		// in it are simply absent.
		startinfo = GetStartData("Start.html");
		titleinfo = GetStartData("Title.html");
		descriptioninfo = GetStartData("Description.html");
		contentinfo = GetStartData("Content.html");
		spaceinfo = GetStartData("Space.html");
		endinfo = GetStartData("End.html");

		// init must run before getDataforDB, which sets the image on love.
		init();
		ShareSDK.initSDK(this);
		context = this;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> maps = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("map");

		// The "id" entry must be an Integer, or this cast throws.
		id = (Integer) maps.get("id");
		time = "" + maps.get("pub_date");
		title = "" + maps.get("title");
		type =  "" + maps.get("type_name");
		getDataforDB();
		if (maps != null) {
			// The stored user info is split on commas and its second part is sent as the token;
			// with none stored, a null token is passed.
			String str = ISFirstUntil.isGetUserInfo(context);
			if (str != null) {
				String[] s = str.split(",");
				GetDeTailTask task = new GetDeTailTask();
				Log.e("=========token", s[1]);
				// The argument order id, type_id, token matches params[0], params[1], params[2] in
				// doInBackground.
				task.execute(maps.get("id") + "", type_id + "", s[1]);
			} else {
				GetDeTailTask task = new GetDeTailTask();
				task.execute(maps.get("id") + "", type_id + "", null);
			}
		}
	}

	// 数据库
	public void getDataforDB() {
		// count becomes the number of favourite rows with this id; onTouch tests it against 1 and
		// insertInfo against 0.
		dbh = new DateBaseHelper(context);
		db = dbh.getReadableDatabase();
		String whereclause = "id=?";
		String[] whereArgs = { id + "" };
		cursor = db.query("faxing", columns, whereclause, whereArgs, null,
				null, null);
		count = cursor.getCount();
		cursor.close();
		db.close();
		if (count > 0) {
			love.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.xingxingon));
		}

	}

	/**
	 * Called by page script through the "wst" bridge on a background thread, so the label update
	 * is posted to the UI thread; str must parse as an integer. Example: "3" with now_number 1
	 * shows "1/3", and "0" shows "0/0".
	 */
	@JavascriptInterface
	public void startFunction(final String str) {
		Log.e("===", serach_edit.getText() + str);
		Log.e("===", "to " + str);
		total_number = Integer.parseInt(str);
		Log.e("===", "to " + str);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (total_number >= 1) {

					ser_num.setText(now_number + "/" + str);

				} else {
					ser_num.setText("0" + "/" + str);
				}
			}
		});

	}

	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8; on IOException
	 * it returns "".
	 */
	public String GetStartData(String nestr) {
		String Result = "";
		try {
			// 读取Assets目录下的文件
			InputStream in = getResources().getAssets().open(nestr);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);

			// 后面 这个参数 "utf8", 是设置 utf8格式 读出来, 可以避免乱码 问题
			Result = EncodingUtils.getString(buffer, "UTF-8");

			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return Result;
	}

	public void init() {
		webviews = (BTWebView) findViewById(R.id.webviews);
		back = (ImageView) findViewById(R.id.back);

		kuozhan = (ImageView) findViewById(R.id.kuozhan);
		love = (ImageView) findViewById(R.id.love);
		fengxiang = (ImageView) findViewById(R.id.fengxiang);
		items = (ImageView) findViewById(R.id.items);

		serach_edit = (EditText) findViewById(R.id.serach_edit);

		but_pers = (ImageView) findViewById(R.id.but_pers);
		but_next = (ImageView) findViewById(R.id.but_next);
		ser_num = (TextView) findViewById(R.id.ser_num);

		but_pers.setOnClickListener(this);
		but_next.setOnClickListener(this);

		back.setOnClickListener(this);

		kuozhan.setOnClickListener(this);
		love.setOnClickListener(this);
		love.setOnTouchListener(this);
		fengxiang.setOnClickListener(this);
		items.setOnClickListener(this);

		serach_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit restarts navigation at the first match; the total is set only when
				// the page calls startFunction.
				now_number = 1;
				Log.e("======", "change:" + s.length());
				if (s.length() < 1) {
					// An empty box clears highlights and the counter instead of searching for "".
					webviews.loadUrl("javascript:removeAllHighlights()");
					ser_num.setText("");
				} else {
					StringBuffer sb = new StringBuffer();
					// The term is escaped so it cannot close the quoted literal inside
					// search('...').
					sb.append("javascript:search('").append(toJsString(s)).append("')");
					Log.e("=======sb", sb.toString());
					webviews.loadUrl(sb.toString());
					webviews.loadUrl("javascript:numResults()");
				}
			}
		});
		// 设置长按侦听
		webviews.setListener(new BTWebView.ActionListener() {

			@Override
			public void onMenuDismiss() {

			}

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Action 1 copies the selected text into the search box, which fires the watcher
				// above and runs a search for it.
				if (actionId == 1) {
					serach_edit.setText(BTWebView.selectedText);
					Log.i("ss", "Hit Button 1");
				} else if (actionId == 2) {
					Log.i("ss", "Hit Button 2");
				} else if (actionId == 3) {
					Log.i("ss", "Hit Button 3");
				}
				// 重置长按状态
				BTWebView.mContextMenuVisible = false;
			}
		});
	}

	// 将文本转为 JavaScript 字符串字面量内容
	private static String toJsString(CharSequence s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	// webview添加字符串
	public void addData(String info) {
		webviews.getSettings().setDefaultTextEncodingName("utf-8");
		webviews.setDataInfos(info);
		// Android 4.2 and later let the page's script call only @JavascriptInterface methods; earlier
		// ones let it reach every method of the bridge, so it is left out there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Registers this activity as "wst", the name through which the page reaches
			// startFunction.
			webviews.addJavascriptInterface(this, "wst");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backs:
			finish();
			break;
		case R.id.back:
			webviews.onDismiss();
			finish();
			break;
		case R.id.but_pers:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// Wraps backwards: with a total of 3, position 1 goes to 3. With a total of 0 the
			// label becomes "0/0".
			if (now_number <= 1) {
				now_number = total_number;
			} else {
				now_number--;
			}
			ser_num.setText(now_number + "/" + total_number);
			webviews.loadUrl("javascript:highlightPrevious()");

			break;
		case R.id.but_next:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// With no matches the label stays "0/0", yet highlightNext is still sent to the page.
			if (total_number == 0) {
				ser_num.setText("0" + "/" + total_number);

			} else {
				// Wraps forwards: with a total of 3, position 3 goes back to 1.
				if (now_number < total_number) {
					now_number++;
				} else {
					now_number = 1;
				}
				ser_num.setText(now_number + "/" + total_number);
			}
			webviews.loadUrl("javascript:highlightNext()");

			break;
		case R.id.fengxiang:
			share();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.love:
			// Acts on press, not release. A saved document (count 1) is deleted at once. Otherwise
			// the star is turned off again and a tag is asked for first, and the insert happens in
			// onActivityResult with request code 101.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				love.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.xingxingon));
				// This helper is also the one insertInfo later opens for writing.
				dbh = new DateBaseHelper(context);
				db = dbh.getWritableDatabase();
				if (count == 1) {
					String delsql = "DELETE from faxing where id=" + id;
					db.execSQL(delsql);
					Toast.makeText(context, "数据取消收藏成功", Toast.LENGTH_SHORT)
							.show();
					count = 0;
					love.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.xingxing));
					db.close();
				} else {
					love.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.xingxing));
					db.close();
					Intent intent = new Intent(context,
							AddTagNameActivity.class);
					startActivityForResult(intent, 101);

				}
			}
			break;

		default:
			break;
		}

		// Returning false lets the click listener run too; onClick has no branch for love.
		return false;
	}

	// 分享
	public void share() {

		// The share target is fixed to one platform; only a QQ platform gets the full page as its
		// text.
		Platform platform = ShareSDK.getPlatform(context, "SinaWeibo");

		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, "法信-法律图书馆");
		oks.setAddress(getString(R.string.app_name));
		oks.setText("" + title);
		oks.setTitle(getString(R.string.app_name));

		oks.setUrl("www.lawapp.example");
		oks.setComment("法信-法律图书馆");
		oks.setSite("www.lawapp.example");
		oks.setSiteUrl("www.lawapp.example");

		oks.setVenueName("法信-法律图书馆");
		oks.setVenueDescription("法信-法律图书馆");
		oks.setSilent(false);
		if (platform != null && "QQ".equals(platform.getName())) {
			oks.setTitleUrl("www.lawapp.example");
			oks.setText("" + info);

		} else {
			oks.setTitleUrl("法信-法律图书馆，您的法律数据库，下载地址www.lawapp.example");

		}
		if (platform != null) {
			oks.setPlatform(platform.getName());
		}
		// 启动分享GUI
		oks.show(getApplicationContext());
	}

	// 友盟统计
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	// 退出功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the selection menu before finishing; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webviews.onDismiss();
			super.finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				// A missing "id" extra gives -1, which is still stored as the loveid.
				int loveid = data.getIntExtra("id", -1);
				insertInfo(loveid);
			}
			break;

		default:
			break;
		}

	}

	public void insertInfo(int number) {
		// Relies on dbh having been set by getDataforDB or onTouch before a tag result arrives.
		db = dbh.getWritableDatabase();
		StringBuffer sb = new StringBuffer();

		sb.append(
				"insert into faxing (id,time,title,doc_id,impl_date,pub_dept,type,loveid,systime,body)")
				.append("VALUES").append("(?,?,?,?,?,?,?,?,?,?)");
		// 参数绑定，避免标题或正文中的引号破坏语句
		Object[] bindArgs = { id, String.valueOf(time),
				String.valueOf(title), String.valueOf(doc_id),
				String.valueOf(impl_date), String.valueOf(pub_dept),
				String.valueOf(type), String.valueOf(number),
				TimeUtil.getFormatedTime("yyyy-MM-dd HH:mm", new Date()
						.getTime()), String.valueOf(body) };
		try {
			// Inserts only when no favourite exists; any failure is reported as already saved, and
			// the database is closed either way.
			if (count == 0) {
				Log.e("===sql:", sb.toString());
				db.execSQL(sb.toString(), bindArgs);
				Toast.makeText(context, "数据收藏成功", Toast.LENGTH_SHORT).show();
				count = 1;
				love.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.xingxingon));
			}
		} catch (Exception e) {
			Toast.makeText(context, "该条数据已被收藏", Toast.LENGTH_SHORT).show();
		} finally {
			db.close();
		}

	}

	/**
	 * onPreExecute shows the dialog, doInBackground fetches "body.json" from the server, and
	 * onPostExecute builds the page and dismisses the dialog.
	 */
	class GetDeTailTask extends AsyncTask<String, Void, Map<?, ?>> {

		@Override
		protected Map<?, ?> doInBackground(String... params) {

			return DateInfo.getDataFromSer(ChangeDetailInfoActivity.this,
					"body.json", params[0], params[1], params[2], null);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if (result != null) {
				String str = "" + result.get("data");
				// Strips the outer brackets of the data's string form to test for emptiness, e.g.
				// an empty map "{}" becomes "" and no page is built.
				str = str.substring(1, str.length() - 1);
				String ss = "" + result.get("code");
				// Code "1006" clears the saved user info; the page is still built if data came
				// back.
				if (ss != null && "1006".equals(ss)) {
					ISFirstUntil.saveGetUseInfo(context, null);
					Toast.makeText(context, "你的账户已在其他地方登陆，请重新登陆", Toast.LENGTH_SHORT).show();
				}
				if (result.get("data") != null && !"".equals(str)) {
					mapinfo = (HashMap<String, Object>) result.get("data");
					if (mapinfo != null) {
						HashMap<String, Object> maps = (HashMap<String, Object>) mapinfo
								.get("law_info");
						doc_id = "" + maps.get("doc_id");
						impl_date = "" + maps.get("impl_date");
						pub_dept = "" + maps.get("pub_dept");
						body = "" + mapinfo.get("body");
						String stype = "";
						// type_id 3 and any other value leave the category label empty.
						if(type_id==1){
							stype = "法律法规";
						}else if(type_id==2){
							stype = "司法解释";
						}else if(type_id==4){
							stype = "部门规章";
						}else if(type_id==5){
							stype = "地方法规";
						}
						// Metadata and title are HTML-escaped, while body goes in as markup.
						// spaceinfo is overwritten in place, so a second pass would find no
						// placeholders.
						spaceinfo = spaceinfo.replace("KK***TD0**KK", "【发行单位】" + TextUtils.htmlEncode(pub_dept));
						spaceinfo = spaceinfo.replace("KK***TD1**KK", "【发行文号】" + TextUtils.htmlEncode(doc_id));
						spaceinfo = spaceinfo.replace("KK***TD2**KK", "【发布日期】" + TextUtils.htmlEncode(impl_date));
						spaceinfo = spaceinfo.replace("KK***TD3**KK", "【所属类别】" + stype);

						info = new StringBuilder()
								.append(startinfo)
								.append(titleinfo.replace(
										"KK***TITLE***KK", TextUtils.htmlEncode(title)))
								.append(descriptioninfo
									.replace("KK***DESCRIPTION***KK", ""))
								.append(spaceinfo)
								.append(contentinfo.replace(
										"KK***CONTENT***KK", body))
								.append(endinfo).toString();

						addData(info);
						if (neststr != null && !"".equals(neststr)) {
							Log.e("===neststr2", neststr);
							// setText already fires the watcher's search; the loads below issue
							// the same search again.
							serach_edit.setText("" + neststr);
							serach_edit.requestFocus();
							StringBuffer sb = new StringBuffer();
							sb.append("javascript:search('").append(toJsString(neststr))
									.append("')");
							Log.e("=======sb", sb.toString());
							webviews.loadUrl(sb.toString());
							webviews.loadUrl("javascript:numResults()");
						}
						// Writes the assembled page to faxin.html at the root of external storage.
						Save(info);
					}
				}
			}
			// The dialog is dismissed whether or not a result arrived.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		public void Save(String info) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/" + "faxin.html");
			// Any earlier copy is deleted so the file holds only this page; errors are only
			// printed.
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// getBytes uses the platform default charset, not the UTF-8 used when reading
					// the assets.
					fos.write(info.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// One dialog is reused across runs; the custom layout is set after show and replaces
			// the default content.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(
						ChangeDetailInfoActivity.this);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			View view = LayoutInflater.from(
					ChangeDetailInfoActivity.this).inflate(
					R.layout.progressdialog, null);
			progressDialog.setContentView(view);

			super.onPreExecute();
		}
	}
}
