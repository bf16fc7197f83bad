/*
 * Shows the child entries of one parent item that arrives in the "maps" extra. The first page
 * loads through GetPanLiChildtask from "v2/cases" and is shown with an IntroductAdapter. A footer
 * pull starts a thread that fetches the next page, keyed by the last item's id, and mHandler
 * appends it on the UI thread. A header pull only closes its indicator after one second. Tapping
 * an item opens the detail screen when a user id is stored, and the login screen otherwise.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.adapter.IntroductAdapter;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanLiChildItem extends Activity  implements 
        PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener
        ,View.OnClickListener{
	Button left;
	Button serach;
	TextView title;
	Context context;
	HashMap<String, Object> parentmap;
	int id;
	List<HashMap<String, Object>> list;
	private ProgressDialog progressDialog;
	IntroductAdapter adapter;
	ListView panlichild_list;
	PullToRefreshView mPullToRefreshView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panlichild);
		context = this;
		parentmap = (HashMap<String, Object>) getIntent().getSerializableExtra("maps");
		init();
		// The title comes from the parent's "name" value.
		title.setText(""+parentmap.get("name"));
		if(parentmap!=null){
			try {
				// A non-numeric "id" throws here, the catch swallows it, and no list is loaded.
				id = Integer.parseInt(""+parentmap.get("id"));
				GetPanLiChildtask task = new GetPanLiChildtask();
				 // Sent as PanLiFragment sends it: m "0" for the first page ("1" and the last
				 // item's id when paging), then the parent id.
				 task.execute("0", "", ""+id);
			} catch (Exception e) {
				
			}
			
		}
		
		
	}
	public void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		left = (Button) findViewById(R.id.left);
		left.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		panlichild_list = (ListView) findViewById(R.id.panlichild_list);
		panlichild_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A stored non-empty user id counts as logged in.
				String userId = ISFirstUntil.isGetUserInfo(context);
				if(!TextUtils.isEmpty(userId)){
					Intent  intent = new Intent(context,PanLiDetailInfoActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("type_id", 3);
					// arg2 indexes list directly, which holds because the adapter was built on
					// this same list.
					bundle.putSerializable("map", list.get(arg2));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent  intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					Toast.makeText(context, "你还未登录，请先到个人中心进行登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	      mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	@Override
	public void onClick(View v) {
       switch (v.getId()) {
		case R.id.left:
			  PanLiChildItem.this.finish();
			break;
		case R.id.serach:
			  Intent intent1=new Intent(context,ResurchActivity.class);
			  intent1.putExtra("type_id", 3);
     		  context.startActivity(intent1);
			break;

		default:
			break;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 自动刷新数据
		 mPullToRefreshView.postDelayed(new Runnable() {
	          @Override
	          public void run() {
	         getDataPage();
	              // 加载完毕后调用此方法
	              mPullToRefreshView.onFooterRefreshComplete();
	          }
	      }, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 自动刷新数据
		 mPullToRefreshView.postDelayed(new Runnable() {
	          @Override
	          public void run() {
	              // 刷新完毕后调用此方法
	              mPullToRefreshView.onHeaderRefreshComplete();
	          }
	      }, 1000);
		
	}
	public void getDataPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mapitem is a shared field written on the worker thread; the message is sent
                // afterwards so the handler reads the finished result.
                mapitem = getListData(1);
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }
	
	HashMap<String, Object> mapitem;
	List<HashMap<String, Object>> listitem;
	 /**
	  * Uses the id of the last loaded item as the paging key; with no item there is nothing to page from.
	  */
	 public HashMap<String, Object>  getListData(int mPage) {
	     // With nothing loaded there is no id to page from; the handler then sees a null mapitem
	     // and skips.
	     if (list == null || list.isEmpty()) {
	         return null;
	     }
	        // 以当前列表最后一条的id继续加载下一页
	     return (HashMap<String, Object>) DateInfo.getDataFromSer(
	    		       context,
	    		        "v2/cases", 
	    		        "1", 
	    		        ""+list.get(list.size()-1).get("id"),
	    		        ""+id, 
	    		         null);
	     
	    }
	 /**
	  * Created with the activity on the main thread, so handleMessage runs there. Message 1
	  * appends the fetched page to list and refreshes the adapter; listitem is cleared only after
	  * its entries are copied, and exceptions are swallowed.
	  */
	 private Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 1:
	                	try {
							if (mapitem != null) {
			                	listitem=(List<HashMap<String, Object>>) mapitem.get("data");
							    if(listitem!=null){
							    	for(int i=0;i<listitem.size();i++){
							    		list.add(listitem.get(i));
							    	}
							    }
			                    adapter.notifyDataSetChanged();
			                    if(listitem!=null){
							       listitem.clear();
			                    }
			                }
						} catch (Exception e) {
						}
			            break;
	                default:
	                    break;
	            }
	        }
	    };
	/**
	 * Builds a new adapter over list each time the first page loads, so later appends to list
	 * reach it through notifyDataSetChanged.
	 */
	public void addApater(){
		if(list!=null){
			 adapter = new IntroductAdapter(context, list);
			panlichild_list.setAdapter(adapter);
		}
	}
	
	HashMap<String, Object> map ;
	class GetPanLiChildtask extends AsyncTask<String, Void,Map<?, ?>>{

		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			
				return DateInfo.getDataFromSer(context,"v2/cases",arg0[0],arg0[1], arg0[2], null);
			
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if(result!=null){
				// The result is kept in the field map; "data" replaces list entirely rather than
				// appending to it.
				map = (HashMap<String, Object> ) result;
				if(map.get("data")!=null){
					list =(List<HashMap<String, Object>>) map.get("data"); 
				    addApater();
				}
			}
			// The dialog is dismissed even when the request failed.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog==null){
				progressDialog = new ProgressDialog(context);
			}
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			View  view = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
			progressDialog.setContentView(view);
			super.onPreExecute();
		}
	
	
	}
}
