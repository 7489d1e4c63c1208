package com.ss.android.common.lib;

import android.util.Log;

/**
 * Stand-in for Toutiao's event reporting (not part of this project): it only logs what it is
 * given.
 */
public class EventUtils {
	public static void setRegister(String method, boolean success) {
		Log.i("TeaAgent", "setRegister " + method + " " + success);
	}
}
