/*
 * Loads laws through DateInfo.getDataFromSer and shows them in a ListView inside a
 * PullToRefreshView. AddData starts a GetTitletask, and its onPostExecute replaces list and builds
 * a new IntroductAdapter over it. The footer path runs getDataPage on a plain thread, which stores
 * the next items in mapitem and sends message 1 so mHandler appends them to that same list on the
 * UI thread. Tapping a row opens DetailInfoActivity with that row's map. Paging only has something
 * to continue from after GetTitletask has filled list.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.kekestudio.adslibrary.AdsMangerUntil;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.faxinslidenmenu.adapter.IntroductAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.util.MyDateBaseHehelpe;
import com.bratetor.mei.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the laws of type 1 loaded from "laws.json". Pulling the header reloads the first page
 * and pulling the footer appends the items after the last one shown.
 */
public class TouTiaoFragment extends CommonFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	
	private final static CommonLog log = LogFactory.createLog();
	
	/** 列表 */
	private ListView listview;
	
	public View view;
	IntroductAdapter adapter;
	/**
	 * Backing list of the adapter. onPostExecute replaces it together with the adapter, and
	 * mHandler appends later pages to it in place, so the two stay paired until the next
	 * replacement.
	 */
	List<HashMap<String, Object>> list;
	/**
	 * Holds one delivered page until its items are copied into list, after which it is emptied.
	 */
	List<HashMap<String, Object>> listitem;
	/**
	 * Written by the getDataPage thread and read by mHandler when message 1 arrives. It is null
	 * when list was empty.
	 */
	HashMap<String, Object> mapitem;
	Map<String, Object> map;
	Handler handler;
	
	
	private ProgressDialog progressDialog;
	
	Button left;
	Button serach;
	
	ImageView mainmessage,hotel,food,enterainment;
	MyApplication app;
	RelativeLayout city_rel;
	TextView city;
	MyDateBaseHehelpe dbh;
	SQLiteDatabase sdb;
	
	private Context context;
	
	PullToRefreshView mPullToRefreshView;
	
	/**
	 * The first GetTitletask.onPreExecute sets this to 0, so only the first load shows the
	 * progress dialog and later header refreshes load without it.
	 */
	int startflag=1;
	/**
	 * Becomes 0 on the first AddData call and is never reset.
	 */
	int num=1;
	
	public TouTiaoFragment() {
	}
	/**
	 * Stores a context early. onAttach overwrites it with the hosting activity.
	 */
	public TouTiaoFragment(Context context){
		this.context=context;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Inflation, the database helper and every intent use this context, so it is refreshed on
		// each attach, including when the framework recreates the fragment through the empty
		// constructor.
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("TouTiaoFragment onCreate");
		super.onCreate(savedInstanceState);
		// Relies on context being set, which holds because onAttach runs before onCreate.
		dbh=new MyDateBaseHehelpe(context);
		AdsMangerUntil adsm=new AdsMangerUntil(context);
		adsm.getDate();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("TouTiaoFragment onCreateView");
		view=LayoutInflater.from(context).inflate(R.layout.introduct, null);
		left=(Button)view.findViewById(R.id.left);
		listview=(ListView)view.findViewById(R.id.intrduct_list);
		serach=(Button)view.findViewById(R.id.serach);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		// 添加法规信息到listview中
        AddData();
        
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将侧边栏顯示出來
				MyApplication.sm.toggle();
			}
		});
		
		serach.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ResurchActivity.class);
				intent.putExtra("type_id", 1);
				context.startActivity(intent);
			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
 		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(context, DetailInfoActivity.class);
				Bundle bunlde=new Bundle();
				intent.putExtra("type_id", 1);
				// arg2 is the row position and indexes list directly, because the adapter is built
				// over that same list. HashMap is Serializable, so the row can travel in the
				// Bundle.
				bunlde.putSerializable("map", list.get(arg2));
				intent.putExtras(bunlde);
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * 加载第一页法规信息（使用AsyncTask获取信息）
	 */
	public void AddData()
	{
		if(num==1)
		{
			if(	ISFirstUntil.isGetUserInfo(context)!=null)
			{
				
			}
			num=0;
		}
		// A new task is created on each call because an AsyncTask instance can execute only once.
		// "0" and "1" become the third and fourth arguments of getDataFromSer.
		GetTitletask  task = new GetTitletask();
		task.execute("0","1");
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("TouTiaoFragment onActivityCreated");
	}

	
	@Override
	public void onDestroy() {
		log.e("TouTiaoFragment onDestroy");
		super.onDestroy();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs on the UI thread after 1000 ms. getDataPage only starts a thread, so the footer
		// completes before the new items arrive.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataPage();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	// 获取下一页老数据
	public void getDataPage()
	{
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The page value 1 is not read by getListData, which continues from the last
				// item's id. The call runs here, off the UI thread, and the result is only touched
				// again in mHandler.
				mapitem=getListData(1);//获取法规列表数据
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	/*
	 * 获取列表最后一条之后的法规数据
	 */
	public HashMap<String, Object> getListData(int page){
		// Uses the id of the last shown item as the position to continue from; with no item
		// loaded there is nothing to continue from.
		if (list == null || list.isEmpty()) {
			return null;
		}
		return (HashMap<String, Object>) DateInfo.getDataFromSer(context, "laws.json", "1", "1", list.get(list.size()-1).get("id")+"", null);
	}
	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread, where list
	 * and adapter may be changed.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(mapitem != null)
				{
					String s = mapitem.get("data") + "";
					// The test strips the first and last characters of the data's string form to
					// detect an empty collection: "[]" gives "" and the assignment is skipped. A
					// null data value prints as "null", which gives "ul", so the cast runs and
					// sets listitem to null.
					if(!"".equals(s.substring(1, s.length() - 1)))
					{
						listitem = (List<HashMap<String, Object>>) mapitem.get("data");
					}
					if(listitem != null){
						for(int i = 0 ;i<listitem.size();i++)
						{
							list.add(listitem.get(i));
						}
					}
					adapter.notifyDataSetChanged();
					if(listitem != null)
					{
						// Without this clear, a later page whose data is "[]" would leave listitem
						// pointing at this page, and its items would be added again.
						listitem.clear();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
			   AddData();
				// The adapter is refreshed only when onHeaderRefreshComplete returns true. AddData
				// has only started its task, so the new rows arrive later through onPostExecute.
				if(mPullToRefreshView.onHeaderRefreshComplete() && adapter != null)
				{
					adapter.notifyDataSetChanged();//更新列表
				}
			}
		}, 1000);

	}

