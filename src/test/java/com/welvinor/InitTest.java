/*
 * Checks the unite SDK's start-up against the test server: the manifest channel and first-start
 * device report, a manifest without the channel, a channel replaced by the server's, lifecycle
 * forwarding, the exit dialog, role reports and network type tracking.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welvinor.center.GALoginCenter;
import com.welvinor.center.GAPaymentCenter;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.unitesdk.SGameUniteSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkTest {

	/**
	 * Returns every report the server holds for the path; tests count them before acting and read
	 * from that index on, so earlier tests' reports don't match.
	 */
	private static JSONArray reports(String path) throws Exception {
		return standIn("reports?path=" + path).getJSONArray("data");
	}

	/**
	 * Joins all log lines for the tag into one string, so checks are substring searches.
	 */
	private static String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).toString();
	}

	@Test
	public void initTakesTheManifestChannelAndReportsTheDevice() throws Exception {
		int reported = reports("/2.0/init").length();
		// the device id is refused, and the MAC is the same on every device: a generated id is kept
		shadowOf(game.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		init();
		assertEquals("10001", SGameUniteSDK.channelId);
		// first start: the server's answer is kept
		waitFor(() -> "10001".equals(game.getSharedPreferences("firstInit", Context.MODE_PRIVATE).getString("Channelid", "")));
		waitFor(() -> reports("/2.0/init").length() > reported);
		// The entry at the old count is the first report this init made.
		JSONObject report = reports("/2.0/init").getJSONObject(reported);
		assertEquals("10001", report.getString("channel_id"));
		assertEquals(SdkUtil.getInstance().getPhoneInfo().getDevId(), report.getString("deviceid"));
		// With the device id refused, the reported id is the generated one, prefixed sagegame_,
		// and equals what PhoneInfo holds.
		assertTrue(report.getString("deviceid").startsWith("sagegame_"));
		assertTrue(GALoginCenter.getInstance().getUrlPara("u").contains("channelid=10001"));
		assertTrue(logs("TalkingDataAppCpa").contains("init appId=td_app_security channelId=td_channel_sgame"));
		assertTrue(logs("TeaAgent").contains("init appName=security channel=samplestudio aid=160001"));
	}

	@Test
	public void initFinishesOnTheSdksOwnPath() {
		initSdk();
		assertEquals("onInitFinish true", calls.get(0));
	}

	@Test
	public void aManifestWithoutTheChannelStopsOnlyTheGamesInit() throws Exception {
		ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
		Bundle meta = app.metaData;
		try {
			// An empty metadata Bundle and no Bundle at all must both give the same toast.
			for (Bundle missing : new Bundle[] {new Bundle(), null}) {
				app.metaData = missing;
				init();
				assertEquals("channelId is null,fail init", toast());
				ShadowToast.reset();
				// the SDK's own path takes channel 0, as for a missing entry
				restart();
				initSdk();
				// remove(0) takes the callback off the list so the next pass checks its own.
				assertEquals("onInitFinish true", calls.remove(0));
			}
		} finally {
			// The original metadata goes back even when an assertion fails, so later tests see the
			// channel again.
			app.metaData = meta;
		}
	}

	@Test
	public void lifecycleReachesToutiao() {
		init();
		SGameUniteSDK.onResume(game);
		assertTrue(logs("TeaAgent").contains("onResume"));
		// Checked before onPause is called, so the later match comes from that call alone.
		assertTrue(!logs("TeaAgent").contains("onPause"));
		SGameUniteSDK.onPause(game);
		assertTrue(logs("TeaAgent").contains("onPause"));
	}

	@Test
	public void aChannelBelow50000TakesTheServersChannelAndKeepsIt() throws Exception {
		standIn("channel?from=10001&to=60001");
		try {
			int reported = reports("/2.0/init").length();
			init();
			// the new channel is saved and handed to the centers, which report again
			waitFor(() -> "60001".equals(SdkUtil.getInstance().getAccountInfo().getChannelId()));
			waitFor(() -> reports("/2.0/init").toString().contains("\"channel_id\":\"60001\""));
			assertTrue(GAPaymentCenter.getInstance().getUrl().contains("channelId=60001"));
			// At least two init reports: one with the manifest channel, one again with 60001.
			assertTrue(reports("/2.0/init").length() >= reported + 2);
			// the next start keeps the saved channel for every center
			restart();
			// The server now leaves 10001 unchanged, so finding 60001 in the login URL shows the
			// saved channel wins.
			standIn("channel?from=10001&to=10001");
			init();
			assertTrue(GALoginCenter.getInstance().getUrlPara("u").contains("channelid=60001"));
		} finally {
			// Restoring the mapping keeps other tests on 10001 whatever happens here.
			standIn("channel?from=10001&to=10001");
		}
	}

	@Test
	public void exitAsksTheGame() {
		init();
		// An array because lambdas can't assign locals; slot 1 stores the negation, so true there
		// means the game was told not to exit.
		boolean[] answer = new boolean[2];
		SGameUniteSDK.onExit(game, isExit -> answer[0] = isExit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(answer[0]);
		SGameUniteSDK.onExit(game, isExit -> answer[1] = !isExit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(answer[1]);
	}

	@Test
	public void roleReportsReachTheServer() throws Exception {
		String name = unique("role");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		SGameSdk sdk = SGameSdk.getInstance();
		sdk.roleRegist("r1", "hero");
		sdk.roleLogin("r1", "hero");
		sdk.bindGiftCode("r1", "hero", "GIFT42");
		waitFor(() -> reports("/2.0/roleLogin").toString().contains(name)
				&& reports("/2.0/roleRegist").toString().contains(name)
				&& reports("/2.0/gsBind").toString().contains("GIFT42"));
		JSONArray logins = reports("/2.0/roleLogin");
		JSONObject last = logins.getJSONObject(logins.length() - 1);
		assertEquals(GALoginCenter.getInstance().getUid(), last.getString("account_id"));
		assertEquals("hero", last.getString("role_name"));
	}

	@Test
	public void networkTypeFollowsConnectivity() {
		init();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// No active network must read as offline, and a connected Wifi network as Wifi, each once
		// the broadcast is handled.
		shadowOf(cm).setActiveNetworkInfo(null);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("offline", SdkUtil.getInstance().getPhoneInfo().getNetType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("Wifi", SdkUtil.getInstance().getPhoneInfo().getNetType());
	}
}
