/*
 * Shows the saved directory rows in a list and lets the user either pick one, which returns its id
 * to the caller, or add a new one through a small input dialog. init loads the rows from
 * DateBaseHelper.queryTable into a BaseInfoAdapter. The Activity is the click listener for its own
 * buttons and for the dialog's Ok and Cancel views. The Ok and Cancel branches of onClick
 * therefore depend on setDailog having already set dailog and txt_info. After an insert, the table
 * is queried again and pushed into the same adapter.
 */
package com.bratetor.faxinslidenmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.adapter.BaseInfoAdapter;
import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.entity.SerachEntity;

import java.util.List;

public class AddTagNameActivity extends Activity implements View.OnClickListener {
	Context context;
	Button backs;
	Button add;
	ListView listview;
	DateBaseHelper dbh;
	List<SerachEntity> list;
	BaseInfoAdapter adapter;
	AlertDialog dailog;
	TextView txt_title, txt_info, Cancel, Ok;
	int selectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addtag);
		context = this;
		init();
	}

	// 初始化
	public void init() {
		backs = (Button) findViewById(R.id.backs);
		backs.setOnClickListener(this);
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		// This helper serves only the first load; the Ok branch makes its own helper for the
		// insert and the reload.
		dbh = new DateBaseHelper(context);
		list = dbh.queryTable();
		adapter = new BaseInfoAdapter(context);
		adapter.setList(list);
		listview.setAdapter(adapter);
		// Tapping a row returns its id as the "id" extra with result code
		// Activity.RESULT_OK. A null entry from an out-of-range position is ignored.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SerachEntity en = adapter.getIndexInfo(position);
				if (en != null) {
					Intent intent = new Intent();
					intent.putExtra("id", en.id);
					AddTagNameActivity.this.setResult(RESULT_OK, intent);
					AddTagNameActivity.this.finish();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id because one listener serves both the layout buttons and the
		// dialog views wired up in setDailog.
		switch (v.getId()) {
		case R.id.backs:
			this.finish();
			break;
		case R.id.add:
			setDailog();
			break;
		case R.id.Cancel:
			dailog.dismiss();
			break;
		case R.id.Ok: {
			// The keyboard is hidden on a best-effort basis: any exception, such as
			// getCurrentFocus returning null, is swallowed so that saving still goes ahead.
			try {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			// The text is trimmed first, so input of only spaces counts as empty, shows the toast
			// and leaves the dialog open.
			String info = txt_info.getText().toString().trim();
			if (TextUtils.isEmpty(info)) {
				Toast.makeText(context, "请输入目录名称", Toast.LENGTH_SHORT).show();
				return;
			}
			DateBaseHelper db = new DateBaseHelper(context);
			db.insertTable(info);
			dailog.dismiss();
			// Re-querying after the insert makes the new row appear; setList copies the rows into
			// the adapter's own list and refreshes the view.
			list = db.queryTable();
			adapter.setList(list);

		}
			break;
		default:
			break;
		}

	}

	// 自定义dailog 添加
	public void setDailog() {
		// A new view and dialog are inflated on each call, and the fields are overwritten, so Ok
		// and Cancel always act on the dialog shown most recently.
		View views = LayoutInflater.from(context).inflate(R.layout.txts_dialog,
				null);
		txt_title = (TextView) views.findViewById(R.id.txt_title);
		txt_info = (TextView) views.findViewById(R.id.txt_info);
		Cancel = (TextView) views.findViewById(R.id.Cancel);
		Ok = (TextView) views.findViewById(R.id.Ok);
		dailog = new AlertDialog.Builder(context).setView(views).create();
		dailog.show();
		Ok.setOnClickListener(this);
		Cancel.setOnClickListener(this);
	}

}
