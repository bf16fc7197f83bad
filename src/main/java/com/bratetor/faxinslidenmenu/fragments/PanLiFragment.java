/*
 * Shows a pull-to-refresh list of cases loaded from the "v2/cases" endpoint. When the view is
 * created, GetPanLiChildtask loads the first page behind a progress dialog, replaces the shared
 * list and builds a new IntroductAdapter over it. A footer pull fetches the page after the last
 * row's id on a plain thread, stores the result in mapitem and sends message 1 to mHandler, which
 * appends the rows on the handler's thread. A header pull reloads the first page. Tapping a row
 * opens the detail screen when user info is stored, otherwise the login screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.CommonLog;
import com.bratetor.faxinslidenmenu.LogFactory;
import com.bratetor.faxinslidenmenu.adapter.IntroductAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.until.ISFirstUntil;
import com.bratetor.mei.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanLiFragment extends CommonFragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final CommonLog log = LogFactory.createLog();
    /**
     * Set by the one-argument constructor or by onAttach; used for intents, dialogs, toasts and
     * the server calls.
     */
    private Context context;
    Button left;
    Button serach_but;
    TextView city;
    View view;
    MyApplication app;
    ImageView food;
    ImageView mainmessage;
    ImageView enterainment;
    ImageView hotel;
    private ProgressDialog progressDialog;
    int flag = 1;
    /**
     * Rows the adapter displays. A first-page load replaces this object, and a next page is
     * appended to it in place, so the adapter must wrap this same instance.
     */
    List<HashMap<String, Object>> list;
    List<HashMap<String, Object>> listitem;
    /**
     * Written by the worker thread in getDataPage and read by mHandler once message 1 arrives.
     */
    HashMap<String, Object> mapitem;
    Handler handler;
    HashMap<String, Object> map;
    IntroductAdapter adapter;
    ListView panlichild_list;
    int index;
    PullToRefreshView mPullToRefreshView;
    public PanLiFragment() {
    }
    public PanLiFragment(Context context) {
        this.context = context;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Covers instances built with the no-argument constructor, which never set context.
        context = activity;
    }

    /**
     * A Handler built without a looper runs on the thread that creates the fragment, so list
     * changes and notifyDataSetChanged happen there rather than on the worker thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // mapitem is null when the list was empty or the server returned nothing;
                        // then no rows are appended.
                        if (mapitem != null) {
                            listitem=(List<HashMap<String, Object>>) mapitem.get("data");
                            if(listitem!=null){
                            for(int i=0;i!=listitem.size();i++){
                                // Appends in place so the existing adapter sees the new rows after
                                // notifyDataSetChanged.
                                list.add(listitem.get(i));
                            }
                            }
                            adapter.notifyDataSetChanged();
                            if (listitem != null)
                                listitem.clear();
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.e("PanLiFragment onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.panli_item, null);
        // Must run before getData, because onPostExecute sets the adapter on panlichild_list.
        initView(view);
        left = (Button) view.findViewById(R.id.left);
        serach_but = (Button) view.findViewById(R.id.serach_but);
        serach_but.setOnClickListener(this);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.sm.toggle();
            }
        });

        // Starts a first-page load every time the view is created.
        getData();
        return view;
    }

    public void initView(View view) {
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        panlichild_list = (ListView) view.findViewById(R.id.panlichild_list);
        panlichild_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // A non-empty stored user-info string counts as logged in.
                String islogin = ISFirstUntil.isGetUserInfo(context);
                if (!TextUtils.isEmpty(islogin)) {
                    Intent i = new Intent(context, PanLiDetailInfoActivity.class);
                    Bundle bu = new Bundle();
                    i.putExtra("type_id", 3);
                    // arg2 is the clicked position, used as an index into list, the list the
                    // adapter was built on.
                    bu.putSerializable("map",list.get(arg2));
                    i.putExtras(bu);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, LoginActivity.class);
                    startActivity(i);
                    Toast.makeText(context, "你还未登录，请先到个人中心进行登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(PanLiFragment.this);
        mPullToRefreshView.setOnFooterRefreshListener(PanLiFragment.this);
    }

    //获取评理首页基本信息
    public void getData() {

        GetPanLiChildtask task = new GetPanLiChildtask();
        // Passes "0" and "" as the page arguments; the next-page request passes "1" and the last
        // row's id instead.
        task.execute("0", "");

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serach_but:
                Intent i = new Intent(context,ResurchActivity.class);
                i.putExtra("type_id", 3);
                context.startActivity(i);
                break;
        }
    }

    public void addApater() {
        if (list != null) {

            // Built anew on each successful first-page load, so after a header refresh the
            // ListView shows the new list object.
            adapter = new IntroductAdapter(context, list);
            panlichild_list.setAdapter(adapter);

        }
    }

    //上拉加载下一页
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000 ms before requesting. The footer is marked complete as soon as the thread
        // starts, before any rows arrive.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                getDataPage();
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    //获取page页面 并且刷新数据
    public void getDataPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The argument 1 is not used by getListData; the page comes from the last row's
                // id.
                mapitem = getListData(1);
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    //以列表最后一条的id请求下一页
    public HashMap<String, Object> getListData(int index) {
        // Without rows there is no last id to page from, so null is returned and the handler
        // appends nothing.
        if (list == null || list.isEmpty()) {
            return null;
        }

        // For example, if the last row's id is 57, this requests "v2/cases" with "1" and "57".
        return (HashMap<String, Object>) DateInfo.getDataFromSer(context, "v2/cases", "1", list.get(list.size() - 1).get("id") + "", null, null);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                getData();
                // getData runs asynchronously, so this notifies the adapter in place now; the
                // reloaded rows arrive later through onPostExecute, which installs a new adapter.
                if(mPullToRefreshView.onHeaderRefreshComplete() && adapter != null){
                    adapter.notifyDataSetChanged();
                }

            }
        }, 1000);
    }

    class GetPanLiChildtask extends AsyncTask<String, Void, Map<?, ?>> {
        @Override
        protected Map<?, ?> doInBackground(String... arg0) {

            // doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the
            // main thread, so the list and adapter are only touched there.
            return DateInfo.getDataFromSer(context, "v2/cases",
                    arg0[0], arg0[1], null, null);
        }

        @Override
        protected void onPostExecute(Map<?, ?> result) {
            if (result != null) {
                map = (HashMap<String, Object>) result;
                if (map.get("data") != null) {
                    // Replaces list outright, so rows appended by earlier footer pulls are
                    // dropped.
                    list = (List<HashMap<String, Object>>) map.get("data");
                    if (!list.isEmpty())
                        ISFirstUntil.saveGetPaoPao3Info(context, "3," + list.get(0).get("id"));
                    addApater();
                }
            }
            // Dismissed even when result is null, so a failed load does not leave the dialog up.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // One dialog is reused across loads; one still showing from an earlier load is
            // dismissed first.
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
            // Set after show(), because showing the dialog for the first time installs its own
            // content, which would replace a layout set earlier.
            progressDialog.setContentView(view);

            super.onPreExecute();
        }
    }

}
