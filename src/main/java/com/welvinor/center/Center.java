package com.welvinor.center;

import android.app.Activity;

import com.welvinor.unitesdk.SGameUtil;

import java.util.Date;
import java.util.Map;

/**
 * Base of the centers: the game's ids, the device and the logged-in account.
 */
public class Center {
	protected Activity activity;
	protected String appId;
	protected String appKey;
	protected String channelId;
	protected String deviceId;
	protected String account;
	protected String token;
	protected String uid;

	/** Seconds since the epoch. */
	protected long getTimestamp() {
		// Integer division drops the milliseconds: 12345678 ms gives 12345.
		return new Date().getTime() / 1000;
	}

	/** Signs the request's values in key order with this center's appKey. */
	protected String getSign(Map<String, String> map) {
		// appKey is whatever the subclass's init stored; it stays null until init runs.
		return SGameUtil.getSign(map, appKey);
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}
}
