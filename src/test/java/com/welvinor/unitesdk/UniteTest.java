package com.welvinor.unitesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.welvinor.ScreensTest;
import com.welvinor.SdkTest;
import com.welvinor.loginsdk.InfoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UniteTest extends SdkTest {

	@Test
	public void aChannelLogsInThroughTheServerAndGetsAGameKey() throws Exception {
		TestChannel channel = TestChannel.install(calls);
		int inits = standIn("reports?path=/init").getJSONArray("data").length();
		init();
		waitFor(() -> standIn("reports?path=/init").getJSONArray("data").length() > inits);
		JSONArray reported = standIn("reports?path=/init").getJSONArray("data");
		assertTrue(reported.getJSONObject(reported.length() - 1).getString("deviceid").startsWith("sagegame_"));
		// a token the server refuses is told to the player
		channel.token = "";
		SGameUniteSDK.showLoginView(game);
		waitFor(() -> "登录验证失败，请重试".equals(toast()));
		channel.token = "chan-token";
		SGameUniteSDK.showLoginView(game);
		waitFor(() -> !calls.isEmpty());
		String[] login = calls.get(0).split(" ");
		assertEquals("loginFinish", login[0]);
		assertTrue(login[1].matches("\\d+") && login[2].matches("[0-9a-f]{32}"));
		String key = SGameUtil.getGameKey(APP_ID, APP_KEY, SGameUniteSDK.channelId, login[1]);
		assertNotNull(key);
		assertEquals(key, SGameUtil.getGameKey(APP_ID, APP_KEY, SGameUniteSDK.channelId, login[1]));

		SGameUniteSDK.onResume(game);
		assertEquals("channel resume", calls.get(1));
		SGameUniteSDK.logout();
		assertEquals("logout", calls.get(2));
		// a second splash hands its intent to the channel
		Robolectric.buildActivity(ScreensTest.Splash.class).setup();
		Robolectric.buildActivity(ScreensTest.Splash.class).setup();
		assertEquals("channel intent", calls.get(3));
	}

	@Test
	public void aFirstStartTakesTheChannelTheServerKeepsForTheDevice() throws Exception {
		TestChannel channel = TestChannel.install(calls);
		init();
		waitFor(() -> !game.getSharedPreferences("firstInit", Context.MODE_PRIVATE).getString("Channelid", "").isEmpty());
		// the same device starts a build of another channel for the first time
		game.getSharedPreferences("firstInit", Context.MODE_PRIVATE).edit().clear().commit();
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData;
		meta.putInt("sagegameChannelId", 20002);
		try {
			init();
			waitFor(() -> "10001".equals(channel.channelId));
			assertEquals("10001", SGameUniteSDK.channelId);
		} finally {
			meta.putInt("sagegameChannelId", 10001);
		}
	}

	@Test
	public void aChannelPaymentOrdersFirstOrOpensThePaymentPage() throws Exception {
		TestChannel.install(calls);
		init();
		SGameUniteSDK.showPayment(game, 600, 10, "gems", "u1", "role1", "s1", "30", "5", "cp1", "x");
		waitFor(() -> !calls.isEmpty());
		assertTrue(calls.get(0).matches("channel pay 600 SG\\d+"));
		JSONArray orders = standIn("reports?path=/RequestOrders").getJSONArray("data");
		assertEquals("cp1", orders.getJSONObject(orders.length() - 1).getString("cpOrder_id"));

		SGameUniteSDK.showPayment(game, 0, 10, "gems", "u1", "role1", "s1", "30", "5", "cp2", "x");
		waitFor(() -> "下单失败，请重试点击".equals(toast()));
		// the amount check toasts from the payment thread; the order that follows fails as before
		SGameUniteSDK.showPayment(game, -3, 10, "gems", "u1", "role1", "s1", "30", "5", "cp2", "x");
		waitFor(() -> ShadowToast.showedToast("支付金额为0") && "下单失败，请重试点击".equals(toast()));

		standIn("paytype?type=1");
		try {
			SGameUniteSDK.showPayment(game, 600, 10, "gems", "u1", "role1", "s1", "30", "5", "cp3", "x");
			waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
					.peekNextStartedActivity() != null);
		} finally {
			standIn("paytype?type=0");
		}
		InfoActivity page = started(InfoActivity.class);
		assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(id("webView")))
				.getLastLoadedUrl().contains("cpOrderId=cp3"));
		assertEquals(1, calls.size());
	}
}
