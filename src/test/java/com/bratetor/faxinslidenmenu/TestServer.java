package com.bratetor.faxinslidenmenu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bratetor.mei.db.MyTools;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stand-in server on 127.0.0.1 and points the app's server setting at it, as a run of
 * the app does; waits for the app's background work.
 */
public class TestServer {

	public static StubServer start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty(MyTools.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
		// FragmentControlCenter keeps the first activity's fragments for the process; each test
		// starts its own MainActivity, as a new process would.
		Field instance = FragmentControlCenter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return server;
	}

	/**
	 * Runs the main looper, advancing its clock, until the condition holds (10 s at most).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
