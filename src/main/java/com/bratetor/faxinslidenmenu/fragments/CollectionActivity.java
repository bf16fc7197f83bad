/*
 * Lists the laws saved under one collection directory, with the directory id in the "typeid" extra
 * and the screen title in "name". The rows are read from the local database on every resume into
 * the list the adapter holds. A tap passes the whole saved row to MyLoveToDetailInfoActivity.
 */
package com.bratetor.faxinslidenmenu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.adapter.IntroductAdapter;
import com.bratetor.mei.db.DateBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The laws saved in one collection directory ("typeid"), under its "name". A tap opens the saved
 * law offline.
 */
public class CollectionActivity extends Activity {
	/**
	 * Read order for each row. Index i of the cursor maps to columns[i].
	 */
	String[] columns = { "id", "title", "doc_id", "impl_date", "pub_dept", "body", "type", "time" };
	ListView listview;
	/**
	 * Created once and only ever cleared and refilled, so the adapter built in onCreate keeps
	 * pointing at it.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	IntroductAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name"));
		((Button) findViewById(R.id.backs)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		adapter = new IntroductAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectionActivity.this, MyLoveToDetailInfoActivity.class);
				// The saved row, including its body, travels in the intent as a serializable map.
				intent.putExtra("map", list.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * Reloads on every resume, so a law uncollected in its detail screen leaves the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so a reload never duplicates rows.
		list.clear();
		SQLiteDatabase db = new DateBaseHelper(this).getReadableDatabase();
		// Newest saves come first, ordered by systime descending.
		Cursor cursor = db.query("faxing", columns, "loveid=?",
				new String[] { getIntent().getStringExtra("typeid") }, null, null, "systime desc");
		while (cursor.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < columns.length; i++) {
				// Every column is read as a string.
				row.put(columns[i], cursor.getString(i));
			}
			// IntroductAdapter shows "pub_date", so the saved time is copied under that key.
			row.put("pub_date", row.get("time"));
			list.add(row);
		}
		// The cursor and the database are closed on each reload. The next resume opens them again.
		cursor.close();
		db.close();
		adapter.notifyDataSetChanged();
	}
}
