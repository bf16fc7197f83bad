/*
 * SQLite helper for a database named notices, at version 1, with one table named notice. addInfo
 * inserts a row built from a nested data map, clean deletes every row, and serach counts the rows
 * of a given type. onUpgrade is empty, so raising the version number leaves the existing schema
 * unchanged.
 */
package com.bratetor.mei.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class MyDateBaseHehelpe extends SQLiteOpenHelper {

	public MyDateBaseHehelpe(Context context ) {
		super(context, "notices", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ids is the INTEGER PRIMARY KEY, so SQLite assigns it on insert; id, type and showtimes
		// receive strings from addInfo, which INTEGER affinity stores as numbers when they look
		// numeric.
		db.execSQL("CREATE TABLE notice (_ids INTEGER PRIMARY KEY,id  INTEGER,type INTEGER,showtimes INTEGER, info TEXT );");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	public void addInfo(HashMap<String, Object> maps ,SQLiteDatabase db){
		
		// maps must hold a HashMap under data: any other type throws ClassCastException, and a
		// missing entry leads to a NullPointerException on the next line.
		HashMap<String, Object> map=(HashMap<String, Object>) maps.get("data");
		ContentValues values = new ContentValues();
		// String concatenation turns an absent value into the text null instead of throwing.
		values.put("id", map.get("id")+"");
		values.put("type", map.get("type")+"");
		values.put("showtimes", map.get("show_times")+"");
		values.put("info", maps.get("data")+"");

	    db.insert("notice", null, values);
		// The database passed in is closed here, so the caller cannot reuse it after this call.
		db.close();

	}
	public int clean() {
		int counts = 0;
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row, and delete returns how many rows were removed.
		counts=db.delete("notice", null, null);
		db.close();
		return counts;
	}
	
	// 返回指定type的记录条数
	public int serach(String type) {
		SQLiteDatabase db = getReadableDatabase();
		// type is compared through a bound argument; INTEGER affinity still lets a numeric string
		// such as 2 match rows stored as the number 2.
		Cursor cursor = db.query("notice", null, "type=?", new String[] { type }, null, null, null);
		int c=0;
		if (cursor != null) {
			c = cursor.getCount();
			cursor.close();
		}
		return c;
	}
	
	

}
