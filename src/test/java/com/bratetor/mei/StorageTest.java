/*
 * Each test builds its own input in Robolectric's simulated Android environment (a file, notice
 * rows, a task or an old database), calls one storage entry point and reads the result back. The
 * tests share nothing but the application context field.
 */
package com.bratetor.mei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.bratetor.mei.db.DateBaseHelper;
import com.bratetor.mei.db.FileUntil;
import com.bratetor.mei.util.MyDateBaseHehelpe;
import com.bratetor.mei.util.ThreadPool;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The public calls that no screen makes: the database copy, the notice store, the thread pool and
 * the collection database's upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void copiesTheDatabaseToExternalStorageAndOnlyLogsWhenItIsMissing() throws Exception {
		File db = new File(FileUntil.DB_PATH + FileUntil.DB_NAME);
		File copy = new File(Environment.getExternalStorageDirectory(), "copy/db/fx.db");
		// The database folder may not exist yet in a fresh test environment, so it is created
		// before the source file is written.
		db.getParentFile().mkdirs();
		try {
			Files.write(db.toPath(), "fx".getBytes());
			FileUntil.Copy();
			assertArrayEquals("fx".getBytes(), Files.readAllBytes(copy.toPath()));
		} finally {
			db.delete();
		}
		// The source is already deleted by the finally block. With the copy also removed, a second
		// Copy must not throw and must not create a file.
		copy.delete();
		FileUntil.Copy();
		assertFalse(copy.exists());
	}

	@Test
	public void keepsCountsAndCleansNotices() throws Exception {
		MyDateBaseHehelpe notices = new MyDateBaseHehelpe(context);
		// Ids 1 and 2 get type 1 and id 3 gets type 2, which is why the counts by type below are 2
		// and 1.
		for (int i = 1; i <= 3; i++) {
			HashMap<String, Object> notice = new HashMap<String, Object>();
			notice.put("id", i);
			notice.put("type", i == 3 ? 2 : 1);
			notice.put("show_times", 1);
			HashMap<String, Object> reply = new HashMap<String, Object>();
			reply.put("data", notice);
			notices.addInfo(reply, notices.getWritableDatabase());
		}
		assertEquals(2, notices.serach("1"));
		assertEquals(1, notices.serach("2"));
		// clean is expected to return the number of rows it removed, three, and no type 1 notice
		// remains afterwards.
		assertEquals(3, notices.clean());
		assertEquals(0, notices.serach("1"));
	}

	@Test
	public void runsATaskOnThePool() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				ran.countDown();
			}
		});
		// await returns false if the task has not counted down within five seconds.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void upgradesAVersionThreeCollection() throws Exception {
		File path = context.getDatabasePath("fx.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// This table lacks the loveid and systime columns that the UPDATE below sets. That
		// statement can only succeed once the helper has upgraded the version 3 schema.
		old.execSQL("CREATE TABLE faxing (id INTEGER PRIMARY KEY,time TEXT,title TEXT,doc_id TEXT, impl_date TEXT, pub_dept TEXT, type TEXT,body TEXT);");
		old.execSQL("INSERT INTO faxing (id,title) VALUES (7,'old')");
		old.setVersion(3);
		old.close();

		DateBaseHelper helper = new DateBaseHelper(context);
		helper.insertTable("目录");
		int dir = helper.getTableId();
		helper.getWritableDatabase().execSQL("UPDATE faxing SET loveid=?, systime=? WHERE id=7",
				new Object[] { dir, "2026-01-01 00:00" });
		// Row 7 now belongs to the new directory, so the first directory listed reports a count of
		// one, given as a string.
		assertEquals("1", helper.queryTable().get(0).num);
	}
}
