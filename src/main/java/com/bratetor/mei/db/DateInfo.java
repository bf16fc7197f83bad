package com.bratetor.mei.db;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Every request to the law server. getDataFromSer names the request and hands its values in
 * order; each name sends them under its own parameter names.
 */
public class DateInfo {
	public static final String URL = "http://203.0.113.10:8000/api/";

	private static final Map<String, String[]> PARAMS = new HashMap<String, String[]>();
	static {
		PARAMS.put("law_types/latest.json", new String[] { "ids" });
		PARAMS.put("laws.json", new String[] { "m", "type_id", "id" });
		PARAMS.put("body.json", new String[] { "id", "type_id", "token" });
		PARAMS.put("v2/cases", new String[] { "m", "id", "parent_id" });
		PARAMS.put("casesbody", new String[] { "id", "token" });
		PARAMS.put("hot_keywords", new String[] { "type_id" });
		PARAMS.put("search", new String[] { "type_id", "keyword", "page" });
		PARAMS.put("login", new String[] { "email", "password" });
		PARAMS.put("account", new String[] { "email", "password", "code" });
		PARAMS.put("forget", new String[] { "email" });
		PARAMS.put("profile", new String[] { "token" });
		PARAMS.put("active", new String[] { "code", "token" });
		PARAMS.put("password", new String[] { "email", "password", "new_password" });
	}

	/**
	 * Sends the request and returns the reply parsed into a map, or null when it fails. Null and
	 * empty values are left out.
	 */
	public static Map<?, ?> getDataFromSer(Context context, String name, String a, String b,
			String c, String d) {
		String[] names = PARAMS.containsKey(name) ? PARAMS.get(name) : new String[0];
		String[] values = { a, b, c, d };
		StringBuilder url = new StringBuilder(URL).append(name);
		char sep = '?';
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				url.append(sep).append(names[i]).append('=').append(encode(values[i]));
				sep = '&';
			}
		}
		String value = MyTools.getURLData(url.toString());
		if (value == null) {
			return null;
		}
		try {
			return JSONUtil.getInstance().toMap(value);
		} catch (Exception e) {
			Log.e("DateInfo", name + ": " + e);
			return null;
		}
	}

	/**
	 * Posts a feedback and returns the reply's text, or null when it fails. The last two values
	 * are not sent.
	 */
	public static String getDataFromYiJianFankui(Context context, String url, String content,
			String contact, String imei, String version, String e, String f) {
		String form = "content=" + encode(content) + "&contact=" + encode(contact) + "&imei="
				+ encode(imei) + "&version=" + encode(version);
		try {
			HttpURLConnection conn = MyTools.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			return MyTools.read(conn);
		} catch (IOException ex) {
			Log.e("DateInfo", "feedback: " + ex);
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
