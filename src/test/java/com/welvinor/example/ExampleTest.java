package com.welvinor.example;

import static org.junit.Assert.assertTrue;

import com.welvinor.SdkTest;
import com.welvinor.fragment.GALoginFragment;
import com.welvinor.loginsdk.SGameMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import prj.chameleon.shengshi.ShengshiChannelAPI;

/**
 * The SDK's start, as the README runs it: mvn -B test -Dtest=ExampleTest. It prints which screen
 * shows and writes a picture of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleTest extends SdkTest {

	@Test
	public void gameStartsTheSdk() throws Exception {
		Robolectric.buildActivity(ExampleGame.class).setup();
		SGameMainActivity sdk = started(SGameMainActivity.class);
		System.out.println("SDK shows " + screen().getClass().getSimpleName() + ", picture in target/example-game.png");
		picture(sdk, "target/example-game.png");
		assertTrue(screen() instanceof GALoginFragment);
	}

	@Test
	public void chameleonHostStartsTheAdapter() throws Exception {
		ShengshiChannelAPI adapter = new ShengshiChannelAPI();
		adapter.config.appID = APP_ID;
		adapter.config.appKey = APP_KEY;
		adapter.mChannelId = "shengshi";
		adapter.init(game, false, (code, data) -> System.out.println("host: init " + code));
		adapter.login(game, (code, data) -> System.out.println("host: login " + code + " " + data),
				() -> System.out.println("host: account logout"));
		SGameMainActivity sdk = started(SGameMainActivity.class);
		System.out.println("SDK shows " + screen().getClass().getSimpleName() + ", picture in target/example-host.png");
		picture(sdk, "target/example-host.png");
		assertTrue(screen() instanceof GALoginFragment);
	}
}
