/*
 * Tests the payment screens: the list of methods, refusing an order without money or an account,
 * the web payment page's URL, its handling of app links, the callback that reports whether the
 * order is paid, and the game-facing payment call.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvinor.loginsdk.InfoActivity;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.unitesdk.SGameUniteSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PaymentTest extends SdkTest {

	private static WebView page(InfoActivity pay) {
		return pay.findViewById(id("webView"));
	}

	@Test
	public void paymentListShowsAlipayAndWechat() {
		initSdk();
		SGameSdk.getInstance().showUserCenter();
		started(SGameMainActivity.class);
		SGameMainActivity.showPaymentView();
		idle();
		LinearLayout rows = view("layout");
		// Two rows, tagged alipay then wechat; only the first shows its isHot mark.
		assertEquals(2, rows.getChildCount());
		assertEquals("alipay", rows.getChildAt(0).getTag());
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(id("isHot")).getVisibility());
		assertEquals("wechat", rows.getChildAt(1).getTag());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(id("isHot")).getVisibility());
	}

	@Test
	public void anOrderNeedsMoneyAndAnAccount() {
		initSdk();
		SGameSdk sdk = SGameSdk.getInstance();
		// Money 0 is refused with its toast; a null account id then gets its own toast, and
		// neither call opens an activity.
		sdk.showPayment(0, "gems", "acc", "role", "s1", "cp0", "x", paid -> calls.add("paid " + paid));
		assertEquals("支付金额为0", toast());
		sdk.showPayment(600, "gems", null, "role", "s1", "cp0", "x");
		assertEquals("uid为null", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void thePaymentPageOpensAppsAndReportsWhetherTheOrderIsPaid() throws Exception {
		initSdk();
		String order = unique("cp");
		SGameSdk.getInstance().showPayment(600, "gems", "acc1", "role1", "s1", order, "extra",
				paid -> calls.add("paid " + paid));
		InfoActivity pay = started(InfoActivity.class);
		String url = shadowOf(page(pay)).getLastLoadedUrl();
		// The loaded URL carries the money, order id, account, role and extra value as query
		// parameters.
		assertTrue(url, url.contains("money=600") && url.contains("cpOrderId=" + order) && url.contains("accountId=acc1")
				&& url.contains("roleId=role1") && url.contains("cp_expand=extra"));

		WebViewClient client = shadowOf(page(pay)).getWebViewClient();
		// A weixin link is taken over (true) and started as an activity with the link as its data.
		assertTrue(client.shouldOverrideUrlLoading(page(pay), "weixin://wap/pay?prepay=1"));
		assertEquals(Uri.parse("weixin://wap/pay?prepay=1"), shadowOf(pay).getNextStartedActivity().getData());
		// Alipay's link goes to Alipay only when it is installed
		String alipay = "alipays://platformapi/startApp?appId=1";
		// While nothing installed resolves alipays links, the page keeps the link (false) and
		// nothing starts.
		assertFalse(client.shouldOverrideUrlLoading(page(pay), alipay));
		assertNull(shadowOf(pay).getNextStartedActivity());
		ComponentName alipayApp = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Pay");
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("alipays");
		// An activity with a VIEW filter for the alipays scheme lets the link resolve, so the next
		// call takes it over.
		shadowOf(pay.getPackageManager()).addActivityIfNotPresent(alipayApp);
		shadowOf(pay.getPackageManager()).addIntentFilterForActivity(alipayApp, links);
		assertTrue(client.shouldOverrideUrlLoading(page(pay), alipay));
		assertEquals(Uri.parse(alipay), shadowOf(pay).getNextStartedActivity().getData());

		// back in the game: unpaid until the pay server has the order
		client.shouldOverrideUrlLoading(page(pay), "sagegame://CallBack");
		waitFor(() -> !calls.isEmpty() && calls.get(calls.size() - 1).startsWith("paid"));
		// Before the server has the order, the callback gets false and the page closes.
		assertEquals("paid false", calls.get(calls.size() - 1));
		assertTrue(pay.isFinishing());
		standIn("paid?order=" + order);
		SGameSdk.getInstance().showPayment(600, "gems", "acc1", "role1", "s1", order, "extra",
				paid -> calls.add("paid again " + paid));
		// Closing the page for the same order, now known as paid, reports true.
		started(InfoActivity.class).findViewById(id("close")).performClick();
		waitFor(() -> calls.get(calls.size() - 1).startsWith("paid again"));
		assertEquals("paid again true", calls.get(calls.size() - 1));
	}

	@Test
	public void theGamesPaymentCallOpensThePageWithoutAChannel() {
		init();
		SGameUniteSDK.showPayment(game, 600, 10, "gems", "acc1", "role1", "s1", "30", "5", "cp9", null);
		String url = shadowOf(page(started(InfoActivity.class))).getLastLoadedUrl();
		// A null extra value leaves cp_expand empty; it may sit mid-query or at the end, so both
		// forms are accepted.
		assertTrue(url, url.contains("cpOrderId=cp9") && (url.contains("cp_expand=&") || url.endsWith("cp_expand=")));
	}
}
