/*
 * Static helpers that read and write small values in private SharedPreferences files. Each getter
 * and saver pair uses its own file and key: userinfo, paopao1, paopao2 and paopao3 each hold one
 * string, and each getter returns null until its saver has run. The first-use and VIP pairs both
 * use the is_frist_use file with the key frist_use_flag, so they share one boolean and differ only
 * in the default used when it is unset. Every save calls commit, which writes synchronously before
 * returning.
 */
package com.bratetor.mei.until;

import android.content.Context;
import android.content.SharedPreferences;

public class ISFirstUntil {
	private static final String IS_FRIST_USE = "is_frist_use";
	private static final String FIRST_USE_FLAG = "frist_use_flag";

	/**
	 * Returns true when the flag was never written, so a fresh install counts as first use until a
	 * save stores false.
	 */
	public static boolean isFirstUse(Context context) {
		SharedPreferences settings = context.getSharedPreferences(IS_FRIST_USE, Context.MODE_PRIVATE);
		return settings.getBoolean(FIRST_USE_FLAG, true);
	}

	public static void saveFirstUseInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences(IS_FRIST_USE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		// The literal equals FIRST_USE_FLAG, so this writes the key that both isFirstUse and
		// isVIPUse read; after this call both return false.
		editer.putBoolean("frist_use_flag", false);
		// commit blocks until the write is stored and returns a success flag, which is ignored
		// here.
		editer.commit();
	}

	/**
	 * Returns null when nothing has been saved under the key string in the userinfo file.
	 */
	public static String isGetUserInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String str = settings.getString("string", null);
		return str;

	}

	public static void saveGetUseInfo(Context context, String string) {
		SharedPreferences shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		// Passing null to putString removes the key, so the next read returns null again.
		editer.putString("string", string);
		editer.commit();
	}
	
	

	/**
	 * The three paopao slots follow the same pattern, each with its own file and key, and a slot
	 * reads null until its saver runs.
	 */
	public static String isGetPaoPao1Info(Context context) {
		SharedPreferences settings = context.getSharedPreferences("paopao1", Context.MODE_PRIVATE);
		String str = settings.getString("paopaostring1", null);
		return str;

	}

	public static void saveGetPaoPao1Info(Context context, String string) {
		SharedPreferences shared = context.getSharedPreferences("paopao1", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		editer.putString("paopaostring1", string);
		editer.commit();
	}

	public static String isGetPaoPao2Info(Context context) {
		SharedPreferences settings = context.getSharedPreferences("paopao2", Context.MODE_PRIVATE);
		String str = settings.getString("paopaostring2", null);
		return str;

	}

	public static void saveGetPaoPao2Info(Context context, String string) {
		SharedPreferences shared = context.getSharedPreferences("paopao2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		editer.putString("paopaostring2", string);
		editer.commit();
	}

	public static String isGetPaoPao3Info(Context context) {
		SharedPreferences settings = context.getSharedPreferences("paopao3", Context.MODE_PRIVATE);
		String str = settings.getString("paopaostring3", null);
		return str;

	}

	public static void saveGetPaoPao3Info(Context context, String string) {
		SharedPreferences shared = context.getSharedPreferences("paopao3", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		editer.putString("paopaostring3", string);
		editer.commit();
	}
	
	
	

	/**
	 * Reads the same flag as isFirstUse but defaults to false, so before any save isFirstUse
	 * returns true and this returns false; once a value is stored, both return that value.
	 */
	public static boolean isVIPUse(Context context) {
		SharedPreferences settings = context.getSharedPreferences(IS_FRIST_USE, Context.MODE_PRIVATE);
		return settings.getBoolean(FIRST_USE_FLAG, false);
	}

	/**
	 * Writing true here also makes isFirstUse return true, and writing false has the same effect
	 * as saveFirstUseInfo.
	 */
	public static void saveVIPUseInfo(Context context, boolean flag) {
		SharedPreferences shared = context.getSharedPreferences(IS_FRIST_USE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		editer.putBoolean("frist_use_flag", flag);
		editer.commit();
	}
}
