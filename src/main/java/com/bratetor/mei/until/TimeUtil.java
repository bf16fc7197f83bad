/*
 * Static date helpers that read the current system clock through Date and Calendar, and format or
 * parse with SimpleDateFormat in the default locale and time zone. Each call builds its own
 * formatter, so the methods share no state.
 */
package com.bratetor.mei.until;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	// 获取当前时间对应格式的字符串
	@SuppressLint("SimpleDateFormat")
	public static String getTimeFormat(String str) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; an
		// invalid pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(str);
		Date date = new Date();
		String time = sdf.format(date);
		return time;
	}

	// 获取当前的Date
	public static Date getDate() {
		Date date = new Date();
		return date;
	}

	// 获取当前时间的毫秒数
	public static long getLongTime() {
		Date date = new Date();
		return date.getTime();
	}

	// 字符串时间 转换为Date
	@SuppressLint("SimpleDateFormat")
	public static Date getTimeFromString(String time, String format) {

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			// On a ParseException the error is logged and date stays null, so callers must check
			// for a null result.
			date = sdf.parse(time);
		} catch (ParseException e) {
			Log.e("DateUntil", "字符串时间解析出错");
			e.printStackTrace();
		}
		return date;
	}

	public static int getCalendarYear() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		return year;
	}

	public static int getCalendarMointh() {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January's 0 becomes 1 and December's 11 becomes 12.
		return month+1;
	}

	public static String getFormatedTime(String formatStr, long timeMills) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		// DateFormat.format(Object) accepts the boxed long as milliseconds since the epoch, so 0
		// formats as the epoch instant in the default time zone.
		return format.format(timeMills);
	}

}
