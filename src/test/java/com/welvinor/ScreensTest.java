/*
 * Opens the SDK's screens through their public entries and checks what they show. One test draws
 * the login screen into a PNG and samples the color of its button. Another walks the static show
 * methods of SGameMainActivity, the auto-login account switch, every web page type and the payment
 * page. The last checks that the splash activity ends after at least a second and that a second
 * copy finishes at once. These tests set up through init(), the game's path, instead of initSdk().
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.welvinor.fragment.GAAuthorityFragment;
import com.welvinor.fragment.GABindPhoneFragment;
import com.welvinor.fragment.GAForgetPasswordFragment;
import com.welvinor.fragment.GALoginFragment;
import com.welvinor.fragment.GANeedbindFragment;
import com.welvinor.fragment.GAPaymentFragment;
import com.welvinor.fragment.GAPhoneLoginFragment;
import com.welvinor.fragment.GAQuickRegisterFragment;
import com.welvinor.fragment.GARegisterFragment;
import com.welvinor.fragment.GARegisterSuccessFragment;
import com.welvinor.fragment.GAResetPasswordFragment;
import com.welvinor.fragment.GASelectLoginFragment;
import com.welvinor.fragment.GAUserCenterFragment;
import com.welvinor.fragment.GAbindresultFragment;
import com.welvinor.fragment.SGAutoLoginFragment;
import com.welvinor.loginsdk.InfoActivity;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SGameWebActivity;
import com.welvinor.unitesdk.BaseSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;


public class ScreensTest extends SdkTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loginScreenIsDrawnWithItsFieldsAndButtons() throws Exception {
		init();
		SGameSdk.getInstance().showLogin();
		SGameMainActivity main = started(SGameMainActivity.class);
		assertTrue(screen() instanceof GALoginFragment);
		assertEquals("账号登录", ((TextView) view("title")).getText().toString());
		Bitmap picture = picture(main, "target/login-screen.png");
		// the login button is drawn orange, the field rows light grey
		View login = view("ykbutton");
		int[] at = new int[2];
		login.getLocationInWindow(at);
		// The sample is 4 pixels below the button's top edge at its horizontal centre;
		// getLocationInWindow gives window coordinates, which match the bitmap drawn from the
		// decor view.
		assertEquals(0xFFEB6100, picture.getPixel(at[0] + login.getWidth() / 2, at[1] + 4));
	}

	@Test
	public void everyScreenOpensThroughItsEntry() throws Exception {
		init();
		SGameSdk.getInstance().showUserCenter();
		started(SGameMainActivity.class);
		assertTrue(screen() instanceof GAUserCenterFragment);

		// Each row pairs a show method with the fragment class it must put in the container, and
		// the loop idles after each call so the change is applied before the check.
		Object[][] screens = {
				{(Runnable) SGameMainActivity::showSelectLogin, GASelectLoginFragment.class},
				{(Runnable) SGameMainActivity::showLoginView, GALoginFragment.class},
				{(Runnable) SGameMainActivity::showRegisterView, GARegisterFragment.class},
				{(Runnable) SGameMainActivity::showRegisterSuccessView, GARegisterSuccessFragment.class},
				{(Runnable) SGameMainActivity::showQuickRegisterView, GAQuickRegisterFragment.class},
				{(Runnable) SGameMainActivity::showPhoneLoginView, GAPhoneLoginFragment.class},
				{(Runnable) SGameMainActivity::showForgetPasswordView, GAForgetPasswordFragment.class},
				{(Runnable) SGameMainActivity::showResetPasswordView, GAResetPasswordFragment.class},
				{(Runnable) SGameMainActivity::showPaymentView, GAPaymentFragment.class},
				{(Runnable) SGameMainActivity::showBindPhoneView, GABindPhoneFragment.class},
				{(Runnable) SGameMainActivity::showAuthorityView, GAAuthorityFragment.class},
				{(Runnable) SGameMainActivity::showNeedbindView, GANeedbindFragment.class},
				{(Runnable) () -> SGameMainActivity.showbindresultView("13900000000"), GAbindresultFragment.class},
		};
		for (Object[] s : screens) {
			((Runnable) s[0]).run();
			idle();
			assertEquals(s[1], screen().getClass());
			assertNotNull(screen().getView());
		}

		// the auto-login screen offers to switch accounts before it logs in
		SGAutoLoginFragment.setAccAndPwd("someone", "123456");
		SGameMainActivity.showAutoLoginView();
		idle();
		assertTrue(screen() instanceof SGAutoLoginFragment);
		// The switch button sits in the activity layout, not the fragment, so it is found there
		// and stays reachable after the screen changes.
		View switchAccount = SGameMainActivity.getActivityLayout().findViewById(id("switch_account"));
		assertEquals(View.VISIBLE, switchAccount.getVisibility());
		switchAccount.performClick();
		idle();
		assertTrue(screen() instanceof GALoginFragment);
		assertEquals(View.GONE, switchAccount.getVisibility());

		// Every web type must build a page with a webView, and started() checks that each intent
		// targets SGameWebActivity.
		for (SGameWebActivity.TYPE type : SGameWebActivity.TYPE.values()) {
			SGameWebActivity.startWebActivity(game, type);
			SGameWebActivity web = started(SGameWebActivity.class);
			assertNotNull(web.findViewById(id("webView")));
		}

		// Payment opens InfoActivity, which must also hold a webView.
		SGameSdk.getInstance().showPayment(600, "gems", "acc", "role", "s1", "cp1", null);
		assertNotNull(started(InfoActivity.class).findViewById(id("webView")));
	}

	/**
	 * Records when endOfSplash runs, in uptime milliseconds, so the test can measure the splash
	 * length; 0 means it never ran.
	 */
	public static class Splash extends BaseSplashActivity {
		long endedAt;

		@Override
		public void endOfSplash() {
			endedAt = SystemClock.uptimeMillis();
			super.endOfSplash();
		}
	}

	@Test
	public void splashFadesForASecondThenEnds() {
		long start = SystemClock.uptimeMillis();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		idle();
		// endedAt minus the start time must be at least 1000 ms.
		assertTrue(splash.endedAt - start >= 1000);
		assertTrue(splash.isFinishing());
		// a second start while the first is there only forwards its intent
		Splash second = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(second.isFinishing());
		// endedAt is still 0, so endOfSplash never ran on the second copy.
		assertEquals(0, second.endedAt);
	}
}
