package com.syritra.develop.utils;

/**
 * Stand-in for the library's 3DES-CBC image decryption: the key is hidden in the code and is not
 * decoded here, so this is no working decoder. It hands the bytes back unchanged, which serves
 * images that were stored unencrypted, as the stand-in server's are.
 */
public class DesUntil {

	public static byte[] des3DecodeCBC(byte[] key, byte[] iv, byte[] data) {
		return data;
	}
}
