/*
 * Base for the SDK tests: before each test it makes sure the test server runs, clears the SDK
 * singletons by reflection and builds a plain host activity. initSdk() or init() then registers a
 * callback that appends each event as a line to calls. The screen helpers find views in the
 * fragment shown in SGameMainActivity's container, by id name or tag, and each click idles the
 * main looper. Server answers arrive on other threads, so waitFor alternates idling with short
 * sleeps until a condition holds. Activities built by started() are tracked, and idle() destroys
 * them once they finish.
 */
package com.welvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvinor.center.GAAdverCenter;
import com.welvinor.center.GAGSCenter;
import com.welvinor.center.GALoginCenter;
import com.welvinor.center.GAPaymentCenter;
import com.welvinor.center.TDCenter;
import com.welvinor.center.ToutiaoCenter;
import com.welvinor.center.payment.AlipayCenter;
import com.welvinor.loginsdk.SGameDelegate;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.suspension.FloatButton;
import com.welvinor.unitesdk.BaseSplashActivity;
import com.welvinor.unitesdk.SDKInterface;
import com.welvinor.unitesdk.SGameUniteSDK;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.Http_Client;
import com.welvinor.util.MD5Util;
import com.welvinor.util.PhoneInfo;
import com.welvinor.util.SharePerencesUtil;
import com.welvinor.view.DropdownView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the SDK as a game does, against the stand-in server (stubs/StandInServer.java), which is
 * started once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	/**
	 * Passed to both init paths; the id is also part of every account server path.
	 */
	protected static final String APP_ID = "1001";
	protected static final String APP_KEY = "key1001";
	/**
	 * Each listed class has its static instance field set to null before a test, so getInstance
	 * builds a new object.
	 */
	private static final Class<?>[] SINGLETONS = {SGameSdk.class, SGameUniteSDK.class, SdkUtil.class,
			AccountInfo.class, SharePerencesUtil.class, PhoneInfo.class, GALoginCenter.class, GAAdverCenter.class,
			GAGSCenter.class, GAPaymentCenter.class, TDCenter.class, ToutiaoCenter.class, AlipayCenter.class,
			FloatButton.class, DropdownView.class, SGameMainActivity.class};
	/**
	 * Counter that unique() appends, so two names made in the same millisecond still differ.
	 */
	private static int names;

	protected Activity game;
	/** What the game's callback received. */
	protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Controllers built by started(), kept so idle() can destroy finished activities; restart()
	 * empties the list.
	 */
	private static final List<ActivityController<?>> activities = new ArrayList<>();

	@Before
	public void startGame() throws Exception {
		// The server must answer before the SDK is created, and restart runs before the host
		// activity is built so the test begins with empty singletons.
		startStandIn();
		restart();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The SDK's singletons start over, as in a new process; saved preferences stay. */
	protected static void restart() throws Exception {
		// Controllers from the previous test are dropped without being destroyed.
		activities.clear();
		// getDeclaredField throws if a listed class lacks a field named instance, which fails the
		// test; after the loop the main activity's view code, the splash activity holder and the
		// float button's destroyed flag are reset too.
		for (Class<?> c : SINGLETONS) {
			set(c, "instance", null);
		}
		set(SGameMainActivity.class, "showViewCode", 0);
		set(BaseSplashActivity.class, "mActivity", null);
		set(FloatButton.class, "isDestroy", true);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		// Writes a static field by reflection, private or not; passing null as the target works
		// only for static fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The SDK's own path, with a delegate that records what it gets. */
	protected void initSdk() {
		// Each delegate event becomes a line in calls that starts with its method name, which the
		// tests match by prefix.
		SGameSdk.getInstance().init(game, APP_ID, APP_KEY, new SGameDelegate() {
			public void onLoginFinish(String account, String token, String uid) {
				calls.add("onLoginFinish " + account + " " + token + " " + uid);
			}

			public void onRegister(String account) {
				calls.add("onRegister " + account);
			}

			public void onLogout() {
				calls.add("onLogout");
			}

			public void onInitFinish(boolean isSuccess) {
				calls.add("onInitFinish " + isSuccess);
			}
		});
	}

	/** The game's path. */
	protected void init() {
		// The game's callback records into the same list under its own names, loginFinish and
		// logout.
		SGameUniteSDK.init(game, APP_ID, APP_KEY, new SDKInterface.SDKCallback() {
			public void loginFinish(String uid, String token, String extra) {
				calls.add("loginFinish " + uid + " " + token + " " + extra);
			}

			public void logout() {
				calls.add("logout");
			}
		});
	}

	private static void startStandIn() throws Exception {
		// Locking System.class and checking a system property makes the start happen once per JVM,
		// even across test classes.
		synchronized (System.class) {
			if (System.getProperty("standin.started") != null) {
				return;
			}
			// Runs the server's source file with this JVM's java launcher and sends all its output
			// to target/standin.log.
			final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/StandInServer.java").redirectErrorStream(true)
					.redirectOutput(new File("target/standin.log")).start();
			// The server process is destroyed when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Polls the server port every 100 ms, and once more than 300 tries have failed, about
			// 30 seconds, the last connection error is rethrown.
			for (int i = 0; ; i++) {
				try (Socket socket = new Socket("account.sdk-service.example", 443)) {
					break;
				} catch (IOException e) {
					if (i > 300) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			// Set only after the port answered, so a start that failed with an exception is tried
			// again by the next test.
			System.setProperty("standin.started", "true");
		}
	}

	/** Calls one of the stand-in's test-only paths. */
	protected static JSONObject standIn(String pathAndQuery) throws Exception {
		// The reply is parsed as JSON; the code checks read ret and data.code from it.
		return new JSONObject(Http_Client.httpClientGet("https://account.gamecenter.example/test/" + pathAndQuery));
	}

	protected static String codeSentTo(String phone) throws Exception {
		// The code the server last issued for this phone, taken from data.code.
		return standIn("code?phone=" + phone).getJSONObject("data").getString("code");
	}

	/** A name no other test uses. */
	protected static synchronized String unique(String prefix) {
		// If the millisecond clock modulo 100000000 is 12345678 and the counter is 7,
		// unique("forgot") gives "forgot123456787".
		return prefix + System.currentTimeMillis() % 100000000 + (names++);
	}

	/** A fresh phone number. */
	protected static String phone() {
		String digits = unique("");
		// Keeps the last 8 digits of a unique string after 139, giving 11 digits: "123456787"
		// becomes "13923456787". The counter supplies the last digits, so numbers made close
		// together differ.
		return "139" + digits.substring(digits.length() - 8);
	}

	/** Registers an account on the account server, as another device would have. */
	protected static void account(String name, String pwd) {
		// The password is sent as its MD5 hash, as the other account requests in these tests do.
		Http_Client.httpClientGet("https://account.gamecenter.example/2.0/" + APP_ID + "/register?account=" + name
				+ "&passwd=" + MD5Util.md5(pwd));
	}

	/** Runs what is due on the main thread; finished activities are then destroyed, as Android does. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Removing through the iterator lets the list shrink during the loop without a
		// ConcurrentModificationException.
		for (Iterator<ActivityController<?>> it = activities.iterator(); it.hasNext(); ) {
			ActivityController<?> controller = it.next();
			if (controller.get().isFinishing()) {
				it.remove();
				controller.pause().stop().destroy();
			}
		}
	}

	protected static void idleFor(long millis) {
		// Moves the looper clock forward by millis, running delayed tasks due in that span, then
		// idle() destroys any activity they finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		idle();
	}

	/** Idles the main looper until cond holds: the centers answer on their own threads. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// At most 200 rounds of idling plus a 50 ms sleep, about 10 seconds, before the test
		// fails; the condition is checked right after each idle so main-thread results are seen.
		for (int i = 0; i < 200; i++) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Builds the activity that the SDK started last. */
	protected static <T extends Activity> T started(Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls match the
		// activities the SDK started, in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, and the controller is tracked so idle() can destroy
		// the activity when it finishes.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		idle();
		return controller.get();
	}

	/** Draws the activity's window to a PNG file (with native graphics). */
	protected static Bitmap picture(Activity activity, String path) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	/** The screen that SGameMainActivity shows. */
	protected static Fragment screen() {
		// SGameMainActivity's static instance is cast to FragmentActivity to reach the support
		// fragment manager, and the fragment in activity_main_container counts as the current
		// screen.
		FragmentActivity main = (FragmentActivity) SGameMainActivity.getInstance();
		return main.getSupportFragmentManager().findFragmentById(id("activity_main_container"));
	}

	protected static int id(String name) {
		// Resource ids are resolved by name through the SDK's own resource lookup.
		return SdkUtil.getInstance().getRes().id(name);
	}

	/** A view of the current screen, by id name or, failing that, by tag. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(String name) {
		View root = screen().getView();
		View v = root.findViewById(id(name));
		// The id is tried first; when no view has it, the same name is looked up as a tag, which
		// reaches views that have a tag but no id.
		return (T) (v != null ? v : root.findViewWithTag(name));
	}

	protected static void type(String name, String text) {
		TextView v = view(name);
		// The generic return is cast at this assignment, so a name that points to a view other
		// than a TextView throws ClassCastException.
		v.setText(text);
	}

	protected static void click(String name) {
		View v = view(name);
		// Idles after the click so any screen change or toast it posts has happened before the
		// next step.
		v.performClick();
		idle();
	}

	/** Clicks the current screen's view that shows this text. */
	protected static void clickText(String text) {
		find(screen().getView(), text).performClick();
		idle();
	}

	protected static View find(View v, String text) {
		// Depth-first search in which the first TextView whose whole text equals text wins; a
		// label that only contains the text is not matched.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The field tagged tag in the row with this id. */
	protected static void type(String row, String tag, String text) {
		// The row is found by id or tag and the field inside it by tag, for screens where several
		// rows use the same field tag.
		TextView v = view(row).findViewWithTag(tag);
		v.setText(text);
	}

	/** Logs in through the SDK's login screen. */
	protected void login(String name, String pwd) throws Exception {
		SGameSdk.getInstance().showLogin();
		started(SGameMainActivity.class);
		type("userText", name);
		type("pwdText", pwd);
		// The wait ends on any new recorded call after the click, whichever it is.
		int before = calls.size();
		click("ykbutton");
		waitFor(() -> calls.size() > before);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
