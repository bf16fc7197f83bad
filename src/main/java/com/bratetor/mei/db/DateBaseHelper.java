/*
 * Keeps an SQLite database, fx.db at version 4, with a faxing table of records and a love table of
 * titled groups; a faxing row points at its group through loveid. Each public method opens the
 * database itself through getWritableDatabase. queryTable joins the two tables to count records
 * per group, and deleteTwo removes a group together with its records.
 */
package com.bratetor.mei.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bratetor.mei.entity.SerachEntity;

import java.util.ArrayList;
import java.util.List;

public class DateBaseHelper extends SQLiteOpenHelper

{
	public DateBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)

	{
		super(context, name, factory, version);
	}

	public DateBaseHelper(Context context)

	{
		// Opens fx.db at version 4; an installed database with a lower version goes through
		// onUpgrade on first open.
		super(context, "fx.db", null, 4);
	}

	/**
	 * Runs only for a new database and already creates faxing with loveid and systime, so a fresh
	 * install never needs the ALTER steps in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)

	{

		/*
		 * 建立初始数据库表
		 */
		db.execSQL("CREATE TABLE faxing (id INTEGER PRIMARY KEY,time  TEXT,title TEXT,doc_id TEXT, impl_date TEXT, pub_dept TEXT, type  TEXT,loveid  INTEGER,systime  TEXT,body TEXT);");
		db.execSQL("CREATE TABLE  love(id INTEGER PRIMARY KEY,time  TEXT,title TEXT);");

	}

	/**
	 * Adds title to love unless a row with the same title already exists, which is checked with a
	 * bound query first. Returns true for any non-null title, whether it inserted or skipped; null
	 * returns false without opening the database.
	 */
	public boolean insertTable(String title)
	{
		boolean f = false;

		if (title != null)
		{
			SQLiteDatabase sld = getWritableDatabase();
			Cursor cursor = sld.rawQuery("SELECT title FROM love WHERE title = ?", new String[]{title});
			boolean isSame = cursor.getCount() > 0;
			cursor.close();

			ContentValues cv = new ContentValues();
			cv.put("title", title);
			// The millisecond timestamp is stored in the TEXT column time.
			cv.put("time", System.currentTimeMillis());

			if (isSame)
			{
				Log.e("===", "exit");
			}
			else
			{
				Log.e("===", "insert");
				sld.insert("love", null, cv);
			}

			sld.close();

			f = true;
		}
		return f;
	}

	/**
	 * Deletes the love row with this id, then every faxing row whose loveid matches it; the id is
	 * joined into the SQL as an int.
	 */
	public void deleteTwo(int id)
	{

		SQLiteDatabase sld = getWritableDatabase();
		String sql = "delete from love where id=" + id;
		String sql2 = "delete from faxing where loveid=" + id;
		sld.execSQL(sql);
		sld.execSQL(sql2);
		return;
	}



	/**
	 * Returns the id on the last row of an unordered SELECT over love, or -1 when love is empty.
	 */
	public int getTableId()
	{
		int i = -1;
		SQLiteDatabase sld = getWritableDatabase();
		Cursor cursor = sld.rawQuery("SELECT id FROM love", null);
		if (cursor != null && cursor.moveToLast())
		{
			i=cursor.getInt(0) ;
		}

		cursor.close();
		sld.close();
		Log.e("====", ":" + i);
		return i;
	}

	
	public List<SerachEntity> queryTable()
	{
		List<SerachEntity>list=new ArrayList<SerachEntity>();
		SQLiteDatabase sld = getWritableDatabase();
		// The left join keeps groups that have no records, and the CASE counts only joined faxing
		// rows, so such a group gets 0 instead of 1; a group with two faxing rows gives NUM 2.
		String sql="SELECT SUM(case when FF.id is null then 0 else 1 end) AS NUM ,SS.title ,SS.id FROM  love SS left join faxing FF on SS.id=FF.loveid group by SS.id";
		Cursor cursor = sld.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			SerachEntity sse=new SerachEntity();
			// The count is kept as text in num.
			sse.num=""+cursor.getInt(0) ;
			sse.name=cursor.getString(1) ;
			sse.id=cursor.getInt(2) ;
			list.add(sse);
			
		}

		cursor.close();
		sld.close();
		return list;
	}

	
	/**
	 * Sets the title of the love row with id i; when no such row exists nothing changes.
	 */
	public void updateTable(int i ,String name)
	{
		SQLiteDatabase sld = getWritableDatabase();

		Cursor cursor = sld.rawQuery("select * from love where id=" + i, null);

		if (cursor.getCount() > 0) {
			ContentValues conV = new ContentValues();
			conV.put("title", name);
			sld.update("love", conV, "id=?", new String[]{i + ""});
		}

		cursor.close();
		sld.close();
		return ;

	}
	
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.v("dbupgrade", "Upgrading alarms database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Only an upgrade whose target is 4 adds loveid and systime to faxing and creates love;
		// any other target version leaves the schema unchanged.
		if (newVersion == 4)
		{
			db.execSQL("ALTER TABLE faxing ADD COLUMN loveid INTEGER");
			db.execSQL("ALTER TABLE faxing ADD COLUMN systime TEXT");
			db.execSQL("CREATE TABLE  love(id INTEGER PRIMARY KEY,time  TEXT,title TEXT);");
		}
	}
}
