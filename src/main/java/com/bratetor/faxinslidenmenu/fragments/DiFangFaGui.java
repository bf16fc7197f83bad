/*
 * Shows a region-filtered list of laws fetched as JSON with type_id 5, plus a horizontal strip of
 * region tabs. onCreateView builds the tabs, and initTitle's setSelector(0) starts the first load.
 * Each tab selection clears the shared list and runs a GetPlacetask for that tab's loc_id, whose
 * result replaces list and the adapter. Pulling the footer fetches the page after the last row's
 * id on a plain thread, and myHandler appends those rows to the same list. Tapping a row opens the
 * detail screen when a user record is stored, otherwise the login screen.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.faxinslidenmenu.adapter.IntroductAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.db.JSONUtil;
import com.bratetor.mei.db.MyTools;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;
import com.bratetor.mei.view.PullToRefreshView.OnFooterRefreshListener;
import com.bratetor.mei.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiFangFaGui extends CommonFragment implements OnClickListener,OnHeaderRefreshListener, OnFooterRefreshListener {
	View view;
    PullToRefreshView mPullToRefreshView;
	LinearLayout main;
	LinearLayout panli_lin;
	private HorizontalScrollView horizontalScrollView;
	List<String> list_name;
	    /**
	     * A quarter of MyApplication.width, so four tabs span the screen; for example, a width of
	     * 1080 gives 270 px tabs.
	     */
	    private int H_width;
	    HashMap<String, Object> mapinfo;
	    /**
	     * Rows currently shown. GetPlacetask replaces this reference, myHandler appends to it, and
	     * the adapter is built on the same object, so row positions index it directly.
	     */
	    List<HashMap<String, Object>> list;
	    List<HashMap<String, Object>> listitem;
	    private Context context;
	    Handler handler;
	    Button left;
	    Button serach_but;
	    private ProgressDialog progressDialog;
	    TextView city;
	    ImageView hotel,enterainment,food,mainmessage;
	    IntroductAdapter adapter;
	    ListView difang_list;
	    MyApplication app;
	    private static final CommonLog log = LogFactory.createLog();
	    /**
	     * While 1, AddData may start its request; AddData sets it to 0 before starting.
	     */
	    int flag=1;
	    public DiFangFaGui() {
	    }
	    /**
	     * The context given here is replaced in onAttach by the host activity.
	     */
	    public DiFangFaGui(Context context) {
			super();
			this.context = context;
		}
	    @Override
	    public void onAttach(Activity activity) {
	    	super.onAttach(activity);
	    	// Later inflation, dialogs and intents all use this activity as their context.
	    	context = activity;
	    }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	log.e("DiFangFaGui onCreate -->" + this);
	    	super.onCreate(savedInstanceState);
	    }
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    	log.e("DiFangFaGui onCreateView");
	        view = LayoutInflater.from(context).inflate(R.layout.difang, null);
	        left=(Button) view.findViewById(R.id.left);
	        serach_but=(Button) view.findViewById(R.id.serach_but);
	        serach_but.setOnClickListener(this);
	        main=(LinearLayout) view.findViewById(R.id.ll_main);
	        panli_lin=(LinearLayout) view.findViewById(R.id.panli_lin);
	        horizontalScrollView=(HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
	        mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.main_pull_refresh_view);
	        difang_list=(ListView) view.findViewById(R.id.difan_list);
	        // Must run after main and horizontalScrollView are looked up, because it adds tab
	        // views to main and its setSelector(0) scrolls and starts the first load.
	        initTitle();
	        difang_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// TextUtils.isEmpty treats both null and an empty string as not logged in.
					String user=ISFirstUntil.isGetUserInfo(context);
					if(!TextUtils.isEmpty(user)){
						Intent intent=new Intent(context,DetailInfoActivity.class);
                		Bundle bunlde=new Bundle();
    					// Type 5 matches the type_id sent by every list request in this fragment.
    					intent.putExtra("type_id", 5);
                		// The row map is passed as a Serializable extra, taken from list at the
                		// clicked position.
                		bunlde.putSerializable("map", list.get(position));
                		intent.putExtras(bunlde);
                		context.startActivity(intent);
					}
					else{
						Intent intent1=new Intent(context,LoginActivity.class);
    					startActivity(intent1);
    					Toast.makeText(context, "你还未登录，请先到设置中心进行登录", Toast.LENGTH_SHORT).show();
					}
				}
			});
	        left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MyApplication.sm.toggle();
				}
			});
	        mPullToRefreshView.setOnHeaderRefreshListener(this);
	        mPullToRefreshView.setOnFooterRefreshListener(this);
	        // Starts its own request for loc_id 0 only while flag is 1, then makes the search
	        // button and refresh view visible.
	        AddData();
	        return view;
	    }
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	    	super.onActivityCreated(savedInstanceState);
	    }
	    /**
	     * Tab labels. An index here is also the tab's view id and, through titleId, the loc_id
	     * sent to the server; index 0 is "全部".
	     */
	    private String[] title = {"全部","北京", "天津", "上海", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林",
				"黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西",
				"海南", "四川", "贵州", "云南", "陕西", "甘肃", "宁夏", "青海", "新疆", "西藏", "香港", "澳门",
				"台湾" };
	    private ArrayList<TextView> textViews;
	    /* 建立水平滚动工具条 */
	    void initTitle() {
	    	list_name = new ArrayList<String>();
	    	for (int i = 0; i < title.length; i++) {
	    		list_name.add(title[i]);
	    	}
	        textViews = new ArrayList<TextView>();
	        H_width = MyApplication.width/4;
	        int height = 70;
	        for (int i = 0; i < list_name.size(); i++) {
	            TextView textView = new TextView(context);
	            textView.setText(list_name.get(i));
	            textView.setTextSize(18);
	            textView.setTextColor(Color.WHITE);
	            textView.setWidth(H_width);
	            textView.setHeight(height);
	            // Logs 0 at this point, since the view has not yet been laid out.
	            Log.e("aa","text_width="+textView.getWidth());
	            textView.setPadding(0, 5, 0, 5);
	            textView.setGravity(Gravity.CENTER);
	            // The id equals the tab index, so onClick's default branch can pass it straight to
	            // setSelector.
	            textView.setId(i);
	            textView.setOnClickListener(this);
	            textViews.add(textView);
	            
	            // A 1 px by 50 px white divider, added after every tab except the last.
	            View view = new View(context);
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            params.width = 1;
	            params.height = 50;
	            params.gravity = Gravity.CENTER;
	            view.setLayoutParams(params);
	            view.setBackgroundColor(Color.WHITE);
	            main.addView(textView);
	            if(i!=list_name.size()-1){
	            	main.addView(view);
	            }
	            Log.e("aa","linearLayout_width="+main.getWidth());
	            View v = new View(context);
	            LinearLayout.LayoutParams paramsv = new LinearLayout.LayoutParams(
	            		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            paramsv.width = 1;
	            paramsv.height = 30;
	            paramsv.gravity = Gravity.CENTER;
	            v.setLayoutParams(paramsv);
	            v.setBackgroundResource(R.color.transparent);
	        }
	        // Highlights the first tab and loads its data.
	        setSelector(0);
	    }
	    public void AddData(){
			if(flag==1){
				flag=0;
				GetPlacetask task=new GetPlacetask();
				// 参数依次为 m、type_id、loc_id
				task.execute("0","5","0");	
			}
			serach_but.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
		}
	    
	 // 设置水平滚动工具条初始位置
	    public void initSelect() {
	        for (int i = 0; i < title.length; i++) {
	            if (i == 0) {
	                textViews.get(i).setTextColor(0xff208edd);
	                horizontalScrollView.smoothScrollTo(0, 0);
	            } else {
	                textViews.get(i).setTextColor(Color.BLACK);
	            }
	        }

	    }
	 int tid;  
	    /* 选中指定标签并加载对应地区的数据 */
	    public void setSelector(int id) {
	        for (int i = 0; i < title.length; i++) {
	            if (id == i) {
	                textViews.get(id).setTextColor(0xff208edd);
	                if(i>2){
	                	// For tabs past index 2, the offset is tab width times index minus 180;
	                	// for example, 270 * 5 - 180 = 1170.
	                	horizontalScrollView.smoothScrollTo(textViews.get(i).getWidth()*i-180, 0);
	                }
	                else{
	                	horizontalScrollView.smoothScrollTo(0, 0);
	                }
	                // Footer paging reads tid so that further pages come from the same region.
	                tid=id;
	                GetPlaceData(id);
	            } else {
	                textViews.get(i).setTextColor(Color.BLACK);
	            }
	        }
	    }
	    /**
	     * Maps a tab index to the loc_id sent in the request; here each index maps to itself.
	     */
	    private int[] titleId={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34};
	    public void GetPlaceData(int id){
	     	// Empties the shown rows in place and notifies the adapter so the old region
	     	// disappears while the new request runs.
	     	if(list!=null){
	     		list.clear();
	     		if(adapter!=null){
	     			adapter.notifyDataSetChanged();
	     		}
	     	}
	    	GetPlacetask task=new GetPlacetask();
	    	task.execute("0","5",""+titleId[id]);
	    }
	    @Override
	    public void onDestroy() {
	    	log.e("DiFangFaGui onDestroy");
	    	super.onDestroy();
	    }
	    /**
	     * Takes m, type_id and loc_id as strings. It shows the progress dialog, then fetches and
	     * parses the response off the UI thread, then installs the "data" rows.
	     */
	    class GetPlacetask extends AsyncTask<String, Void, Map<?, ?>>{
			@Override
			protected Map<?, ?> doInBackground(String... params) {
				Map<?, ?> map=null;
				String value;
				value=MyTools.getURLData(DateInfo.URL + "laws.json?m="+params[0]+"&type_id="+params[1]+"&loc_id="+params[2]);
				try {
					Log.i("======", value);
					// A parse failure is caught, and the task then delivers null.
					map=JSONUtil.getInstance().toMap(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
			}
			@Override
			protected void onPostExecute(Map<?, ?> result) {
				if(result!=null){
					mapinfo=(HashMap<String, Object>) result;
					// When "data" is missing or equals the string "[]", list and the adapter are
					// left as they were.
					if(mapinfo.get("data")!=null && !"[]".equals(mapinfo.get("data"))){
						// The parsed object itself becomes list, so later appends modify this
						// parsed collection.
						list=(List<HashMap<String, Object>>) mapinfo.get("data");
						Log.e("=====",""+list);
						addApater();
					}
				}
				// The dialog is dismissed whether or not a result arrived.
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
			/**
			 * Builds a fresh adapter over list and refreshes it once more 100 ms later.
			 */
			public void addApater(){
				if(list!=null){
            		adapter = new IntroductAdapter(context, list);
					difang_list.setAdapter(adapter);
					Handler del=new Handler();
					del.postDelayed(new Runnable() {
						public void run() {
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						};
					}, 100);
				}
			}
			@Override
			protected void onPreExecute() {
				// A single dialog is reused across tasks; one left showing is dismissed before
				// being shown again.
				if (progressDialog == null)
					progressDialog = new ProgressDialog(context);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				View view=LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
				progressDialog.setContentView(view);
				super.onPreExecute();
			}
	    }	    
	    /**
	     * Performs a blocking fetch, so it must run off the UI thread. With m 0 it requests a
	     * region's first page; otherwise it requests the page after id. Type 5 is written into
	     * both URLs, so type_id only appears in the log. It returns null on a failed fetch or
	     * parse, or when the result is not a HashMap.
	     */
	    public HashMap<String, Object> GetData(int m,String id,int type_id,int loc_id){
	    	Object map = null;
	    	String value;
	    	try {
	    		Log.i("====地方法规", DateInfo.URL + "laws.json?m="+m+"&id="+id+"&type_id="+type_id+"&loc_id="+loc_id);
	    		if(m==0){
	    			value=MyTools.getURLData(DateInfo.URL + "laws.json?m=0&type_id=5&loc_id="+loc_id+"");
	    		}
	    		else{
	    			value=MyTools.getURLData(DateInfo.URL + "laws.json?m=1&type_id=5&loc_id="+loc_id+"&id="+id);
	    		}
				Log.e("***",value);
				map=JSONUtil.getInstance().toMap(value);
			}  catch (Exception e1) {
				e1.printStackTrace();
			}
	    	try {
	    		return (HashMap<String, Object>) map;
			} catch (Exception e) {
				return null;
			}
	    }
	    /**
	     * Passes m 1 with the region and last row id to GetData, then hands a non-null page to
	     * myHandler as a what=1 message.
	     */
	    public void loadNextPage(final int tid, final String id){
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> page=GetData(1,id,5,tid);
					if(page!=null){
						Message msg=new Message();
						msg.what=1;
						msg.obj=page;
						myHandler.sendMessage(msg);
					}
				}
				
			}).start();
	    }
	    
	    /**
	     * Runs on the thread that created the fragment and appends each "data" row to list. Any
	     * exception, such as list being null, is swallowed, and that page is dropped.
	     */
	    Handler myHandler=new Handler(){
	    	@Override 
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
	    		case 1: 
	    			try {
		    		listitem=(List<HashMap<String, Object>>) ((HashMap<String, Object>) msg.obj).get("data");
					if(listitem!=null){
						for(int i=0;i<listitem.size();i++){
							Log.i("===", ""+listitem.get(i).get("pub_date"));
							list.add(listitem.get(i));
						}
		            }
					if(adapter!=null){
							Log.e("====", "chengee");
							adapter.notifyDataSetChanged();
					}else {
						Log.e("====", "update");
						if(list!=null){
							adapter = new IntroductAdapter(context, list);
							difang_list.setAdapter(adapter);
						}
					}
	    			} catch (Exception e) {
	    				
	    			}
	    			break;
	    		default:
	    			break;
	    		}
	    		super.handleMessage(msg);
	    	}
	    };

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			 // The next page is requested after a 1000 ms delay.
			 mPullToRefreshView.postDelayed(new Runnable() {
		            public void run() {  
		            	// 列表为空时没有可继续加载的最后一条
		            	if(list!=null && !list.isEmpty()){
		            		// Uses the last shown row's id as the cursor; for example, a last id
		            		// of 120 asks for the rows after 120.
		            		String id=""+list.get(list.size()-1).get("id");
		            		loadNextPage(tid,id);
		            	}
		            	// Completes the footer right away; the page itself arrives later through
		            	// myHandler.
		            	mPullToRefreshView.onFooterRefreshComplete();
		            }
		        }, 1000);
		}
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			 // Pull-down does not reload; it only ends the header indicator after 1000 ms.
			 mPullToRefreshView.postDelayed(new Runnable() {
		            public void run() { 
		            	mPullToRefreshView.onHeaderRefreshComplete();
		            }
		        }, 1000);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case  R.id.serach_but:
				Intent intent=new Intent(context,ResurchActivity.class);
				intent.putExtra("type_id", 5);
				context.startActivity(intent);
				break;
			default:
				// Any view other than the search button is a region tab whose id is its index.
				setSelector(v.getId());
				break;
			}
			
		}
}
