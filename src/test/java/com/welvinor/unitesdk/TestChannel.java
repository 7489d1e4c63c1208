package com.welvinor.unitesdk;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * A channel's SDKInstance, as a channel build hands one in: its own login hands the channel's user
 * to the SDK's server check.
 */
class TestChannel extends SDKInterface {
	private final List<String> calls;
	/** The token the channel's own login hands over. */
	String token = "chan-token";

	TestChannel(List<String> calls) {
		this.calls = calls;
	}

	/** Installs this channel as the one SGameUniteSDK finds. */
	static TestChannel install(List<String> calls) {
		TestChannel channel = new TestChannel(calls);
		SGameUniteSDK.instance = channel;
		return channel;
	}

	@Override
	public void showLogin(final Activity activity) {
		new Thread(() -> doLogin(activity, SGameUniteSDK.appId, SGameUniteSDK.appKey, channelId, "chan-user", token, "")).start();
	}

	@Override
	public void logout() {
		doLogout();
	}

	@Override
	public void showPayment(Activity activity, int money, int rate, String productName, String uid, String roleId,
			String serverId, String level, String vipLevel, String cpOrderId, String cpExpand) {
		calls.add("channel pay " + money + " " + cpOrderId);
	}

	@Override
	public void exit(Activity activity, SDKExitCallback exitCallback) {
		exitCallback.onExit(true);
	}

	@Override
	public void onResume(Activity act) {
		calls.add("channel resume");
	}

	@Override
	public void onPause(Activity act) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		calls.add("channel intent");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
