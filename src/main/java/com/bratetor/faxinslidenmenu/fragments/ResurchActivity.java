/*
 * Drives a legal-document search screen: a row of five category tabs, a grid of up to 15 hot
 * keywords and a paged result list. A selected tab sets type_id, which every request to
 * DateInfo.getDataFromSer carries; GetHottask fills the keyword grid, and GetSerachtask fetches
 * page 1 of results and swaps the grid for the pull-to-refresh list. Pulling up the footer fetches
 * the next page on a plain thread, and mHandler appends it to listview_list on the UI thread. A
 * tapped result opens a detail screen, but categories other than 1 and 4 first need stored user
 * info.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.adapter.HotWordAdapter;
import com.bratetor.faxinslidenmenu.adapter.SerachListAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;
import com.bratetor.mei.view.PullToRefreshView.OnFooterRefreshListener;
import com.bratetor.mei.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResurchActivity extends Activity implements
		OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener {

	Context context;

	MyApplication app;

	Button chazhao;
	EditText edittext;
	GridView gridview;
	/**
	 * Category id sent with every request; it is set from the launching intent, then from type_ids
	 * whenever a tab is selected.
	 */
	int type_id;
	String editstr;
	ListView listview;
	/**
	 * Full hot-keyword list from the last GetHottask response.
	 */
	List<HashMap<String, Object>> list;
	HashMap<String, Object> map;
	/**
	 * Rows backing listadapter; later pages are appended to this same list object.
	 */
	List<HashMap<String, Object>> listview_list;
	/**
	 * First 15 entries of list, shown in the grid; grid positions therefore index list directly.
	 */
	List<HashMap<String, Object>> list15;
	HotWordAdapter adapter;

	private ProgressDialog progressDialog;
	SerachListAdapter listadapter;
	/**
	 * Data map of the last search response: "result" holds rows and "total" the hit count.
	 */
	HashMap<String, Object> hs;
	TextView remensousuo;
	TextView stype;

	/**
	 * Tab labels, indexed by tab position.
	 */
	private String title[];
	/**
	 * Category id for each tab position, used in parallel with title.
	 */
	private int[] type_ids;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Page of the current search; reset to 1 by a new search or tab change, incremented by each
	 * footer pull.
	 */
	int page=1;
	List<HashMap<String,Object>> listview_list_item;
	/**
	 * Written by the paging thread and read by mHandler after message 1.
	 */
	HashMap<String,Object> mapitem;
	/**
	 * Stays 1 until the first hot-keyword response, which lets that response do a one-time scroll.
	 */
	int flags=1;
	private HorizontalScrollView horizontalScrollView;
	private ArrayList<TextView> textViews;
	/**
	 * Width of one tab, a quarter of MyApplication.width, so about four tabs fit on screen.
	 */
	private int H_width;
	List<String> list_name;
	LinearLayout main;
	/**
	 * Query text passed to detail screens as "info".
	 */
	String nextstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resurch);
		if(app==null){
			app=new MyApplication();
		}
		context = this;
		// Without the extra, the screen opens on category 1.
		type_id = getIntent().getIntExtra("type_id", 1);
		title=new String[5];
		title[0]="法律法规";
		title[1]="部门规章";
		title[2]="司法解释";
		title[3]="判例";
		title[4]="地方法规";
		
		type_ids=new int[5];
		// Tab order differs from id order: tab 1 is id 4, tab 2 is id 2 and tab 3 is id 3.
		type_ids[0]=1;
		type_ids[1]=4;
		type_ids[2]=2;
		type_ids[3]=3;
		type_ids[4]=5;

		// init must run first because it looks up main, stype and horizontalScrollView, which
		// initTitle uses.
		init();
		
		
		initTitle();
	}
	
	/**
	 * Builds one clickable TextView per title inside main, then selects the tab for type_id.
	 * Selecting goes through setSelector and titleSelect, so it starts a second load after the one
	 * init began.
	 */
	void initTitle(){
		if(title==null){
			return ;
		}
		list_name=new ArrayList<String>();
		for (int i = 0; i < title.length; i++) {
			list_name.add(title[i]);
		}
	
		textViews =new ArrayList<TextView>();
		H_width=MyApplication.width/4;
		for (int i = 0; i < list_name.size(); i++) {
			TextView text=new TextView(context);
			text.setText(list_name.get(i));
			
			text.setTextSize(18);
			text.setTextColor(Color.BLACK);
			text.setWidth(H_width);
			text.setHeight(70);
			Log.e("aa", "text_width="+text.getWidth());
			text.setPadding(0, 5, 0, 5);
			text.setGravity(Gravity.CENTER);
			// The id is the tab index, which onClick's default branch passes to setSelector.
			text.setId(i);
			text.setOnClickListener(this);
			textViews.add(text);
		
			View txt = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width=1;
			lp.height=35;
			lp.gravity=Gravity.CENTER;
			txt.setLayoutParams(lp);//竖线
			txt.setBackgroundColor(Color.BLACK);
			main.addView(text);
			// A 1-pixel black divider goes between tabs, so five tabs get four dividers.
			if (i != list_name.size() - 1) {
				main.addView(txt);
			}
			View txt2 = new View(context);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.width=1;
			lp2.height=30;
			lp2.gravity=Gravity.CENTER;
			txt2.setLayoutParams(lp2);//透明竖线
			txt2.setBackgroundResource(R.color.transparent);
			
		}
	
		if(type_id==1){
			stype.setText("法律法规");
			setSelector(0);
		}else if(type_id==4){
			stype.setText("部门规章");
			setSelector(1);
		}else if(type_id==2){
			stype.setText("司法解释");
			setSelector(2);
		}else if(type_id==3){
			stype.setText("判例");
			setSelector(3);
		}else{
			stype.setText("地方法规");
			setSelector(4);
			horizontalScrollView.smoothScrollTo(300, 0);
		}
		
	}
	
	/**
	 * Colors the chosen tab, scrolls the strip to it and reloads data for its category through
	 * titleSelect. id must be 0 to 4, or textViews.get fails.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < title.length; i++) {
			if (id == i) {
				textViews.get(id).setTextColor(Color.rgb(0, 160, 180));
				if(i>2){
					// For tabs past index 2 it scrolls to width times index minus 180; with
					// 270-pixel tabs, tab 3 scrolls to 630.
					horizontalScrollView.smoothScrollTo(
							textViews.get(i).getWidth()*i-180,
							0);
				}else{
					horizontalScrollView.smoothScrollTo(0,
							0);
				}
				titleSelect(i);
			} else {
				textViews.get(i).setTextColor(Color.BLACK);
			}
		}
	}
	
	
	/**
	 * Same highlight and scroll as setSelector, but without calling titleSelect, so nothing is
	 * reloaded.
	 */
	public void initsetSelector(int id) {
		for (int i = 0; i < title.length; i++) {
			if (id == i) {
				textViews.get(id).setTextColor(Color.rgb(0, 160, 180));
				if(i>2){
					horizontalScrollView.smoothScrollTo(
							textViews.get(i).getWidth()*i-180,
							0);
				}else{
					horizontalScrollView.smoothScrollTo(0,
							0);
				}
			} else {
				textViews.get(i).setTextColor(Color.BLACK);
			}
		}
	}
	/**
	 * Switches to tab id: maps it to a category, restarts paging at 1 and empties the shown
	 * results before loading new ones.
	 */
	public void titleSelect(int id){
		type_id=type_ids[id];
		page=1;
		if(listview_list!=null){
			listview_list.clear();
			listadapter.notifyDataSetChanged();
		}
		stype.setText(title[id]);
		editstr = edittext.getText().toString();
		nextstr=editstr;
		// The grid is hidden only after a search has shown results, so a non-empty
		// query reruns the search for the new type. Otherwise hot keywords are reloaded.
		if (!"".equals(editstr)&&gridview.getVisibility()==View.GONE) {
			GetSerachtask task = new GetSerachtask();
			task.execute("" + type_id, editstr);
		}else{
			GetHottask task = new GetHottask();
			task.execute("" + type_id);
		}
		
	}

	/**
	 * Looks up all views, wires listeners and starts the first hot-keyword load for the intent's
	 * type_id.
	 */
	public void init() {
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		main=(LinearLayout) findViewById(R.id.ll_main);
		chazhao = (Button) findViewById(R.id.chazhao);
		chazhao.setOnClickListener(this);
		edittext = (EditText) findViewById(R.id.edittext);
		remensousuo = (TextView) findViewById(R.id.remensousuo);
		stype = (TextView) findViewById(R.id.stype);
		gridview = (GridView) findViewById(R.id.gridview);
		listview = (ListView) findViewById(R.id.listview);
		list15 = new ArrayList<HashMap<String, Object>>();
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String userinfo=ISFirstUntil.isGetUserInfo(context);
				nextstr=edittext.getText().toString();
				// Categories 1 and 4 open without a login check.
				if(type_id==1||type_id==4){//法规 部门规章
					Intent intent=new Intent(context,DetailInfoActivity.class);
					Bundle bunlde=new Bundle();
					intent.putExtra("type_id", type_id);
					intent.putExtra("info", nextstr);
					bunlde.putSerializable("map",
							listview_list.get(arg2));
					intent.putExtras(bunlde);
					context.startActivity(intent);	
				}else if(!TextUtils.isEmpty(userinfo)){
				//其他类型需登陆才能访问
				if(type_id==3){
					Intent intent=new Intent(context,PanLiDetailInfoActivity.class);
					Bundle bunlde=new Bundle();
					intent.putExtra("type_id", 3);
					bunlde.putSerializable("map",
							listview_list.get(arg2));
					intent.putExtra("info", nextstr);
					intent.putExtras(bunlde);
					context.startActivity(intent);	
				}else{
					Intent intent=new Intent(context,DetailInfoActivity.class);
					Bundle bunlde=new Bundle();
					intent.putExtra("type_id", type_id);
					bunlde.putSerializable("map",
							listview_list.get(arg2));
					intent.putExtra("info", nextstr);
					intent.putExtras(bunlde);
					context.startActivity(intent);	
				}
				}else{
					// With no user info, the login screen is opened instead.
					Intent intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
					Toast.makeText(context, "你还未登录，请先到设置中心进行登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(ResurchActivity.this);
		mPullToRefreshView.setOnFooterRefreshListener(ResurchActivity.this);
		
		if(type_id==1){
			stype.setText("法律法规");
		}
		GetHottask task = new GetHottask();
		task.execute("" + type_id);
		// The button label works as a mode: "搜索" means search and "取消" means close the screen, as
		// onClick reads it.
		edittext.addTextChangedListener(new    TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	chazhao.setText("搜索");
            	if(s.equals("")) {
            		chazhao.setText("取消");
            	} else {
            		chazhao.setText("搜索");
            	}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// An empty field leaves the button as cancel.
            	if(s.length() < 1) {
            		chazhao.setText("取消");
            	} else {
            		chazhao.setText("搜索");
            	}
            }
        });
	
	// Tapping a hot keyword puts it in the field and searches it at once.
	gridview.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				if(list!=null){
					// arg2 is a position in list15, which holds list's first entries in order, so
					// the same index is valid in list.
					edittext.setText(""+list.get(arg2).get("keyword"));
					editstr = edittext.getText().toString();
					nextstr=editstr;
					if (!"".equals(editstr)) {
						GetSerachtask task = new GetSerachtask();
						task.execute("" + type_id, editstr);
					}
					// After a search the button turns to cancel, so a second tap closes the
					// screen.
					chazhao.setText("取消");
				}
			} catch (Exception e) {
			}
		}
	});
	
	
	}

	@Override
	public void onClick(View v) {
		// The search button either searches or finishes the activity; any other click comes from a
		// tab whose id is its index.
		switch (v.getId()) {
case R.id.chazhao:
InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
// The label is compared to decide the mode, so it must stay exactly "搜索" for searching to work.
if(chazhao.getText().equals("搜索")){
editstr = edittext.getText().toString();
if (!"".equals(editstr)) {
	GetSerachtask task = new GetSerachtask();
	task.execute("" + type_id, editstr);
}
chazhao.setText("取消");
}else{
	finish();
}
break;
// Tab TextViews carry ids 0 to 4, set in initTitle.
default:
setSelector(v.getId());
break;
}
		
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1-second delay, getDataPage is called. The refresh indicator is cleared right
		// away, while the page loads on its own thread.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getDataPage();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	
	/**
	 * Increments page before the fetch, so the first footer pull after a search asks for page 2.
	 */
	public void getDataPage(){
		page++;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The result passes through the shared field mapitem, and message 1 tells mHandler
				// to merge it on the UI thread.
				mapitem=getListData(page);
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Calls the same "search" endpoint as GetSerachtask, with the current category, editstr and
	 * the given page number.
	 */
	public HashMap<String, Object> getListData(int page) {
		return (HashMap<String, Object>) DateInfo.getDataFromSer(context,
				"search", "" + type_id, editstr,page+"", null);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Header pull reloads nothing; it only hides the indicator after 1 second.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	protected void onResume() {
		// Starts and ends the analytics session along with the activity lifecycle.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	
	
	
	
	
	
	

	/**
	 * Loads hot keywords for the category passed as its only argument and shows at most 15 in the
	 * grid, with the shared progressDialog open meanwhile.
	 */
	@SuppressWarnings("rawtypes")
	class GetHottask extends AsyncTask<String, Void, Map<?, ?>> {

		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			return DateInfo.getDataFromSer(context, "hot_keywords",
					arg0[0], null,null,null);
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if (result != null) {
				map = (HashMap<String, Object>) result;
				if (map.get("data") != null) {
					if(list!=null){
						list.clear();
					}
					if(list15!=null){
						list15.clear();
					}
					list = (List<HashMap<String, Object>>) map.get("data");
					// For example, 20 keywords keep the first 15; 8 keywords keep all 8.
					if(list.size()>15){
						for (int i = 0; i <15; i++) {
							list15.add(list.get(i));
						}
					}else{
						list15.addAll(list);
					}
					adapter = new HotWordAdapter(list15, context);
					gridview.setAdapter(adapter);
				}
			}
			// flags makes this initial scroll happen once. For type 5, the fifth tab, with
			// 270-pixel tabs it scrolls to 900.
			if(flags==1){
				flags=0;
				if(type_id==5){
					horizontalScrollView.smoothScrollTo(
							H_width*4-180,
							0);
				}
			}
			// The dialog is dismissed even when the result is null.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
				// One ProgressDialog is reused by both tasks. setContentView comes after show,
				// replacing the default content with the progressdialog layout.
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

	/**
	 * Runs page 1 of a search for (type id, query). On results it replaces the list adapter and
	 * hides the keyword grid; otherwise it reports zero hits.
	 */
	@SuppressWarnings("rawtypes")
	class GetSerachtask extends AsyncTask<String, Void, Map<?, ?>> {

		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			return DateInfo.getDataFromSer(context, "search",
					arg0[0], arg0[1],null,null);
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if (result != null) {
				map = (HashMap<String, Object>) result;
				// The data value's string form, without its first and last characters, must be
				// non-empty, so an empty "{}" or "[]" counts as no results.
				String str=map.get("data")+"";
				if (map.get("data") != null&&!"".equals(str.substring(1,str.length()-1))) {
					hs = (HashMap<String, Object>) map.get("data");
					listview_list = (List<HashMap<String, Object>>) hs
							.get("result");
					// A fresh search restarts paging so the next footer pull fetches page 2.
					page=1;
					remensousuo.setText("关于'"+edittext.getText()+"'共找到"+hs.get("total")+"篇");
					if (listview_list != null) {
						listadapter = new SerachListAdapter(context, listview_list,editstr);
						listview.setAdapter(listadapter);
						// A hidden grid is what titleSelect checks to rerun a search rather than
						// reload keywords.
						gridview.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
					}
				}else{
					remensousuo.setText("关于'"+edittext.getText()+"'共找到0篇");
					Toast.makeText(context, "无搜索结果", Toast.LENGTH_SHORT).show();
				}

			}
			progressDialog.dismiss();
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
	/**
	 * Runs on the UI thread and appends a fetched page to listview_list, which listadapter
	 * displays.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(mapitem!=null){
					if(hs!=null){
						// Clears the previous data map first, so a skipped or empty page appends
						// nothing.
						hs.clear();
					}
					// A response code of "2001" leaves hs empty, so no rows are added.
					if(!"2001".equals(""+mapitem.get("code"))){
						hs=(HashMap<String, Object>) mapitem.get("data");
					}
					if(hs!=null&&hs.size()>0&&hs.get("result")!=null){
						listview_list_item=(List<HashMap<String, Object>>) hs.get("result");
						for (int i = 0; i < listview_list_item.size(); i++) {
							listview_list.add(listview_list_item.get(i));
						}
					}
				}
				// The adapter is refreshed even when nothing was appended.
				if(listadapter!=null){
					
					listadapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};
}
