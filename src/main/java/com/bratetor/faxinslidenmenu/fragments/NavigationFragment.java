/*
 * Builds the slide-out menu of seven entries and keeps its counters up to date. A tap in onClick
 * asks FragmentControlCenter for a FragmentModel, hands it to MainActivity.switchContent, then
 * change() highlights the tapped entry. getData counts rows of the local "faxing" table into lt6.
 * GetHomeDataTask fetches "law_types.json" into listmap, which initText writes into lt1 to lt5.
 * GetPaoPaoDataTask sends the stored paopao values to "law_types/latest.json" and shows or hides
 * the lt11, lt33 and lt44 badges. The static navigation field lets update() refresh the row count
 * from outside.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.FragmentControlCenter;
import com.bratetor.faxinslidenmenu.FragmentModel;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.faxinslidenmenu.MainActivity;
import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationFragment extends Fragment implements View.OnClickListener  {
	
	
	private static final CommonLog log = LogFactory.createLog();
	private FrameLayout item00Layout;
	private FrameLayout item01Layout;
	private FrameLayout item02Layout;
	private FrameLayout item03Layout;
	private FrameLayout item04Layout;
	/**
	 * The seven entry layouts, added in setupViews so that index 0 to 6 matches the entries' order
	 * on screen.
	 */
	List<FrameLayout> r_list;
	private LinearLayout titleLayout;
	private View view;
	private FragmentControlCenter mControlCenter;
	private int currentTab = 0;
	Context context;
	private ProgressDialog progressDialog;
	private FrameLayout item05Layout;
	private FrameLayout item06Layout;
	/**
	 * Always 1 in this class, so setupViews always checks for paopao values.
	 */
	int flag=1;
	/**
	 * Indices 5 and 6 hold the same image in both arrays, so for those entries only the background
	 * colour changes on selection.
	 */
	int [] selectedImages={R.drawable.m_on,R.drawable.m_on,R.drawable.m_on,R.drawable.m_on,R.drawable.m_on,R.drawable.m5,R.drawable.m6};
	/**
	 * Images for unselected entries; change() picks selectedImages for the chosen index and
	 * unselectedImages for every other one.
	 */
	int [] unselectedImages={R.drawable.m_off,R.drawable.m_off,R.drawable.m_off,R.drawable.m_off,R.drawable.m_off,R.drawable.m5,R.drawable.m6};
	
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView image4;
	ImageView image5;
	ImageView image6;
	ImageView image7;

	/**
	 * The seven icons, with the same index order as r_list; change() loops over exactly seven
	 * indices, so both lists must keep seven entries.
	 */
	List<ImageView> list;
	
	TextView lt1;
	TextView lt2;
	TextView lt3;
	TextView lt4;
	TextView lt5;
	TextView lt6;
	TextView lt11;
	TextView lt33;
	TextView lt44;
	/**
	 * Set by GetHomeDataTask; initText reads indices 0 to 4, so it needs at least five entries.
	 */
	List<Map<String, Object>> listmap ;
	/**
	 * Starts at 1 and becomes 0 once any other entry is tapped; nothing here sets it back to 1.
	 */
	int flag_t = 1;
	/**
	 * Set only by the Context constructor, so it stays null when the no-argument constructor is
	 * used and update() then does nothing.
	 */
	public static NavigationFragment navigation ;
	/**
	 * Leaves context unset until onAttach supplies the host activity.
	 */
	public NavigationFragment() {
	}
	public NavigationFragment(Context context) {
		super();
		this.context = context;
		navigation = this;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces any context passed to the constructor, so dialogs and resources use the
		// attached activity.
		context = activity;
	}
	
	/**
	 * 刷新本地数据条数
	 */
	public static void update(){
		if (navigation != null) {
			navigation.getData();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.e("NavigationFragment onCreate");
		mControlCenter = FragmentControlCenter.getInstance(getActivity());

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because setupViews looks up every child view through it.
		view = inflater.inflate(R.layout.leftmenu, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.e("NavigationFragment onActivityCreated");
		// Runs here rather than in onCreate because view only exists once onCreateView has
		// returned.
		setupViews();
	}

	@Override
	public void onResume() {
		Log.e("====Onre","onResume");
		// Recounted on each resume so that rows added while this fragment was hidden show up in
		// lt6.
		getData();
		super.onResume();
	}
	
	private void setupViews() {
		// The add order of r_list and list fixes the index used by change() and onClick; both must
		// stay aligned with selectedImages and unselectedImages.
		r_list = new ArrayList<FrameLayout>();
		item00Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item00Layout);
		item01Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item01Layout);
		item02Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item02Layout);
		item03Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item03Layout);
		item04Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item04Layout);
		r_list.add(item00Layout);
		r_list.add(item01Layout);
		r_list.add(item02Layout);
		r_list.add(item03Layout);
		r_list.add(item04Layout);
		item05Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item05Layout);
		item06Layout = (FrameLayout) view.findViewById(R.id.leftmenu_item06Layout);
		r_list.add(item05Layout);
		r_list.add(item06Layout);
		item00Layout.setOnClickListener(this);
		item01Layout.setOnClickListener(this);
		item02Layout.setOnClickListener(this);
		item03Layout.setOnClickListener(this);
		item04Layout.setOnClickListener(this);
		item05Layout.setOnClickListener(this);
		item06Layout.setOnClickListener(this);

		titleLayout = (LinearLayout) view.findViewById(R.id.leftmenu_titleLayout);
		
		list = new ArrayList<ImageView>();
		image1 = (ImageView) view.findViewById(R.id.image1);
		image2= (ImageView) view.findViewById(R.id.image2);
		image3= (ImageView) view.findViewById(R.id.image3);
		image4= (ImageView) view.findViewById(R.id.image4);
		image5= (ImageView) view.findViewById(R.id.image5);
		image6= (ImageView) view.findViewById(R.id.image6);
		image7= (ImageView) view.findViewById(R.id.image7);
		
		
	    list.add(image1);
	    list.add(image2);
	    list.add(image3);
	    list.add(image4);
	    list.add(image5);
	    list.add(image6);
	    list.add(image7);
		
	    
	    
	    lt1=(TextView) view.findViewById(R.id.lt1);
	    lt2=(TextView) view.findViewById(R.id.lt2);
	    lt3=(TextView) view.findViewById(R.id.lt3);
	    lt4=(TextView) view.findViewById(R.id.lt4);
	    lt5=(TextView) view.findViewById(R.id.lt5);
	    lt6=(TextView) view.findViewById(R.id.lt6);
	    lt11=(TextView) view.findViewById(R.id.lt11);
	    lt33=(TextView) view.findViewById(R.id.lt33);
	    lt44=(TextView) view.findViewById(R.id.lt44);
	    
	    // The count is filled at once from the local database, while the type counts come later
	    // from the network task, behind a progress dialog.
	    getData();
	    GetHomeDataTask task = new GetHomeDataTask();
	    task.execute("");
	    
	    if(flag==1){
	    	// Joins the non-null stored values with colons. For example, "a", "b" and null give
	    	// "a:b:", the trailing-colon step below trims this to "a:b", and a lone third value
	    	// "c" stays "c".
	    	paopaos="";
	    	String paopao1 = ISFirstUntil.isGetPaoPao1Info(context);
	    	String paopao2 = ISFirstUntil.isGetPaoPao2Info(context);
	    	String paopao3 = ISFirstUntil.isGetPaoPao3Info(context);
	    	if(paopao1!=null){
	    		paopaos=paopaos+paopao1+":";
	    	}
	    	if(paopao2!=null){
	    		paopaos=paopaos+paopao2+":";
	    	}
	    	if(paopao3!=null){
	    		paopaos=paopaos+paopao3;
	    	}
	    	// The empty check must come first, because charAt on an empty string would throw.
	    	if(!"".equals(paopaos)&&":".equals(String.valueOf(paopaos.charAt(paopaos.length()-1)))){
	    		paopaos=paopaos.substring(0, paopaos.length()-1);
	    	}
	    	Log.e("====***t:",paopaos);
    		// If all three values are null, the string stays empty and no request is sent.
    		if(!"".equals(paopaos)){
    			GetPaoPaoDataTask ts = new GetPaoPaoDataTask();
    		    ts.execute(paopaos);
    		}
	    }
	    
	
	}
	
	Cursor cursor;
	SQLiteDatabase db;
	DateBaseHelper dbh;
	
	String [] columns ={"id","time","title","doc_id","impl_date","pub_dept","body"};
	int countcur=0;
	/**
	 * Opens a new helper and database on each call, counts every row of "faxing", writes the count
	 * to lt6, then closes the cursor and the database. Any exception is swallowed, so lt6 keeps
	 * its previous text.
	 */
	public void getData(){

		try {
			
			dbh = new DateBaseHelper(context);
			db = dbh.getReadableDatabase();
			
			cursor = db.query("faxing", 
					columns, 
					null,
					null, null, null, null);
			countcur = cursor.getCount();
			lt6.setText(""+countcur);
			
			cursor.close();
			db.close();
			
		} catch (Exception e) {
		}
		
	
	}
	
	String paopaos="";
	
	
	/**
	 * Maps list positions to labels out of order: 0 goes to lt1, 3 to lt2, 1 to lt3, 2 to lt4 and
	 * 4 to lt5.
	 */
	public void initText(){
		if(listmap!=null){
			lt1.setText(""+listmap.get(0).get("laws_count"));
			lt2.setText(""+listmap.get(3).get("laws_count"));
			lt3.setText(""+listmap.get(1).get("laws_count"));
			lt4.setText(""+listmap.get(2).get("laws_count"));
			lt5.setText(""+listmap.get(4).get("laws_count"));
		}
		
		
	}
	
	
	
	/**
	 * Every go* method follows this pattern: it does nothing unless the fragment is attached to a
	 * MainActivity, then switches content to the model from the control center.
	 */
	private void goTouTiaoFragment() {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getTouTiaoFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}

	private void goDiFangFragment() {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getDiFangFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}

	//登录相关
	private void goLoginFragment() {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getLoginFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	/**查看设置功能
	 */
	private void goSetViewFragment()  {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getSetViewFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	private void goLoveFragment() {

		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getLoveFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
		
	}
	
	//判例
	
	private void goPanLiFragment() {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getPanLiFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}

	
	}
	private void goTechFragment() {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getTechFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}

	private void goBlogFragment() {
		if (getActivity() != null) {
			FragmentModel fragmentModel = mControlCenter.getBlogFragmentModel();
			if (getActivity() instanceof MainActivity) {
				MainActivity ra = (MainActivity) getActivity();
				ra.switchContent(fragmentModel);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftmenu_item00Layout:
			//法律法规
			if(flag_t!=1){
				goTouTiaoFragment();
				
			}
			change(0);
			break;
		case R.id.leftmenu_item01Layout:
			//部门规章
			goBlogFragment();
			
			change(1);
			flag_t =0;
			break;
		case R.id.leftmenu_item02Layout:
			//司法解释
			goTechFragment();
			change(2);
			flag_t =0;
			break;
		case R.id.leftmenu_item03Layout:
			//判例
			goPanLiFragment();
			
			change(3);
			flag_t =0;
			break;
		case R.id.leftmenu_item04Layout:
		    //地方法规
			goDiFangFragment();
			
			change(4);
			flag_t =0;
			break;
		case R.id.leftmenu_item05Layout:
		    //我的收藏
			goLoveFragment();
			
			change(5);
			flag_t =0;
			break;
		case R.id.leftmenu_item06Layout:
			//设置
			goSetViewFragment();
			
			change(6);
			flag_t =0;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Decodes a fresh bitmap for each of the seven icons on every call. An index outside 0 to 6
	 * leaves every entry unselected.
	 */
	public void change(int index){
		for(int i = 0;i<7;i++){
		Bitmap bit ;
			if(index==i){
				
			 bit = BitmapFactory.decodeResource(context.getResources(), selectedImages[i]);
					list.get(i).setImageBitmap(bit);
					r_list.get(i).setBackgroundColor(0xff282828);
			}else{
			 bit = BitmapFactory.decodeResource(context.getResources(),unselectedImages[i]);
					list.get(i).setImageBitmap(bit);
					r_list.get(i).setBackgroundColor(0xff333333);
			}
		}
	}
	
	/**
	 * doInBackground runs off the UI thread; onPreExecute and onPostExecute run on it, so they may
	 * touch views.
	 */
	class GetHomeDataTask extends AsyncTask<String, Void,Map<?, ?>>{

		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
			
				return DateInfo.getDataFromSer(context,"law_types.json", null,null, null, null);
			
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {
			if(result!=null){
				if(result.get("data")!=null){
					try {
						// If "data" is not a List, the exception is printed and initText still
						// runs with the previous listmap, or does nothing while it is null.
						listmap=(List<Map<String, Object>>) result.get("data");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					initText();
				}
			}
			// The dialog is dismissed whether or not the request returned data.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The single dialog is reused across runs; setContentView is called after show() so
			// the custom progress layout replaces the default content.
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
	/**泡泡的未读消息提示
	 */
	class GetPaoPaoDataTask extends AsyncTask<String, Void,Map<?, ?>>{

		@Override
		protected Map<?, ?> doInBackground(String... arg0) {
				return DateInfo.getDataFromSer(context,"law_types/latest.json", arg0[0],null, null, null);
		}

		@Override
		protected void onPostExecute(Map<?, ?> result) {
			List<HashMap<String, Object>> list_paopao;
			if(result!=null){
				// Comparing string forms accepts both a numeric and a string 0 as the success
				// code.
				if("0".equals(""+result.get("code"))){
					if(result.get("data")!=null){
						list_paopao = (List<HashMap<String, Object>>) result.get("data");
						for (int i = 0; i < list_paopao.size(); i++) {
							HashMap<String, Object> map =list_paopao.get(i);
							// type_id 1 drives lt11, 2 drives lt33 and 3 drives lt44; a count of
							// "0" hides the badge. lt44 only changes visibility, and unknown
							// type_ids are ignored.
							if("1".equals(""+map.get("type_id"))){
								if(!"0".equals(""+map.get("count"))){
									lt11.setText("+"+map.get("count"));
									lt11.setVisibility(View.VISIBLE);
								}else{
									lt11.setVisibility(View.GONE);
								}
							}else if("2".equals(""+map.get("type_id"))){
								if(!"0".equals(""+map.get("count"))){
									lt33.setText("+"+map.get("count"));
									lt33.setVisibility(View.VISIBLE);
								}else{
									lt33.setVisibility(View.GONE);
								}
							}else if("3".equals(""+map.get("type_id"))){
								if(!"0".equals(""+map.get("count"))){
									lt44.setVisibility(View.VISIBLE);
								}else{
									lt44.setVisibility(View.GONE);
								}
							}
							
						}
					}
					
				}
				}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
	}

}
