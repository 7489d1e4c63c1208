/*
 * Drives the SDK's phone-number flows end to end: code login, password reset by a bound phone,
 * binding from three screens, and the login center's code and quick-login calls. Tests that need
 * an existing account or bound phone create it on the account server first with plain HTTP gets.
 * They then initialize the SDK, open SGameMainActivity through started(), and fill in fields by id
 * or tag name with the SdkTest helpers. Codes are never guessed. A test waits until the server's
 * test path reports ret 1 for the phone, then reads that exact code back. Results are checked
 * through recorded delegate calls, toasts, alert dialogs and the fragment on screen.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvinor.center.GALoginCenter;
import com.welvinor.fragment.GAPhoneLoginFragment;
import com.welvinor.fragment.GAUserCenterFragment;
import com.welvinor.fragment.GAYKBindPhoneFragment;
import com.welvinor.fragment.GAbindresultFragment;
import com.welvinor.fragment.SGAutoLoginFragment;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SGameWebActivity;
import com.welvinor.util.Http_Client;
import com.welvinor.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhoneTest extends SdkTest {

	/** Binds the phone to the account on the server, as another device would have. */
	private static void bound(String name, String phone) throws Exception {
		// A code is requested first because the bind request must carry the code issued for this
		// phone, which codeSentTo then reads back; after both calls the phone already belongs to
		// the account before the SDK starts.
		String base = "https://account.gamecenter.example/2.0/" + APP_ID;
		Http_Client.httpClientGet(base + "/Code?to=" + phone);
		Http_Client.httpClientGet(base + "/bindacc?account=" + name + "&telephone=" + phone + "&code=" + codeSentTo(phone));
	}

	private static String alert() {
		// Reads the most recent alert dialog, so callers first wait until a dialog exists.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types the phone, asks for a code with the screen's code button and types the code sent. */
	private static void enterCode(String phone) throws Exception {
		type("phoneText", phone);
		clickText("获取验证码");
		// The code request answers on another thread, so this polls the server until it reports
		// ret 1 for the phone before the code is read.
		waitFor(() -> standIn("code?phone=" + phone).getInt("ret") == 1);
		type("codeText", codeSentTo(phone));
	}

	/** Opens the SDK's activity without the login flow (the user center). */
	private void openSdk() {
		SGameSdk.getInstance().showUserCenter();
		// started() checks that the launched intent targets SGameMainActivity and builds it.
		started(SGameMainActivity.class);
	}

	private void openLogin() {
		// Same as openSdk but through showLogin, so the login flow's first screen comes up.
		SGameSdk.getInstance().showLogin();
		started(SGameMainActivity.class);
	}

	/**
	 * One call is recorded at initialization, so the login callback is expected at index 1 and,
	 * after logout and a second login, the list must grow past three entries.
	 */
	@Test
	public void phoneLoginByCodeIsSavedForNextTime() throws Exception {
		initSdk();
		openLogin();
		click("phone_login");
		assertTrue(screen() instanceof GAPhoneLoginFragment);
		String phone = phone();
		type("phoneText", phone);
		clickText("获取验证码");
		waitFor(() -> standIn("code?phone=" + phone).getInt("ret") == 1);
		// The countdown may already have ticked once before the check, so either 60s or 59s is
		// accepted.
		assertTrue(find(screen().getView(), "60s") != null || find(screen().getView(), "59s") != null);
		// A wrong code must be refused with an alert before the code actually sent is typed.
		type("codeText", "000000");
		click("greenBtn");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("输入验证码错误", alert());
		type("codeText", codeSentTo(phone));
		click("greenBtn");
		waitFor(() -> calls.size() > 1);
		assertTrue(calls.get(1).startsWith("onLoginFinish " + phone));

		SGameSdk.getInstance().logout();
		openLogin();
		click("phone_login");
		// After logout the phone screen comes back with the last phone already filled in, so it
		// must have been saved.
		assertEquals(phone, ((TextView) view("phoneText")).getText().toString());
		// the next login's session takes the place of the saved one
		enterCode(phone);
		click("greenBtn");
		waitFor(() -> calls.size() > 3);
		// Two logins with the same phone must leave one entry in the saved phone set, not two.
		assertEquals(1, game.getSharedPreferences("SageAccountInfo", Context.MODE_PRIVATE).getStringSet("phonesKey", null).size());
	}

	@Test
	public void forgottenPasswordIsResetByTheBoundPhone() throws Exception {
		String name = unique("forgot");
		String phone = phone();
		account(name, "secret1");
		bound(name, phone);
		initSdk();
		openLogin();
		click("forget_password");
		// The forget_password link leads to the web activity with the FORGET_PASSWORD type, and
		// the native screen is then opened directly so its flow is tested too.
		assertEquals(SGameWebActivity.TYPE.FORGET_PASSWORD, started(SGameWebActivity.class).getIntent().getSerializableExtra("type"));

		SGameMainActivity.showForgetPasswordView();
		idle();
		// A fresh phone bound to no account must be refused with an alert before the bound phone
		// is tried.
		type("userView", "phoneText", phone());
		clickText("获取验证码");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("用户名不存在", alert());
		type("userView", "phoneText", phone);
		clickText("获取验证码");
		waitFor(() -> standIn("code?phone=" + phone).getInt("ret") == 1);
		type("codeText", codeSentTo(phone));
		type("pwdText", "newpass1");
		click("greenBtn");
		waitFor(() -> screen() instanceof SGAutoLoginFragment);
		// The auto-login screen logs in only after a delay, so the looper clock is moved 2000 ms
		// ahead before waiting for the callback.
		idleFor(2000);
		waitFor(() -> calls.size() > 1);
		assertTrue(calls.get(1).startsWith("onLoginFinish " + name));
		// The new password must now log in on the server directly, which proves the reset reached
		// it.
		assertTrue(Http_Client.httpClientGet("https://account.gamecenter.example/2.0/1001/login?account=" + name
				+ "&passwd=" + MD5Util.md5("newpass1")).contains("\"ret\":1"));
	}

	@Test
	public void showBindBindsAPhoneToTheAccount() throws Exception {
		String name = unique("binder");
		account(name, "secret1");
		String other = unique("owner");
		String taken = phone();
		account(other, "secret1");
		bound(other, taken);
		initSdk();
		login(name, "secret1");
		SGameSdk.getInstance().showBind();
		started(SGameMainActivity.class);
		// Ten digits are refused with a toast right away, before any wait.
		type("phoneText", "1390000000");
		click("foregetbtn");
		assertEquals("请输入11位手机号码", toast());
		// A phone already bound to another account still gets a code but is refused at confirm.
		type("phoneText", taken);
		click("foregetbtn");
		waitFor(() -> standIn("code?phone=" + taken).getInt("ret") == 1);
		type("codeText", codeSentTo(taken));
		click("confirm");
		waitFor(() -> "该手机号已被绑定，请尝试登陆".equals(toast()));

		String phone = phone();
		type("phoneText", phone);
		click("foregetbtn");
		waitFor(() -> standIn("code?phone=" + phone).getInt("ret") == 1);
		type("codeText", codeSentTo(phone));
		click("confirm");
		// A fresh phone binds, the user center returns, and the login center then reports that
		// phone.
		waitFor(() -> screen() instanceof GAUserCenterFragment);
		assertEquals("绑定成功", toast());
		assertEquals(phone, GALoginCenter.getInstance().getPhone());
	}

	@Test
	public void authorityScreenBindsAPhone() throws Exception {
		String name = unique("author");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		openSdk();
		// The container's layout params are kept so the last assert can show the authority screen
		// left the original object in place.
		ViewGroup.LayoutParams whole = SGameMainActivity.getMainFragment().getLayoutParams();
		SGameMainActivity.showAuthorityView();
		idle();
		// On this screen the phone row's tagged icon is hidden.
		assertEquals(View.GONE, view("phoneView").findViewWithTag("icon").getVisibility());
		String phone = phone();
		enterCode(phone);
		click("greenBtn");
		waitFor(() -> screen() instanceof GAUserCenterFragment);
		assertEquals(phone, GALoginCenter.getInstance().getPhone());
		// the next screen has the whole container again
		assertSame(whole, SGameMainActivity.getMainFragment().getLayoutParams());
	}

	@Test
	public void aGuestBindsAPhoneWithANewPassword() throws Exception {
		String guest = unique("yk_");
		// reg_type=-1 registers a guest straight on the server, and the yk_ prefix matches the
		// guest names the SDK hands out.
		Http_Client.httpClientGet("https://account.gamecenter.example/2.0/1001/register?reg_type=-1&account=" + guest
				+ "&passwd=" + MD5Util.md5("123456"));
		initSdk();
		login(guest, "123456");
		openSdk();
		SGameMainActivity.showNeedbindView();
		idle();
		// For a guest, regbutton on the need-bind screen leads to the guest bind screen, which
		// shows the password rows.
		click("regbutton");
		assertTrue(screen() instanceof GAYKBindPhoneFragment);
		assertEquals(View.VISIBLE, view("pwdView").getVisibility());
		String phone = phone();
		enterCode(phone);
		type("pwdView", "pwdText", "mypass1");
		type("CommitPwdView", "pwdText", "mypass2");
		click("greenBtn");
		// Mismatched passwords are refused with a toast at once, without a server wait.
		assertEquals("两次密码输入不一致", toast());
		type("CommitPwdView", "pwdText", "mypass1");
		click("greenBtn");
		waitFor(() -> screen() instanceof GAbindresultFragment);
		assertTrue(((TextView) view("mytextView")).getText().toString().contains(phone));
		// After binding, the phone itself logs in with the new password, and the server names the
		// guest account as acc.
		assertTrue(Http_Client.httpClientGet("https://account.gamecenter.example/2.0/1001/login?account=" + phone
				+ "&passwd=" + MD5Util.md5("mypass1")).contains("\"acc\":\"" + guest + "\""));
	}

	@Test
	public void aRegisteredAccountBindsWithoutPasswordFields() throws Exception {
		String name = unique("regular");
		account(name, "secret1");
		initSdk();
		login(name, "secret1");
		openSdk();
		SGameMainActivity.showYKBindPhoneView();
		idle();
		// A registered account already has a password, so both password rows are hidden and only
		// phone and code are entered.
		assertEquals(View.GONE, view("pwdView").getVisibility());
		assertEquals(View.GONE, view("CommitPwdView").getVisibility());
		String phone = phone();
		enterCode(phone);
		click("greenBtn");
		waitFor(() -> screen() instanceof GAbindresultFragment);
		assertEquals(phone, GALoginCenter.getInstance().getPhone());
	}

	@Test
	public void loginCenterCodeAndQuickLoginCalls() throws Exception {
		initSdk();
		GALoginCenter center = GALoginCenter.getInstance();
		String phone = phone();
		// Slots written by the callbacks: [0] the code check, [1] the session from code login, [2]
		// the session login result.
		String[] result = new String[3];
		center.sendCode(phone);
		waitFor(() -> standIn("code?phone=" + phone).getInt("ret") == 1);
		center.sendVerifycode(phone, "000000", (ok, msg) -> result[0] = ok + " " + msg);
		waitFor(() -> result[0] != null);
		assertEquals("false 验证码不正确", result[0]);
		// The callback writes just "true", so the wait ends on this answer and not on the earlier
		// false one.
		center.sendVerifycode(phone, codeSentTo(phone), (ok, msg) -> result[0] = ok + "");
		waitFor(() -> "true".equals(result[0]));

		// Failure writes an empty string so the wait still ends, and the following match then
		// fails because a session must be 32 lowercase hex characters.
		center.phoneQuickLoginWithCode(phone, codeSentTo(phone), (ok, session) -> result[1] = ok ? session : "");
		waitFor(() -> result[1] != null);
		assertTrue(result[1].matches("[0-9a-f]{32}"));
		assertEquals(phone, center.getAccount());
		// A session login answers with a new session, which leaves the one in result[1] stale.
		center.phoneQuickLoginWithSession(phone, result[1], (ok, session) -> result[2] = ok + " " + session);
		waitFor(() -> result[2] != null);
		assertTrue(result[2].startsWith("true "));
		// the session was replaced: the old one is stale
		center.phoneQuickLoginWithSession(phone, result[1], (ok, msg) -> result[2] = ok + " " + msg);
		// The wait polls until result[2] holds exactly false with code 10, because result[2] is
		// already non-null from the previous call.
		waitFor(() -> result[2].equals("false 10"));
		assertFalse(center.getUid().isEmpty());
	}
}
