/*
 * Shows the settings screen. It starts and binds a download service, shows the app version and one
 * field of the saved user info, and routes each row tap in onClick. The conn callback stores the
 * service binder asynchronously, so the update row does nothing until that binder arrives. The
 * update check runs on a worker thread and reports back through hand with codes 0, 1 and 2, which
 * hand turns into a dialog or a toast on the thread that created it. onDestroyView undoes the bind
 * made in each onCreateView.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.service.DownloadService;
import com.bratetor.mei.until.ISFirstUntil;

public class SetFragment extends CommonFragment implements View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Null until conn.onServiceConnected runs after binding; the rel_4 branch and the hand dialog
	 * both use it.
	 */
	private DownloadService.DownloadBinder binder;
	private ProgressBar progress;
	private TextView text;
	View view;
	Button set_back;
	TextView t_vison;
	RelativeLayout rel_1, rel_2, rel_3, rel_4, rel_5, rel_6;
	MyApplication app;
	TextView time;
	/**
	 * Set by the constructor or by onAttach, and onAttach replaces any constructor value with the
	 * host activity.
	 */
	private Context mContext;
	/**
	 * Filled by getVersion and read by onCreateView for the version label.
	 */
	String version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.e("SetFragment onCreate -->" + this);
		super.onCreate(savedInstanceState);
	}
	
	public SetFragment() {
	}
	public SetFragment(Context mContext){
		this.mContext=mContext;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before the label is set below, because it is what fills version.
		getVersion();
		Intent intent = new Intent(mContext, DownloadService.class);
		// A started service keeps running after unbindService, so it outlives this fragment's
		// binding.
		mContext.startService(intent);
		// Binding completes later on the main thread, so binder is still null when this method
		// returns.
		mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		view = LayoutInflater.from(mContext)
				.inflate(R.layout.setting, null);
		t_vison = (TextView) view.findViewById(R.id.t_vison);
		t_vison.setText("版本  Android v" + version);
		set_back = (Button) view.findViewById(R.id.set_back);
		time = (TextView) view.findViewById(R.id.time);
		// The user info is split on commas and the fourth field is shown, so "a,b,c,d" shows "d";
		// with fewer than four fields the index error is swallowed and the text stays as it was.
		String user = ISFirstUntil.isGetUserInfo(mContext);
		if (user != null) {
			String[] s = user.split(",");
			try {
				time.setText(""+ s[3]);
			} catch (Exception e) {
			}

		} else {
			// With no saved user info at all, the expired text is shown instead.
			time.setText("已过期");
		}
		
		
		set_back.setOnClickListener(this);
		rel_1 = (RelativeLayout) view.findViewById(R.id.rel_1);
		rel_1.setOnClickListener(this);
		rel_2 = (RelativeLayout) view.findViewById(R.id.rel_2);
		rel_2.setOnClickListener(this);
		rel_3 = (RelativeLayout) view.findViewById(R.id.rel_3);
		rel_3.setOnClickListener(this);
		rel_4 = (RelativeLayout) view.findViewById(R.id.rel_4);
		rel_4.setOnClickListener(this);
		rel_5 = (RelativeLayout) view.findViewById(R.id.rel_5);
		rel_5.setOnClickListener(this);
		rel_6 = (RelativeLayout) view.findViewById(R.id.rel_6);
		rel_6.setOnClickListener(this);
		view.findViewById(R.id.rel_7).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		// Repeats the onCreateView lookup on every resume, so the field reflects user info saved
		// while another screen was open.
		String user = ISFirstUntil.isGetUserInfo(mContext);
		if (user != null) {
			String[] s = user.split(",");
			try {
				time.setText(""+ s[3]);
			} catch (Exception e) {
			}
		} else {
			time.setText("已过期");
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("SetFragment onActivityCreated");
	}

	/**
	 * Reads versionName of this app's own package; if the lookup throws, it stores and returns
	 * "1.0.1" instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			version = "1.0.1";
			return version;
		}
	}

	@Override
	public void onDestroyView() {
		// Each onCreateView binds again.
		mContext.unbindService(conn);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		log.e("SetFragment onDestroy");
		super.onDestroy();
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes DownloadService returns its DownloadBinder from onBind.
			binder = (DownloadService.DownloadBinder) service;
			Log.i("====bing sucess", "ok");
		}

	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rel_1:
			// Saved user info opens the UserInfo screen, and null opens the login screen.
			String userinfo=ISFirstUntil.isGetUserInfo(mContext);
			if(userinfo!=null){
				Intent intent=new Intent(mContext,UserInfo.class);
				mContext.startActivity(intent);
			}else{
				Intent intent=new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.rel_2:
			Intent intent=new Intent(mContext,GaoJiMoKuai.class);
			mContext.startActivity(intent);
			break;
		case R.id.rel_3:
			Intent in=new Intent(mContext,TouGao.class);
			mContext.startActivity(in);
			break;
		case R.id.rel_4:
			// The download service is not bound yet: there is nothing to ask.
			if (binder == null) {
				break;
			}
			// The user cannot dismiss this dialog; the worker thread closes it after posting its
			// result.
			final ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("正在检测是否有新的版本...");
			pd.setCancelable(false);
			pd.show();
			new Thread() {
				public void run() {
					// Runs off the main thread, so all UI feedback goes through hand.
					if (!binder.isCancelled()) {
						binder.start();
						hand.sendEmptyMessage(2);
					} else {
						if (binder.isNewVersion() == 0) {
							hand.sendEmptyMessage(0);// 有更新
						} else {
							hand.sendEmptyMessage(1);// 没有更新
						}
					}
					pd.dismiss();
				}
			}.start();
			break;
		case R.id.rel_5:
			Intent fan=new Intent(mContext,YiJianFanKui.class);
			mContext.startActivity(fan);
			break;
		case R.id.rel_6:
			Intent abo=new Intent(mContext,AboutUs.class);
			mContext.startActivity(abo);
			break;
			
		case R.id.rel_7:
			Intent of=new Intent(mContext,AddFriend.class);
			mContext.startActivity(of);
			break;
		case R.id.set_back:
			// Calls toggle on the shared MyApplication.sm.
			MyApplication.sm.toggle();
			break;
		}
	}

	/**
	 * Turns the worker's codes into UI: 0 asks whether to update, 1 says the app is current, 2
	 * says the download is running.
	 */
	protected final Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				new AlertDialog.Builder(mContext)
						.setTitle("发现新的版本可更新").setMessage("立即更新吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming starts the download through the same bound
										// binder.
										binder.start();
									}
								}).setNegativeButton("取消", null).create()
						.show();
				break;
			case 1:
				Toast.makeText(mContext,
						"您当前已经是最新版本！", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(mContext,
						"最新版本正在下载！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
