/*
 * Writes info-level log lines under one fixed tag.
 */
package com.welvinor.util;

import android.util.Log;

public class GALog {
	/** 打印Log **/
	public static void print(String msg) {
		Log.i("sageGame", msg);
	}
}
