package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's ad tracking SDK (not part of this project): it only logs what it is
 * given.
 */
public class TalkingDataAppCpa {
	private static final String TAG = "TalkingDataAppCpa";

	public static void init(Context context, String appId, String channelId) {
		Log.i(TAG, "init appId=" + appId + " channelId=" + channelId);
	}

	public static void onRegister(String account) {
		Log.i(TAG, "onRegister " + account);
	}

	public static void onLogin(String account) {
		Log.i(TAG, "onLogin " + account);
	}
}
