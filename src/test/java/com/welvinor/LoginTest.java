/*
 * Drives the login screens end to end against the test server: password login and its outcomes,
 * input checks, the saved account list, automatic login from a saved session and its cancelling,
 * logout, background re-login and a kicked user. calls collects the game's callbacks as strings,
 * and each test reads it to see which callback came.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinor.center.GALoginCenter;
import com.welvinor.fragment.GAAuthorityFragment;
import com.welvinor.fragment.GALoginFragment;
import com.welvinor.fragment.SGAutoLoginFragment;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.unitesdk.SGameUniteSDK;
import com.welvinor.util.Http_Client;
import com.welvinor.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends SdkTest {

	/**
	 * Goes through the unite SDK's init and login call and returns the login activity it starts.
	 */
	private SGameMainActivity openLogin() {
		init();
		SGameUniteSDK.showLoginView(game);
		return started(SGameMainActivity.class);
	}

	/** The game starts again and opens the login. */
	private void reopen() throws Exception {
		// Clearing calls after initSdk leaves only callbacks that follow the new login screen.
		restart();
		initSdk();
		calls.clear();
		SGameSdk.getInstance().showLogin();
		started(SGameMainActivity.class);
	}

	@Test
	public void accountLoginFinishesWithTheServersUidAndToken() throws Exception {
		String name = unique("player");
		account(name, "secret1");
		SGameMainActivity sdk = openLogin();
		type("userText", name);
		type("pwdText", "secret1");
		click("ykbutton");
		waitFor(() -> !calls.isEmpty());

		GALoginCenter center = GALoginCenter.getInstance();
		// The uid is all digits and the token 32 lowercase hex characters, the same shape MD5Util
		// gives.
		assertTrue(center.getUid().matches("\\d+") && center.getToken().matches("[0-9a-f]{32}"));
		// The game's callback carries uid, token and account name, separated by spaces.
		assertEquals("loginFinish " + center.getUid() + " " + center.getToken() + " " + name, calls.get(0));
		assertEquals(name, SdkUtil.getInstance().getAccountInfo().loadLastLoginAcc());
		// The account map keeps the typed password under the name; the saved-account test relies
		// on it to refill the field.
		assertEquals("secret1", SdkUtil.getInstance().getAccountInfo().getAccounts().get(name));
		assertTrue(ShadowLog.getLogsForTag("TalkingDataAppCpa").toString().contains("onLogin " + name));
		assertTrue(ShadowLog.getLogsForTag("TeaAgent").toString().contains("setUserUniqueID " + center.getUid()));
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String name = unique("player");
		account(name, "secret1");
		openLogin();
		type("userText", name);
		type("pwdText", "secret2");
		click("ykbutton");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录失败", shadowOf(alert).getTitle().toString());
		assertEquals("用户名或者密码错误", shadowOf(alert).getMessage().toString());
		// A refused login sends the game no callback.
		assertTrue(calls.isEmpty());
	}

	@Test
	public void emptyOrShortInputIsRefusedWithoutARequest() throws Exception {
		openLogin();
		// Each case breaks one rule in the order the checks run: empty name, a 3-character name,
		// empty password, a 5-character password.
		String[][] cases = {{"", "secret1", "用户名不能为空"}, {"abc", "secret1", "用户名应为6-20个字符"},
				{"player1", "", "密码不能为空"}, {"player1", "12345", "密码不能少于6个字符"}};
		for (String[] c : cases) {
			type("userText", c[0]);
			type("pwdText", c[1]);
			click("ykbutton");
			assertEquals(c[2], toast());
		}
		// No alert means no login answer, good or bad, came back.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	@Test
	public void aNetworkFailureIsShown() throws Exception {
		openLogin();
		type("userText", "player1");
		type("pwdText", "secret1");
		// The server is down only inside the try; finally brings it back even if no alert shows.
		standIn("down?on=1");
		try {
			click("ykbutton");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			standIn("down?on=0");
		}
		assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void savedAccountsComeNewestFirstOncePerName() throws Exception {
		String a = unique("alpha");
		String b = unique("bravo");
		account(a, "secret1");
		account(b, "secret2");
		initSdk();
		// Logging in a, b, then a again; name == a works because the loop yields the same String
		// objects the array holds.
		for (String name : new String[] {a, b, a}) {
			login(name, name == a ? "secret1" : "secret2");
			SGameSdk.getInstance().logout();
		}
		reopen();
		assertEquals(a, ((TextView) view("userText")).getText().toString());
		assertEquals("secret1", ((TextView) view("pwdText")).getText().toString());
		ImageButton dropdown = (ImageButton) ((ViewGroup) view("userView").findViewWithTag("layout")).getChildAt(0);
		dropdown.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(id("user_listView"));
		// Two entries, not three: a's second login leaves one entry for a, listed first.
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(b, ((TextView) second.findViewById(id("user_list_text"))).getText().toString());
		// Choosing the second entry fills both fields with b and its password.
		second.findViewById(id("user_layout_container")).performClick();
		assertEquals(b, ((TextView) view("userText")).getText().toString());
		assertEquals("secret2", ((TextView) view("pwdText")).getText().toString());
	}

	@Test
	public void aSavedSessionLogsInByItself() throws Exception {
		String name = unique("auto");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		reopen();
		assertTrue(screen() instanceof SGAutoLoginFragment);
		assertTrue(((TextView) view("mytextView")).getText().toString().contains(name));
		idleFor(2000);
		waitFor(() -> !calls.isEmpty());
		// Automatic login reports onLoginFinish with the account, unlike the loginFinish of the
		// password screen.
		assertTrue(calls.get(0).startsWith("onLoginFinish " + name));
		// no phone is bound yet: the bind screen follows
		waitFor(() -> screen() instanceof GAAuthorityFragment);
	}

	@Test
	public void aStaleSessionGoesBackToTheLoginScreen() throws Exception {
		String name = unique("stale");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		// a login elsewhere replaces the session
		Http_Client.httpClientGet("https://account.gamecenter.example/2.0/1001/login?account=" + name + "&passwd="
				+ MD5Util.md5("secret1"));
		reopen();
		idleFor(2000);
		waitFor(() -> screen() instanceof GALoginFragment);
		// The stale session brings the login screen back with the expiry message as an alert.
		assertEquals("账号验证过期，请重新登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void switchingAccountsLeavesTheAutoLogin() throws Exception {
		String name = unique("switch");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		reopen();
		SGameMainActivity.getActivityLayout().findViewById(id("switch_account")).performClick();
		idleFor(2000);
		assertTrue(screen() instanceof GALoginFragment);
		// The real-time sleep and idle give any pending automatic login time to run; calls must
		// stay empty.
		Thread.sleep(300);
		idle();
		assertTrue(calls.isEmpty());
		// closing the screen stops it too
		reopen();
		// Closing the activity and then idling on both clocks must also leave calls empty.
		SGameMainActivity.closeActivity();
		idle();
		idleFor(2000);
		Thread.sleep(500);
		idle();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		String name = unique("leaver");
		account(name, "secret1");
		init();
		login(name, "secret1");
		SGameUniteSDK.logout();
		assertEquals("logout", calls.get(calls.size() - 1));
		// Logout empties the saved session, the center's account and the auto-login flag.
		assertEquals("", SdkUtil.getInstance().getAccountInfo().loadLastSession());
		assertNull(GALoginCenter.getInstance().getAccount());
		assertFalse(SGAutoLoginFragment.isAutoLogin());
		// a game that gave no delegate logs out as well
		SGameSdk.getInstance().init(game, APP_ID, APP_KEY, null);
		SGameSdk.getInstance().logout();
	}

	@Test
	public void theBackgroundReLoginRefreshesTheSavedSession() throws Exception {
		String name = unique("again");
		account(name, "secret1");
		init();
		login(name, "secret1");
		String session = SdkUtil.getInstance().getAccountInfo().loadLastSession();
		// the timers' first runs come as the SDK starts; a second start finds a logged-in user
		init();
		// Waits until the saved session differs from the one before; it must not be empty.
		waitFor(() -> !SdkUtil.getInstance().getAccountInfo().loadLastSession().equals(session));
		assertFalse(SdkUtil.getInstance().getAccountInfo().loadLastSession().isEmpty());
	}

	@Test
	public void aKickedUserIsLoggedOut() throws Exception {
		String name = unique("kicked");
		account(name, "secret1");
		init();
		login(name, "secret1");
		// With the server told to kick this uid, a new init must bring a logout callback.
		standIn("kick?uid=" + GALoginCenter.getInstance().getUid());
		init();
		waitFor(() -> calls.contains("logout"));
	}
}
