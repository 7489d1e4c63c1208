package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the chameleon host's channel API (the host program loads the channel adapter):
 * the base class that an adapter extends, with the members the adapter uses. The host fills
 * config and mChannelId before it calls init.
 */
public class SingleSDKChannelAPI {

	public static class Config {
		public String appID;
		public String appKey;
	}

	public abstract static class SingleSDK {
		public Config config = new Config();
		public String mChannelId;
		protected UserInfo userInfo;
		protected IAccountActionListener accountActionListener;

		public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

		/** Keeps the account listener for logouts that the SDK starts. */
		public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
			this.accountActionListener = accountActionListener;
		}

		public abstract void logout(Activity activity, IDispatcherCb cb);

		public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
				String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange,
				String notifyUrl, IDispatcherCb cb);

		public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
				String productName, String productID, String payInfo, int productCount, int realPayMoney,
				String notifyUrl, IDispatcherCb cb);

		public void uploadUserData(Activity activity, JSONObject gameRoleInfo) {
		}

		public abstract void exit(Activity activity, IDispatcherCb cb);

		public void onResume(Activity activity, IDispatcherCb cb) {
		}

		public void onPause(Activity activity) {
		}

		public void onCreate(Activity activity) {
		}

		public void onStart(Activity activity) {
		}

		public void onRestart(Activity activity) {
		}

		public void onStop(Activity activity) {
		}

		public void onDestroy(Activity activity) {
		}

		public void onNewIntent(Activity activity, Intent intent) {
		}

		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		}
	}
}
