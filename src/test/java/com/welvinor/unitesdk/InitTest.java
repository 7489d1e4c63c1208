package com.welvinor.unitesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	@Test
	public void initReachesTheSdkWithTheManifestChannel() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SGameUniteSDK.init(game, "1001", "key1001", new SDKInterface.SDKCallback() {
			public void loginFinish(String uid, String token, String extra) {}
			public void logout() {}
		});
		assertEquals("10001", SGameUniteSDK.channelId);
		assertNotNull(SGameSdk.getInstance().getDelegate());
		assertTrue(GALoginCenter.getInstance().getUrlPara("u").contains("channelid=10001"));
	}
}
