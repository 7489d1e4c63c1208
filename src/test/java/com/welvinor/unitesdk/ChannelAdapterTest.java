package com.welvinor.unitesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.welvinor.SdkTest;
import com.welvinor.center.GALoginCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.shengshi.ShengshiChannelAPI;

public class ChannelAdapterTest extends SdkTest {

	private ShengshiChannelAPI adapter() {
		ShengshiChannelAPI adapter = new ShengshiChannelAPI();
		adapter.config.appID = APP_ID;
		adapter.config.appKey = APP_KEY;
		adapter.mChannelId = "shengshi";
		adapter.init(game, false, (code, data) -> calls.add("init " + code));
		return adapter;
	}

	@Test
	public void theHostLogsInLogsOutAndExitsThroughTheAdapter() throws Exception {
		String name = unique("host");
		account(name, "secret1");
		ShengshiChannelAPI adapter = adapter();
		assertEquals("init 0", calls.get(0));
		adapter.login(game, (code, data) -> calls.add("login " + code + " " + data), () -> calls.add("account logout"));
		login(name, "secret1");
		JSONObject user = new JSONObject(calls.get(1).substring("login 0 ".length()));
		assertEquals(GALoginCenter.getInstance().getUid(), user.getString("uid"));
		assertEquals(name, user.getString("name"));
		assertEquals(GALoginCenter.getInstance().getToken(), user.getString("session"));
		assertEquals("shengshi", user.getString("channel"));

		// a logout the SDK starts goes to the account listener; the host's own gets 22
		SGameUniteSDK.logout();
		assertEquals("account logout", calls.get(2));
		adapter.logout(game, (code, data) -> calls.add("logout " + code));
		assertEquals("logout 22", calls.get(3));
		SGameUniteSDK.logout();
		assertEquals("account logout", calls.get(4));

		adapter.onPause(game);
		assertTrue(ShadowLog.getLogsForTag("TeaAgent").toString().contains("onPause"));

		adapter.exit(game, (code, data) -> calls.add("exit " + code + " " + data.optInt("content")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		adapter.exit(game, (code, data) -> calls.add("exit " + code + " " + data.optInt("content")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("exit 25 33", calls.get(5));
		assertEquals("exit 25 32", calls.get(6));
	}

	@Test
	public void buyCarriesTheLevelsOfRoleEntryAndLevelUpOnly() throws Exception {
		TestChannel.install(calls);
		ShengshiChannelAPI adapter = adapter();
		adapter.login(game, (code, data) -> calls.add("login " + code), () -> { });
		waitFor(() -> calls.contains("login 0"));
		adapter.uploadUserData(game, new JSONObject("{\"action\":1,\"roleLevel\":30,\"vipLevel\":5}"));
		adapter.uploadUserData(game, new JSONObject("{\"action\":2,\"roleLevel\":99,\"vipLevel\":9}"));
		adapter.buy(game, "order7", "role1", "hero", "s1", "gems", "p1", "", 1, 600, "", (code, data) -> calls.add("buy " + code));
		assertTrue(calls.contains("buy 0"));
		waitFor(() -> calls.toString().contains("channel pay 600"));
		JSONArray asked = standIn("reports?path=/getType").getJSONArray("data");
		JSONObject last = asked.getJSONObject(asked.length() - 1);
		assertEquals("30", last.getString("level"));
		assertEquals("5", last.getString("vip"));
	}
}
