package com.welvinor.example;

import android.app.Activity;
import android.os.Bundle;

import com.welvinor.unitesdk.SDKInterface;
import com.welvinor.unitesdk.SGameUniteSDK;

/**
 * The game's part, and no more: start the SDK, open its login, forward the lifecycle and print
 * what the SDK hands back.
 */
public class ExampleGame extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SGameUniteSDK.init(this, "1001", "key1001", new SDKInterface.SDKCallback() {
			public void loginFinish(String uid, String token, String account) {
				System.out.println("game: loginFinish uid=" + uid + " token=" + token + " account=" + account);
			}

			public void logout() {
				System.out.println("game: logout");
			}
		});
		SGameUniteSDK.showLoginView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SGameUniteSDK.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SGameUniteSDK.onPause(this);
	}
}
