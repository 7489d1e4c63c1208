package com.welvinor.util;

/**
 * Stand-in: the real tool decrypts the channel's hidden info.data. No decoder is written here;
 * the text is handed on unchanged.
 */
public class SageEncryptTool {
	public static String getEncrypt(String s) {
		// Returns its input unchanged, null included.
		return s;
	}
}
