/*
 * Shows the type-4 law list in a pull-to-refresh list. Creating the view loads the first page
 * through GetTitletask, which replaces the list and its adapter. Pulling down repeats that load.
 * Pulling up asks for the rows after the last row's id on a worker thread and appends them through
 * mHandler. Tapping a row opens DetailInfoActivity with the row map and type_id 4. The left button
 * toggles the shared sliding menu, and the search button opens ResurchActivity for type 4.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.faxinslidenmenu.adapter.IntroductAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类别四：部门规章。Details open without login, as for type 1.
 */
public class BlogFragment extends CommonFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();
	private Context context;
	View view;
	Button left;
	Button serach_but;
	ListView listview;
	PullToRefreshView mPullToRefreshView;
	IntroductAdapter adapter;
	List<HashMap<String, Object>> list;
	HashMap<String, Object> mapitem;
	private ProgressDialog progressDialog;

	public BlogFragment() {
	}
	/**
	 * A context given here is replaced by the activity once the fragment is attached.
	 */
	public BlogFragment(Context context) {
		this.context = context;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later inflate, intent and request uses this activity as the context.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.e("BlogFragment onCreateView");
		view = LayoutInflater.from(context).inflate(R.layout.blog, null);
		left = (Button) view.findViewById(R.id.left);
		serach_but = (Button) view.findViewById(R.id.serach_but);
		listview = (ListView) view.findViewById(R.id.intrduct_list);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		left.setOnClickListener(this);
		serach_but.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(context, DetailInfoActivity.class);
				intent.putExtra("type_id", 4);
				Bundle bunlde = new Bundle();
				bunlde.putSerializable("map", list.get(arg2));
				intent.putExtras(bunlde);
				context.startActivity(intent);
			}
		});
		// Starts the first page when the view is built: DateInfo sends "0" as m and "4" as
		// type_id.
		new GetTitletask().execute("0", "4");
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			MyApplication.sm.toggle();
			break;
		case R.id.serach_but:
			Intent intent = new Intent(context, ResurchActivity.class);
			intent.putExtra("type_id", 4);
			context.startActivity(intent);
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Both pulls wait one second before loading, then tell the view the refresh is done. The
		// load itself keeps running in the background.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new GetTitletask().execute("0", "4");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataPage();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	// 以列表最后一条的id请求下一页
	public void getDataPage() {
		// With nothing loaded there is no last id to page from, so a pull-up does nothing.
		if (list == null || list.isEmpty()) {
			return;
		}
		// The next page is keyed by the "id" of the last row shown.
		final String lastId = "" + list.get(list.size() - 1).get("id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread. The reply is left in mapitem for the handler to pick
				// up.
				mapitem = (HashMap<String, Object>) DateInfo.getDataFromSer(context, "laws.json",
						"1", "4", lastId, null);
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * A Handler created with no looper argument runs on the thread that built the fragment. The
	 * list and adapter are therefore changed there rather than on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed or empty page leaves the list as it is.
			if (msg.what == 1 && mapitem != null && mapitem.get("data") != null) {
				list.addAll((List<HashMap<String, Object>>) mapitem.get("data"));
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Loads a full page. Each result replaces both the list and its adapter, so a header refresh
	 * drops any rows that were appended.
	 */
	class GetTitletask extends AsyncTask<String, Void, Map<?, ?>> {
		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			return DateInfo.getDataFromSer(context, "laws.json", arg0[0], arg0[1], null, null);
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if (result != null && result.get("data") != null) {
				// From here on, getDataPage and the handler work on this new list.
				list = (List<HashMap<String, Object>>) result.get("data");
				adapter = new IntroductAdapter(context, list);
				listview.setAdapter(adapter);
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// One dialog is reused across loads. If it is still showing from an earlier load, it
			// is dismissed before being shown again.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The custom layout is set after show(), because the dialog builds its own content
			// when it is first shown.
			progressDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.progressdialog, null));
			super.onPreExecute();
		}
	}
}
