package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.welvinor.center.GALoginCenter;
import com.welvinor.fragment.GAResetPasswordFragment;
import com.welvinor.fragment.GAUserCenterFragment;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SGameWebActivity;
import com.welvinor.util.Http_Client;
import com.welvinor.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserCenterTest extends SdkTest {

	private void change(String old, String pwd, String confirm) {
		type("pwdView", "pwdText", old);
		type("newpwdView", "pwdText", pwd);
		type("confirmpwdView", "pwdText", confirm);
		click("confirm");
	}

	@Test
	public void userCenterChangesThePasswordAndLogsOut() throws Exception {
		String name = unique("center");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		SGameSdk.getInstance().showUserCenter();
		SGameMainActivity main = started(SGameMainActivity.class);
		EditText account = view("userText");
		assertEquals(name, account.getText().toString());
		assertFalse(account.isEnabled());

		click("modify");
		assertTrue(screen() instanceof GAResetPasswordFragment);
		String[][] cases = {{"12345", "newpass1", "newpass1", "密码少于6个字符"},
				{"secret1", "12345", "12345", "新密码少于6个字符"},
				{"secret1", "newpass1", "newpass2", "两次密码输入不一致"},
				{"secret1", "secret1", "secret1", "新旧密码一致"}};
		for (String[] c : cases) {
			change(c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		change("wrongpw1", "newpass1", "newpass1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("原密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		change("secret1", "newpass1", "newpass1");
		waitFor(() -> screen() instanceof GAUserCenterFragment);
		assertEquals("修改成功", toast());
		assertTrue(Http_Client.httpClientGet("https://account.gamecenter.example/2.0/1001/login?account=" + name
				+ "&passwd=" + MD5Util.md5("newpass1")).contains("\"ret\":1"));

		click("logout");
		assertEquals("onLogout", calls.get(calls.size() - 1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void webPagesCarryTheGameAndUserAndHandleBackAndLogout() throws Exception {
		String name = unique("web");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		String[] titles = {"账号", "客服中心", "找回密码", "用户注册服务协议"};
		for (SGameWebActivity.TYPE type : SGameWebActivity.TYPE.values()) {
			SGameWebActivity.startWebActivity(game, type);
			SGameWebActivity page = started(SGameWebActivity.class);
			WebView web = page.findViewById(id("webView"));
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.contains("appid=1001") && url.contains("channelid=10001")
					&& url.contains("uid=" + GALoginCenter.getInstance().getUid()) && url.contains("sdkName=sgame"));
			assertEquals(titles[type.ordinal()], ((android.widget.TextView) page.findViewById(id("title"))).getText().toString());
			page.findViewById(id("back")).performClick();
			assertTrue(page.isFinishing());
		}
		SGameWebActivity.startWebActivity(game, SGameWebActivity.TYPE.ACCOUNT);
		SGameWebActivity page = started(SGameWebActivity.class);
		WebView web = page.findViewById(id("webView"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sagegame://Logout"));
		idle();
		assertEquals("onLogout", calls.get(calls.size() - 1));
		assertTrue(page.isFinishing());
	}
}
