package com.bratetor.mei.db;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyTools {
	/**
	 * The server setting: a system property such as "http://127.0.0.1:8000" that takes the place
	 * of the scheme, host and port of every address the app asks. Unset, the addresses stay.
	 */
	public static final String SERVER_PROPERTY = "faxin.server";

	public static String server(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	public static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * The body of a GET as text, or null when the request fails.
	 */
	public static String getURLData(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			Log.e("MyTools", "GET " + url + " failed: " + e);
			return null;
		}
	}
}
