/*
 * Checks the floating button shown after login: dragging and parking the logo, tapping it to open
 * the bar, the bar's account, service and logout buttons, and showing it after only SdkUtil's
 * init.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welvinor.loginsdk.SGameWebActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.suspension.FloatButton;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class FloatButtonTest extends SdkTest {

	/**
	 * Each event uses the current uptime for both its down and event time.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Finds the bar's first direct TextView child with exactly this text; the AssertionError
	 * naming the text fails the test, which is how the bare call below checks that 客服 exists.
	 */
	private static View button(RelativeLayout bar, String text) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void theFloatButtonAfterLoginOpensAccountServiceAndLogout() throws Exception {
		String name = unique("floater");
		account(name, "secret1");
		init();
		login(name, "secret1");
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
		// the bar and then the logo are added to the game's window after its own
		RelativeLayout bar = (RelativeLayout) windows.get(windows.size() - 2);
		View logo = windows.get(windows.size() - 1);
		button(bar, "客服");
		// The bar is added but stays hidden until the logo is tapped.
		assertEquals(View.GONE, bar.getVisibility());

		// a drag snaps the logo to the nearer edge; left alone, it parks half off screen
		touch(logo, MotionEvent.ACTION_DOWN, 300, 300);
		// Released at x=40, near the left edge, the logo sits at x=0; after 3000 ms idle its x
		// turns negative.
		touch(logo, MotionEvent.ACTION_MOVE, 40, 320);
		touch(logo, MotionEvent.ACTION_UP, 40, 320);
		assertEquals(0, ((WindowManager.LayoutParams) logo.getLayoutParams()).x);
		idleFor(3000);
		assertTrue(((WindowManager.LayoutParams) logo.getLayoutParams()).x < 0);

		// a tap opens the bar
		touch(logo, MotionEvent.ACTION_DOWN, 5, 320);
		touch(logo, MotionEvent.ACTION_UP, 5, 320);
		assertEquals(View.VISIBLE, bar.getVisibility());

		button(bar, "账号").performClick();
		assertEquals(SGameWebActivity.TYPE.ACCOUNT, started(SGameWebActivity.class).getIntent().getSerializableExtra("type"));
		button(bar, "客服").performClick();
		assertEquals(SGameWebActivity.TYPE.SERVICE, started(SGameWebActivity.class).getIntent().getSerializableExtra("type"));
		button(bar, "注销").performClick();
		assertEquals("logout", calls.get(calls.size() - 1));
		// The window list is read again after logout; neither view may remain.
		windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
		assertTrue(!windows.contains(bar) && !windows.contains(logo));

		// a game that shows it without the SDK's init gives it the activity
		restart();
		SdkUtil.getInstance().init(game);
		// before counts the views left after logout, so showing the button again must add exactly
		// two, the bar and the logo.
		int before = windows.size();
		FloatButton.showFloatButton(game);
		assertEquals(before + 2, ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().size());
	}
}