/**
 * Declared as an inner class so it can use the fragment's context and set list, adapter, map and
 * progressDialog. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off
 * it.
 */
class GetTitletask extends AsyncTask<String, Void, Map<?,?>> {
	
	@Override
	protected Map<?,?> doInBackground(String... into) {
		return DateInfo.getDataFromSer(context, "laws.json", into[0],into[1], null, null);
	}
	/*
	 * 填充列表并关闭进度框
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Map<?,?> result) {
		if(result != null)
		{
			map = (Map<String, Object>) result;
			String s = map.get("data") + "";
			// Same bracket test as in mHandler. A result with "[]" keeps the current list and
			// adapter, so a refresh that returns nothing leaves the rows shown.
			if(map.get("data") != null && !"".equals(s.substring(1, s.length() - 1)))
			{
				list=(List<HashMap<String, Object>>) map.get("data");
				
				//构建适配器
				adapter=new IntroductAdapter(context,list);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Saves "1," followed by the first item's id; for example, an id of 57 is saved as
				// "1,57".
				ISFirstUntil.saveGetPaoPao1Info(context, "1,"+list.get(0).get("id"));//本地缓存数据
			}

			// The dialog is closed on both branches, whether or not a result came back.
			if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		}
		else{
			if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		} 
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		//仅首次加载时显示进度框
		if(startflag==1)
		{
			startflag=0;

			// A single dialog is reused across tasks, and the isShowing check keeps it from being
			// shown twice.
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(context);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog.setCanceledOnTouchOutside(false);
			// setContentView comes after show, so the progressdialog layout replaces the dialog's
			// default content once the dialog is up.
			progressDialog.show();
			View view=LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
			progressDialog.setContentView(view); 
		}
		super.onPreExecute();
	}
}

}
