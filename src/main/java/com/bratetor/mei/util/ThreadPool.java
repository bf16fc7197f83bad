/*
 * Keeps one static cached thread pool for the whole process; execute hands each Runnable to it,
 * and the pool reuses idle threads or creates new ones as needed.
 */
package com.bratetor.mei.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static ExecutorService service = Executors.newCachedThreadPool();

	public static  void execute(Runnable runnable){
		service.execute(runnable);
	}
	
}
