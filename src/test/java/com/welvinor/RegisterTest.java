/*
 * Covers account creation through the SDK screens: one-tap registration from the login screen, the
 * register screen's name rules, guest login from the select screen, and quick registration by
 * phone or by name. Each test opens SGameMainActivity through SGameSdk, moves between fragments by
 * clicking views named by id, and waits on the recorded delegate calls. One call is already
 * recorded before any screen action, so onRegister lands at index 1 and a following login at index
 * 2. Picture saving is checked through the public pictures folder.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvinor.fragment.GAAuthorityFragment;
import com.welvinor.fragment.GALoginFragment;
import com.welvinor.fragment.GAQuickRegisterFragment;
import com.welvinor.fragment.GARegisterFragment;
import com.welvinor.fragment.GARegisterSuccessFragment;
import com.welvinor.fragment.SGAutoLoginFragment;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends SdkTest {

	private static String text(String name) {
		// Looks the view up by id name or tag through view(), so it must be a TextView.
		return ((TextView) view(name)).getText().toString();
	}

	private static File[] pictures() {
		// listFiles gives null when the folder does not exist, and that counts as no files, so a
		// before-and-after count also works on a fresh device.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File[] files = dir.listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void registerFromTheLoginScreenSavesAPictureAndEntersTheGame() throws Exception {
		initSdk();
		SGameSdk.getInstance().showLogin();
		SGameMainActivity main = started(SGameMainActivity.class);
		click("regbutton");
		assertTrue(screen() instanceof GARegisterFragment);
		String acc = text("userText");
		String pwd = text("pwdText");
		// The screen fills in a generated name that starts with yk and ends in four digits, plus a
		// six-digit password.
		assertTrue(acc.matches("yk[0-9a-f]+\\d{4}") && pwd.matches("\\d{6}"));
		click("greenBtn");
		waitFor(() -> screen() instanceof GARegisterSuccessFragment);
		assertEquals("onRegister " + acc, calls.get(1));
		// The register event must also be written to the log under this tag with the account flag
		// set.
		assertTrue(ShadowLog.getLogsForTag("TeaAgent").toString().contains("setRegister account true"));
		assertEquals("账号：" + acc, text("account"));
		assertEquals("密码：" + pwd, text("password"));

		// the account's picture is saved once storage may be written, and a refusal is told
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("权限被拒绝了", toast());
		// and not asked again when the screen comes back
		screen().onResume();
		assertSame(asked, shadowOf(main).getLastRequestedPermission());
		main.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// The picture is written after the grant, and 300 ms of looper time lets the write finish
		// before the file is checked.
		idleFor(300);
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), acc + ".png").length() > 0);

		// enter logs the new account in, which adds the third recorded call.
		click("enter");
		waitFor(() -> calls.size() > 2);
		assertTrue(calls.get(2).startsWith("onLoginFinish " + acc));
	}

	@Test
	public void registerRulesAndATakenName() throws Exception {
		String taken = unique("taken");
		account(taken, "secret1");
		initSdk();
		SGameSdk.getInstance().showLogin();
		started(SGameMainActivity.class);
		SGameMainActivity.showRegisterView();
		idle();
		// Each case is refused locally: fewer than six characters, a name starting with yk, and an
		// 11-digit phone number used as a name, so the toast is there at once.
		String[][] cases = {{"abc12", "账号不能小于6位"}, {"ykmine123", "不能以yk开头作为自定义账号"},
				{"13912345678", "不能使用手机号码作为账号"}};
		for (String[] c : cases) {
			type("userText", c[0]);
			click("greenBtn");
			assertEquals(c[1], toast());
		}
		type("userText", taken);
		click("greenBtn");
		// A taken name can only be known from the server's answer, so this toast is waited for.
		waitFor(() -> "该账号已经被注册，请尝试登陆".equals(toast()));
		// Only the initialization call is recorded, because no refused attempt reports onRegister.
		assertEquals(1, calls.size());
	}

	@Test
	public void guestLoginOnTheSelectScreenRegistersAndLogsInTheNewGuest() throws Exception {
		initSdk();
		SGameSdk.getInstance().showLogin();
		started(SGameMainActivity.class);
		SGameMainActivity.showSelectLogin();
		idle();
		// Each button on the select screen is checked for the screen it opens, and the select
		// screen is reopened before the next button.
		click("quick_register");
		assertTrue(screen() instanceof GAQuickRegisterFragment);
		SGameMainActivity.showSelectLogin();
		idle();
		click("user_login");
		assertTrue(screen() instanceof GALoginFragment);
		SGameMainActivity.showSelectLogin();
		idle();
		click("youke_login");
		waitFor(() -> calls.size() > 1);
		// The guest name is the one the SDK chose, read from the onRegister call.
		String guest = calls.get(1).substring("onRegister ".length());
		assertTrue(guest.startsWith("yk_"));
		waitFor(() -> screen() instanceof SGAutoLoginFragment);
		// The auto-login screen logs in after a delay, so the looper clock is moved 2000 ms ahead
		// first.
		idleFor(2000);
		waitFor(() -> calls.size() > 2);
		assertTrue(calls.get(2).startsWith("onLoginFinish " + guest + " "));
		// After a guest login the authority screen follows, where a phone can be bound.
		waitFor(() -> screen() instanceof GAAuthorityFragment);
	}

	@Test
	public void quickRegisterByPhoneOrByName() throws Exception {
		initSdk();
		SGameSdk.getInstance().showLogin();
		started(SGameMainActivity.class);
		SGameMainActivity.showQuickRegisterView();
		idle();
		// Counted before registering, to prove this registration adds exactly one picture.
		int pictures = pictures().length;
		String phone = phone();
		// Four digits fail the phone check at once.
		type("phoneText", "1234");
		click("codeButton");
		assertEquals("请输入正确的手机号码", toast());
		type("phoneText", phone);
		click("codeButton");
		type("pwdText", "secret1");
		// The first code is not waited for, and a wrong code is refused with a toast.
		type("codeText", "000000");
		click("enter");
		waitFor(() -> "验证码错误".equals(toast()));
		waitFor(() -> standIn("code?phone=" + phone).getInt("ret") == 1);
		// Asking again must issue a different code, so the wait polls until the server's code
		// changes, and that newer code is typed.
		String first = codeSentTo(phone);
		click("codeButton");
		waitFor(() -> !first.equals(codeSentTo(phone)));
		type("codeText", codeSentTo(phone));
		click("enter");
		waitFor(() -> "注册图片保存中".equals(toast()));
		waitFor(() -> screen() instanceof GALoginFragment);
		assertEquals("onRegister " + phone, calls.get(1));
		assertEquals(pictures + 1, pictures().length);

		SGameMainActivity.showQuickRegisterView();
		idle();
		// The by-name radio button is found by its text, and checking it hides the phone rows,
		// shows the name rows and masks the password field.
		RadioButton byName = (RadioButton) find(screen().getView(), "用户名注册");
		byName.setChecked(true);
		assertEquals(View.GONE, view("phoneView").getVisibility());
		assertEquals(View.VISIBLE, view("zhanghaoView").getVisibility());
		assertTrue(((TextView) view("zpwdText")).getTransformationMethod() instanceof PasswordTransformationMethod);
		String name = unique("quick");
		type("zhanghaoText", name);
		type("zpwdText", "secret1");
		click("enter");
		waitFor(() -> calls.size() > 2);
		assertEquals("onRegister " + name, calls.get(2));
	}
}
