/*
 * Shows the entries stored in the local DateBaseHelper table as a list and lets the user add,
 * rename, delete or open them. Each change writes to the database, re-queries the whole table and
 * hands the new list to the adapter; onResume does the same, so the list reflects edits made while
 * the fragment was hidden. A tap opens CollectionActivity for that entry, and a long press opens a
 * chooser whose first item renames and whose second deletes. The add and rename dialogs share the
 * txt_title, txt_info, Cancel and Ok fields, so whichever dialog was built last owns them.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.adapter.BaseInfoAdapter;
import com.bratetor.mei.base.MyApplication;
import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.entity.SerachEntity;

import java.util.List;

public class MyLove extends CommonFragment implements View.OnClickListener {
	private Context context;
	Button left;
	TextView serach;
	View view;
	DateBaseHelper dbh;
	ListView listview;
	BaseInfoAdapter adapter;
	List<SerachEntity> list;
	TextView txt_title, txt_info, Cancel, Ok;
	AlertDialog dailog_edit;
	AlertDialog dailog_add;
	/**
	 * Order matters: getSelectDaialog treats position 0 as rename and any other position as
	 * delete.
	 */
	final String[] items = { "编辑名称", "删除" };
	MyApplication app;

	public MyLove() {
	}
	public MyLove(Context context) {
		super();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(context).inflate(R.layout.mylove, null);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on dbh and adapter having been set by init from onCreateView, which the fragment
		// lifecycle runs before onResume.
		list = dbh.queryTable();
		adapter.setList(list);
	}

	public void init(View view) {
		left = (Button) view.findViewById(R.id.left);
		left.setOnClickListener(this);
		serach = (TextView) view.findViewById(R.id.serach);
		serach.setOnClickListener(this);
		listview = (ListView) view.findViewById(R.id.listview);
		dbh = new DateBaseHelper(context);
		list = dbh.queryTable();
		adapter = new BaseInfoAdapter(context);
		adapter.setList(list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				SerachEntity en = adapter.getIndexInfo(position);
				if (en != null) {
					Intent intent = new Intent(context,
							CollectionActivity.class);
					// Both extras are sent as strings by appending an empty string, so a null name
					// arrives as the text "null".
					intent.putExtra("typeid", en.id + "");
					intent.putExtra("name", en.name + "");
					startActivity(intent);
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				SerachEntity en = adapter.getIndexInfo(index);
				if (en != null) {
					getSelectDaialog(en.id);
				}
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

	}

	/**
	 * id is final so the anonymous listener can capture it and pass it to setDailog or delete.
	 */
	public void getSelectDaialog(final int id) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("选择操作类型")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int position) {
						if (position == 0) {
							setDailog(id);
						} else {
							delete(id);
						}
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	public void setDailog(final int id) {
		View View_Dai = LayoutInflater.from(context).inflate(
				R.layout.edit_dialog, null);
		txt_title = (TextView) View_Dai.findViewById(R.id.txt_title);
		txt_info = (TextView) View_Dai.findViewById(R.id.txt_info);
		Cancel = (TextView) View_Dai.findViewById(R.id.Cancel);
		Ok = (TextView) View_Dai.findViewById(R.id.Ok);
		dailog_edit = new AlertDialog.Builder(context).setView(View_Dai)
				.create();
		dailog_edit.show();
		Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				update(id);
			}
		});
		// The edit dialog's Cancel is routed to this fragment's onClick, whose R.id.Cancel case
		// dismisses dailog_edit; the add dialog's Cancel gets its own listener instead.
		Cancel.setOnClickListener(this);
	}

	/**
	 * 修改名称
	 */
	public void update(int id) {
		// Hiding the keyboard is best effort: any exception, such as one from having no focused
		// view, is swallowed so the rename still runs.
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
		String name = txt_info.getText().toString().trim();
		// A blank or whitespace-only name keeps the dialog open and only shows a toast; otherwise
		// the dialog closes before the row is updated and the list is reloaded.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, "你还未输入的目录", Toast.LENGTH_SHORT).show();
		} else {
			dailog_edit.dismiss();
			dbh.updateTable(id, name);
			list = dbh.queryTable();
			adapter.setList(list);
		}
	}

	/**
	 * 删除
	 */
	public void delete(int id) {
		// After the row is removed, the list is reloaded and the static
		// NavigationFragment.update() is called, a step that rename and add do not take.
		dbh.deleteTwo(id);
		list = dbh.queryTable();
		adapter.setList(list);
		NavigationFragment.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left: {
			MyApplication.sm.toggle();
		}
			break;
		case R.id.serach: {
			AddDailog();
		}
			break;
		case R.id.Cancel: {
			dailog_edit.dismiss();
		}
			break;
		}
	}

	public void AddDailog() {
		View v = LayoutInflater.from(context).inflate(R.layout.txts_dialog,
				null);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		txt_info = (TextView) v.findViewById(R.id.txt_info);
		Cancel = (TextView) v.findViewById(R.id.Cancel);
		Ok = (TextView) v.findViewById(R.id.Ok);
		dailog_add = new AlertDialog.Builder(context).setView(v).create();
		dailog_add.show();
		Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddData();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailog_add.dismiss();
			}
		});
	}

	public void AddData() {
		String name = txt_info.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, "请输入目录名称", Toast.LENGTH_SHORT).show();
		} else {
			// Inserts through a new helper local to this call rather than the dbh field, then
			// re-queries through that same local helper before refreshing the adapter.
			DateBaseHelper dbh = new DateBaseHelper(context);
			dbh.insertTable(name);
			dailog_add.dismiss();
			list = dbh.queryTable();
			adapter.setList(list);
		}
	}
}
