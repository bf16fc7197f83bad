/*
 * Shows a stored legal document as HTML in a WebView, with in-page search and a button that
 * deletes the record from the local database. onCreate reads HTML template fragments from assets,
 * fills their placeholders from the map passed in the intent, and hands the finished page to
 * addData. addData turns on JavaScript and registers this activity as the "wst" script bridge.
 * Typing in the search box calls the page's search and numResults functions, and the page reports
 * the match count back through startFunction. The previous and next buttons then step now_number
 * through that count while moving the page's highlight.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.bratetor.mei.db.DateBaseHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class MyLoveToDetailInfoActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	WebView webviews;

	ImageView back, kuozhan, love, fengxiang, items;
	Button backs;
	Context context;

	SQLiteDatabase db;
	String info;
	private ProgressDialog progressDialog;

	String body,descriptioninfo,contentinfo,titleinfo,spaceinfo,endinfo,startinfo,title,caseinfo;
	String number, time;
	EditText serach_edit;
	/**
	 * total_number is the match count last reported by the page, and now_number is the 1-based
	 * position of the current highlight.
	 */
	int total_number = 0, now_number = 1;
	TextView text_num;
	ImageView but_pers, but_next;

	String pub_dept, doc_id, impl_date;
	HashMap<String, Object> maps, mapinfo;
	DateBaseHelper dbh;
	int type_id;

	int id;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mylovedetail);
		type_id = getIntent().getIntExtra("type_id", 1);
		// Each fragment is read whole from assets, and a missing file becomes an empty string. The
		// later replace calls still work on it, but that piece drops out of the page.
		startinfo = GetStartData("Start.html");
		titleinfo = GetStartData("Title.html");
		descriptioninfo = GetStartData("Description.html");
		contentinfo = GetStartData("Content.html");
		spaceinfo = GetStartData("Space.html");
		endinfo = GetStartData("End.html");
		caseinfo=GetStartData("case.html");
		init();
		context = this;

		// The intent's "map" extra carries the record; without it no page is built and the WebView
		// stays empty.
		maps = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		mapinfo = maps;
		if (maps != null) {
			// Appending "" turns a missing or null entry into the text "null", which is why the
			// checks below compare against "null" rather than null.
			pub_dept = maps.get("pub_dept") + "";
			doc_id = maps.get("doc_id") + "";
			title = maps.get("title") + "";
			impl_date = maps.get("impl_date") + "";
			// Each metadata placeholder in the Space fragment gets its label followed by the
			// HTML-escaped value, or the label alone when the value is absent. The fourth
			// placeholder is always cleared.
			if (!"null".equals(pub_dept)) {
				spaceinfo = spaceinfo.replace("KK***TD0**KK", "【发行单位】"
						+ TextUtils.htmlEncode(pub_dept));
			} else {
				spaceinfo = spaceinfo.replace("KK***TD0**KK", "【发行单位】");
			}
			if (!"null".equals(doc_id)) {
				spaceinfo = spaceinfo
						.replace("KK***TD1**KK", "【发行文号】" + TextUtils.htmlEncode(doc_id));
			} else {
				spaceinfo = spaceinfo.replace("KK***TD1**KK", "【发行文号】");
			}
			if (!"null".equals(impl_date)) {
				spaceinfo = spaceinfo.replace("KK***TD2**KK", "【发布日期】"
						+ TextUtils.htmlEncode(impl_date));
			} else {
				spaceinfo = spaceinfo.replace("KK***TD2**KK", "【发布日期】");
			}
			spaceinfo = spaceinfo.replace("KK***TD3**KK", "");
			// body goes into the templates without escaping, so it must already be HTML.
			body = maps.get("body") + "";
			DisplayMetrics dsims = getResources().getDisplayMetrics();
			float  scale=dsims.density;
			// d is the screen width in density-independent pixels minus 25. For example, 1080 px
			// at density 3.0 gives 360 - 25 = 335, which replaces the 325px width in the Start
			// fragment.
			int d=(int)(dsims.widthPixels/scale)-25;
			Log.e("=====ss", maps.get("type") + "");
			// Type "1" records, and records with none of the three metadata fields, use the case
			// template with only a title and content. All other records concatenate the start,
			// title, empty description, metadata, content and end fragments.
			if ("1".equals(maps.get("type") + "")) {
				caseinfo=caseinfo.replace("#{title}",TextUtils.htmlEncode(title));
				caseinfo=caseinfo.replace("#{content}",body);
				info = caseinfo+"";
			} else {
				if ("null".equals(pub_dept) && "null".equals(doc_id)
						&& "null".equals(impl_date)) {
					caseinfo=caseinfo.replace("#{title}",TextUtils.htmlEncode(title));
					caseinfo=caseinfo.replace("#{content}",body);
					info = caseinfo+"";
				} else {
					info = startinfo.replace("325px", d+"px")+ titleinfo.replace("KK***TITLE***KK", TextUtils.htmlEncode(title))+ descriptioninfo.replace("KK***DESCRIPTION***KK", "")
							+ spaceinfo + contentinfo.replace("KK***CONTENT***KK",
									body) + endinfo;
				}
			}
			Log.e("=======", info);
			addData(info + "");
		}
	}

	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. On IOException
	 * it prints the trace and returns an empty string.
	 */
	public String GetStartData(String name) {
		String info = "";
		InputStream in;
		try {
			in = getResources().getAssets().open(name);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			info = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Must run after setContentView because it looks up views from that layout. It routes all
	 * button clicks to onClick.
	 */
	public void init() {
		webviews = (WebView) findViewById(R.id.webviews);
		back = (ImageView) findViewById(R.id.back2);
		kuozhan = (ImageView) findViewById(R.id.kuozhan);
		love = (ImageView) findViewById(R.id.love);
		fengxiang = (ImageView) findViewById(R.id.fengxiang);
		items = (ImageView) findViewById(R.id.items);
		serach_edit = (EditText) findViewById(R.id.serach_edit);
		but_pers = (ImageView) findViewById(R.id.but_pers);
		but_next = (ImageView) findViewById(R.id.but_next);
		text_num = (TextView) findViewById(R.id.text_num);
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit restarts counting at the first match; empty text clears the highlights
				// and the counter instead of searching.
				now_number = 1;
				if (s.length() < 1) {
					webviews.loadUrl("javascript:removeAllHighlights()");
					text_num.setText("");
				} else {
					StringBuffer sb = new StringBuffer();
					// escape the search text so it stays inside the JS string literal
					sb.append("javascript:search('"+s.toString().replace("\\", "\\\\").replace("'", "\\'")+"')");
					webviews.loadUrl(sb.toString());
					// numResults is loaded after search so the page reports the count for the new
					// term through startFunction.
					webviews.loadUrl("javascript:numResults()");
				}
			}
		});
	}

	public void addData(String info) {
		webviews.getSettings().setDefaultTextEncodingName("utf-8");
		webviews.setBackgroundColor(Color.TRANSPARENT);
		webviews.getSettings().setJavaScriptEnabled(true);

		webviews.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
		// Android 4.2 and later let the page's script call only @JavascriptInterface methods; earlier
		// ones let it reach every method of the bridge, so it is left out there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webviews.addJavascriptInterface(this, "wst");
		}

	}

	/**
	 * Called from the page script with the number of search matches.
	 */
	@JavascriptInterface
	public void startFunction(String str) {
		// The bridge calls this off the UI thread, so the TextView update is posted with
		// runOnUiThread. A non-numeric str throws NumberFormatException here.
		total_number = Integer.parseInt(str);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (total_number >= 1) {
					// For example, with five matches after stepping to the third, this shows
					// "3/5".
					text_num.setText(now_number + "/" + str);
				} else {
					text_num.setText("0/" + str);
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back ids just close the screen.
		case R.id.backs:
			finish();
			break;
		case R.id.back2:
			finish();
			break;
		case R.id.love:
			// Deletes the row whose id matches the map's "id" entry, closes the helper, shows a
			// toast and leaves the screen. A non-numeric id or any database error is caught
			// silently and the screen stays open.
			if (maps != null) {
				try {
					int id= Integer.parseInt(maps.get("id") + "");
					String sql = "DELETE from faxing where id="+id;
					if (dbh == null) {
						dbh = new DateBaseHelper(context);
					}
					db = dbh.getWritableDatabase();
					db.execSQL(sql);
					dbh.close();
					Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
				}
			}
			break;
		case R.id.fengxiang:
			share();
			break;
		case R.id.but_pers:
			// The keyboard is hidden first so the highlighted match is not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Previous wraps around: with four matches, stepping back from 1 goes to 4. With no
			// matches, now_number becomes 0 and the counter reads "0/0".
			if (now_number <= 1) {
				now_number = total_number;
			} else {
				now_number--;
			}
			text_num.setText(now_number + "/" + total_number);
			webviews.loadUrl("javascript:highlightPrevious()");
			break;
		case R.id.but_next:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Next wraps from the last match back to 1, and with no matches the counter stays
			// "0/0". The script call is made in every case.
			if (total_number == 0) {
				text_num.setText("0/" + total_number);
			} else if (now_number < total_number) {
				now_number++;
				text_num.setText(now_number + "/" + total_number);
			} else {
				now_number = 1;
				text_num.setText(now_number + "/" + total_number);
			}
			webviews.loadUrl("javascript:highlightNext()");
			break;
		}
	}

	/**
	 * 分享数据
	 */
	public void share() {
		// Builds a one-key share dialog whose text is the document title. When the SinaWeibo
		// platform is found, the share goes straight to it.
		Platform sina = ShareSDK.getPlatform(context, "SinaWeibo");
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, "法信-法律图书馆");
		oks.setAddress(getString(R.string.app_name));
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("法信-法律图书馆，您的法律数据库，下载地址www.lawlib-app.example");
		oks.setText(""+title);
		oks.setComment("法信-法律图书馆");
		oks.setSite("www.lawlib-app.example");
		oks.setSiteUrl(" www.lawlib-app.example");
		oks.setVenueName("法信-法律图书馆");
		oks.setVenueDescription("法信-法律图书馆");
		oks.setSilent(false);
		if (sina != null) {
			oks.setPlatform(sina.getName());
		}
		oks.show(getApplicationContext());

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the click listener on the same view
		// still fires.
		return false;
	}

	@Override
	protected void onResume() {
		// The analytics session is opened here and closed in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
