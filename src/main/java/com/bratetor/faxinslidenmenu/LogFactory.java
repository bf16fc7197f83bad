/*
 * Hands out a fresh CommonLog on each call. All of them share one tag.
 */
package com.bratetor.faxinslidenmenu;

public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog();
	}
}
