/*
 * Abstract base for a channel adapter that SGameUniteSDK loads by reflection and drives through
 * the lifecycle, login, payment and exit hooks declared here. Subclasses call init once, which
 * stores the login callback and channel id, prepares SdkUtil and GAPaymentCenter, loads
 * union_config into json and reports start-up through SGameUtil.sendInit. After the channel login
 * succeeds, a subclass passes its uid and token to doLogin, which checks them with the server and
 * hands the server's own uid and token to the stored callback. doLogout forwards a logout to the
 * same callback.
 */
package com.welvinor.unitesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welvinor.center.GAPaymentCenter;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.SageEncryptTool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKInterface {
	/**
	 * Parsed union_config from assets/info.data; stays null when the file is absent or its
	 * contents do not parse.
	 */
	protected JSONObject json;
	protected SDKCallback delegate;
	public String channelId;
	public void onCreate(Activity act){}
	public void onNewIntent(Activity activity, Intent intent){};
	public void onActivityResult(Activity act ,int requestCode, int resultCode, Intent data){};
	public void onStart(Activity act ){};
	public void onRestart(Activity act ){};
	public abstract void onResume(Activity act );
	public abstract void onPause(Activity act );
	public void onStop(Activity act ){};
	public void onDestroy(Activity act ){};
	public void onWindowFocusChanged(Activity activity, boolean hasFocus){}

	public abstract void onRequestPermissionsResult(int requestCode ,String[] permissions,int[] grantResults);

	public abstract void showLogin(Activity activity);
	public abstract void logout();
	public abstract void showPayment(Activity activity, int money, int rate, String productName,String uid ,String roleId,String serverId,String level,String vipLevel, String cpOrderId, String cpExpand);
	public void submitGameInfo(Activity activity, String roleId,String roleName,String roleLevel,String serverId,String serverName,String roleCreateTime){}
	public abstract void exit(Activity activity, SDKExitCallback exitCallback);

	/**
	 * Reads an asset as one string. readLine drops line breaks, so lines are joined with nothing
	 * between them, and any failure, such as a missing file, yields null.
	 */
	private String getFromAssets(Activity act, String fileName) {
		try {
			InputStream in = act.getResources().getAssets().open(fileName);
			Log.i("gamesdk", "------->" + in);
			InputStreamReader inputReader = new InputStreamReader( in );
			try (BufferedReader bufReader = new BufferedReader(inputReader)) {
				String line = "";
				String Result = "";
				while((line = bufReader.readLine()) != null)
					Result += line;

				return Result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 *	SDK基类的初始化
	 * @param activity
	 * @param appId 游戏的appid
	 * @param appKey 游戏对应的appkey
	 * @param platformType 联运的平台id
	 * @param callback 初始化后登入，登出的回调
	 */

	protected void init(Activity activity, String appId, String appKey, String platformType, SDKCallback callback){
		delegate = callback;
		channelId = platformType ;
		SdkUtil.getInstance().init(activity);
		GAPaymentCenter.getInstance().init(appId, appKey, platformType);

		// 读取并解密assets中的info.data，取出union_config
		String InfoString = this.getFromAssets(activity, "info.data");
		if (InfoString == null) {
			Log.i("gamesdk", "no info.dat!!!!!!!!!!!!!!!!");
		} else {
			String InforData = SageEncryptTool.getEncrypt(InfoString);
			Log.i("gamesdk", "info.data decrypted");
			try {
				JSONObject infoJson = new JSONObject(InforData);
				// A missing union_config gives the empty string, which JSONObject rejects, so the
				// catch below leaves json unchanged.
				json = new JSONObject(infoJson.optString("union_config", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SGameUtil.sendInit(activity, appId, appKey, platformType);
	}

	/**
	 * Runs the verification request on the calling thread and returns only after it completes.
	 * Only ret equal to 1 with data holding uid and token counts as success; every other outcome,
	 * including a null response or bad JSON, ends in the failure toast.
	 */
	protected void doLogin(final Activity act, final String appId, final String appkey, final String platformType, final String uid, final String token, final String ext){
		String res  = SGameUtil.sendVerifyLogin(act, appId, appkey, platformType, uid, token, ext);
		if (res != null) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				if(jsonObject.optInt("ret") ==1){
					String data  = jsonObject.getString("data");
					JSONObject jsonObject1 = new JSONObject(data);
					String s_uid  = jsonObject1.getString("uid");
					String s_token = jsonObject1.getString("token");
					Log.i("abc","s_uid = " + s_uid);
					// With no callback set, a verified login is still treated as success and no
					// toast is shown.
					if(delegate != null){
						delegate.loginFinish(s_uid, s_token,"");
					}
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		//验证失败
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, "登录验证失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void doLogout(){
		if(delegate != null){
			delegate.logout();
		}
	}

	public interface SDKCallback{
		void loginFinish(String uid ,String token, String extra);
		void logout();
	}

	public interface SDKExitCallback{
		void onExit(boolean isExit);
	}

}
