package com.bratetor.mei.util;

public class MD5 {

	/**
	 * Lowercase hex MD5, the form in which passwords go to the server.
	 */
	public static String getStringMD5(String text) {
		return com.syritra.develop.encode.MD5.md5Encode(text);
	}
}
