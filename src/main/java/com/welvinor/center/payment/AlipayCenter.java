package com.welvinor.center.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welvinor.center.Center;

/**
 * Alipay's app payment. Alipay itself is a billing service that is not part of this SDK: payment()
 * is a stand-in that always answers unpaid.
 */
public class AlipayCenter extends Center {

	public interface AlipayCenterListener {
		void completion(Boolean isSuccess, String err);
	}

	private static AlipayCenter instance;

	private AlipayCenter() {
	}

	/**
	 * The single instance, created on the first call and kept for the process.
	 */
	public static AlipayCenter getInstance() {
		if (instance == null) {
			instance = new AlipayCenter();
		}
		return instance;
	}

	/**
	 * Stores the ids that getSign and later requests read from the base fields.
	 */
	public void init(Activity activity, String appId, String appKey, String channelId) {
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}

	/** True when an installed app handles alipays:// links. */
	public static boolean checkAliPayInstalled(Activity activity) {
		// The link has no query, so the check matches any app that handles the alipays scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
		// resolveActivity answers null when nothing can open the link.
		return intent.resolveActivity(activity.getPackageManager()) != null;
	}

	/** Stand-in for Alipay's payment: answers unpaid. */
	public void payment(AlipayCenterListener listener) {
		// Answers on the caller's thread before payment returns, so listener must not be null.
		listener.completion(false, "支付宝支付不可用");
	}
}
