/*
 * Shows a pull-to-refresh list loaded from "laws.json" with arguments "0" and "2". addData
 * inflates the view and starts GetTitletasks, whose onPostExecute replaces list and rebuilds the
 * adapter. Pulling the header reruns that first load after one second. Pulling the footer fetches
 * the rows after the last loaded id on a worker thread, and mHandler appends them to list on the
 * main thread. list, mapitem, adapter and progressDialog are shared between these paths.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.faxinslidenmenu.adapter.SiFaJieShiAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类别二：司法解释
 */
public class TechFragment extends CommonFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();
	Handler handler;
	ImageView food, hotel, mainmessage, enterainment;
	TextView city;
	RelativeLayout city_rel;
	/**
	 * Holds the rows of the last appended page until mHandler copies them into list.
	 */
	List<HashMap<String, Object>> listitem;
	Button left;
	View view;
	Map<String, Object> map;
	SiFaJieShiAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Stays 1 until the first non-empty load saves its first id, so that id is saved only once per
	 * instance.
	 */
	int flag = 1;
	int firstlag = 1;
	HashMap<String, Object> mapitem;
	MyApplication app;
	/**
	 * Current rows: each first-page load replaces it, and each footer page is appended to it.
	 */
	List<HashMap<String, Object>> list;
	private ListView listview;
	Button serach_but;
	PullToRefreshView mPullToRefreshView;
	private Context context;

	public TechFragment() {
	}
	public TechFragment(Context context) {
		this.context = context;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 填充数据程序
	 */
	public void addApater() {
		// Builds a new adapter over the current list; a null list keeps the old adapter but still
		// closes the dialog.
		if (list != null) {
			adapter = new SiFaJieShiAdapter(context, list);
			listview.setAdapter(adapter);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 初始化界面并加载第一页数据
	 */
	public void addData() {
		// Runs on every onCreateView, so each call inflates a fresh view and starts a new
		// first-page load.
		view = LayoutInflater.from(context).inflate(R.layout.sifajieshi, null);
		left = (Button) view.findViewById(R.id.left);
		serach_but = (Button) view.findViewById(R.id.serach_but);
		serach_but.setOnClickListener(this);
		listview = (ListView) view.findViewById(R.id.intrduct_list);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		GetTitletasks task = new GetTitletasks();
		// First-page arguments; footer pages use "1", "2" and the last loaded id instead.
		task.execute("0", "2");
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.sm.toggle();
			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String userinfo=ISFirstUntil.isGetUserInfo(context);
				// Null or empty user info sends the tap to the login screen with a toast instead
				// of the detail screen.
				if(!(TextUtils.isEmpty(userinfo))){
					Intent intent=new Intent(context,DetailInfoActivity.class);
					intent.putExtra("type_id", 2);
					Bundle bunlde=new Bundle();
					// The tapped position indexes list directly, so list must match the adapter's
					// rows.
					bunlde.putSerializable("map", list.get(arg2));
					intent.putExtras(bunlde);
					context.startActivity(intent);
				}else{
					Intent intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
					Toast.makeText(context, "你还未登录，请先到设置中心进行登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("TechFragment onCreateView");
		addData();
		serach_but.setVisibility(View.VISIBLE);
		mPullToRefreshView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("TechFragment onActivityCreated");
	}

	@Override
	public void onDestroy() {
		log.e("TechFragment onDestroy");
		super.onDestroy();
	}

	/**
	 * Fetches a page in doInBackground and applies it on the main thread in onPostExecute.
	 */
	class GetTitletasks extends AsyncTask<String, Void, Map<?, ?>> {
		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			return DateInfo.getDataFromSer(context, "laws.json",
					arg0[0], arg0[1], null, null);
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if (result != null) {
				// A null result skips straight to the refresh and dismissal below.
				map = (HashMap<String, Object>) result;

				if (map.get("data") != null) {
					list = (List<HashMap<String, Object>>) map.get("data");
					if (flag == 1 && !list.isEmpty()) {
						// Saves "2,<id>", for example "2,57" when the first item's id is 57.
						ISFirstUntil.saveGetPaoPao2Info(context,
								2 + "," + list.get(0).get("id"));
						flag = 0;
					}
					addApater();
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// onPreExecute always creates the dialog first, so it is non-null here.
			progressDialog.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// One dialog is reused across loads: a dialog still showing is closed and reopened,
			// and its content view is set after show.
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The load starts after a 1000 ms delay, and the header is marked complete right away,
		// before the data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new GetTitletasks().execute("0", "2");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Like the header, the footer is marked complete as soon as the background fetch
				// has started.
				getDataPage();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serach_but:
			// The returned user info is ignored; the search screen opens whether or not the user
			// is logged in.
			ISFirstUntil.isGetUserInfo(context);
			Intent intent = new Intent(context, ResurchActivity.class);
			intent.putExtra("type_id", 2);
			context.startActivity(intent);
			break;
		}

	}

	/**
	 * The worker writes mapitem before posting message 1, and mHandler reads it only after that
	 * message arrives.
	 */
	public void getDataPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mapitem = getListData(1);
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Pages from the last loaded row: if that row's id is 57, the request sends "1", "2", "57".
	 */
	public HashMap<String, Object> getListData(int index) {
		// The index argument is not used. The request passes "1", "2" and the id of the last item
		// already in list; with no item there is nothing to page from.
		if (list == null || list.isEmpty()) {
			return null;
		}
		return (HashMap<String, Object>) DateInfo
				.getDataFromSer(context, "laws.json", "1", "2",
						list.get(list.size() - 1).get("id") + "", null);
	}

	/**
	 * Appends each row of the fetched page to list, then refreshes the adapter; a null mapitem
	 * changes nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (mapitem != null) {
					listitem = (List<HashMap<String, Object>>) mapitem
							.get("data");
					if (listitem != null) {
						for (int i = 0; i < listitem.size(); i++) {
							list.add(listitem.get(i));
						}
					}
					adapter.notifyDataSetChanged();
					if (listitem != null) {
						// The rows are already copied into list, so clearing only empties the page
						// list held inside mapitem.
						listitem.clear();
					}
				}
				break;
			}
		}
	};
}
