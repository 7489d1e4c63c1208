package com.ijunhai.sdk.common.util;

/**
 * Stand-in for the chameleon host's logger (the host program loads the channel adapter).
 */
public class Log {
	public static void d(String msg) {
		android.util.Log.d("chameleon", msg);
	}
}
