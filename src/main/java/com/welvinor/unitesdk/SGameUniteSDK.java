/*
 * Static entry point the game calls for init, lifecycle events, login, logout, payment and exit.
 * init resolves the channel id, loads the adapter class com.sagegame.sdk.SDKInstance by reflection
 * once, and shares the result through the static fields. Later calls go to that adapter when it
 * was found, and some fall back to SGameSdk otherwise, so init must run before the other methods.
 * The channel id comes first from the manifest, is replaced on later runs by the value saved in
 * preferences, and on the first run is fetched from GALoginCenter and saved.
 */
package com.welvinor.unitesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameDelegate;
import com.welvinor.loginsdk.SGameExit;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.util.GALog;
import com.welvinor.util.SharePerencesUtil;

public class SGameUniteSDK{
	 /**
	  * Adapter loaded by init. Null means the class was absent or could not be created, and calls
	  * then take the SGameSdk path or do nothing.
	  */
	 static SDKInterface instance =null;
	public static  String appId =null, appKey= null ,channelId =null;
	private static SDKInterface.SDKCallback callback=null;
	static boolean isHaveInstance(){ return instance != null;}
	/**
	 *sdk入口初始化
	 * @param activity
	 * @param appId 游戏的appid
	 * @param appKey 游戏对应id的appkey
	 * @param callback 登入回调
	 */
	public static void init(final Activity activity , String appId ,String appKey,SDKInterface.SDKCallback callback){
		SGameUniteSDK.appId = appId;
		SGameUniteSDK.appKey = appKey;
		SGameUniteSDK.callback = callback;
		try{
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			// The meta-data value is read as an int and turned into text, so 1003 becomes "1003".
			// Without the key, channelId is null and init stops at the check below.
			channelId = appInfo.metaData != null && appInfo.metaData.containsKey("sagegameChannelId")
					? ""+appInfo.metaData.getInt("sagegameChannelId") : null;
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

		// Stopping here skips adapter loading and every SDK init below.
		if (channelId == null || channelId.equals("")){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "channelId is null,fail init", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		if(instance == null){
			try {
			Class<?> clazz = Class.forName("com.sagegame.sdk.SDKInstance");
			instance = (SDKInterface)clazz.newInstance();
			}catch(ClassNotFoundException e ){e.printStackTrace();
			}catch(InstantiationException e){e.printStackTrace();
			}catch(IllegalAccessException e){e.printStackTrace();}
		}
		final SharePerencesUtil sp = new SharePerencesUtil();
		sp.init(activity, "firstInit");
		String localChannel = sp.loadString("Channelid");
		GALog.print("localChannel = " + localChannel);
		boolean isDoFirstInit =false;

		// An empty saved value marks the first run; otherwise the saved channel id overrides the
		// one from the manifest.
		if (localChannel.equals("")){
			isDoFirstInit = true;
		}else {
			channelId = localChannel;
		}

		if(isHaveInstance()){
			instance.init(activity,appId,appKey,channelId,callback);
		}else{
			// The fallback delegate hands its arguments on in a new order: SGameSdk's (account,
			// token, uid) becomes the callback's (uid, token, account).
			SGameSdk.getInstance().init(activity,appId,appKey,new SGameDelegate() {
				@Override
				public void onLoginFinish(String account, String token , String uid) {
					SGameUniteSDK.callback.loginFinish(uid,token,account);
				}

				@Override
				public void onLogout() {
					SGameUniteSDK.callback.logout();
				}

				@Override
				public void onInitFinish(boolean isInitSucceeful) {
				}

				@Override
				public void onRegister(String account) {
				}
			});
		}

		if (isDoFirstInit){
			// On success err carries the channel id, not an error. It is saved so later runs skip
			// this step, and the adapter is initialized again with it, so on a first run the
			// adapter's init runs twice.
			GALoginCenter.getInstance().doFristInit(appId, appKey, channelId, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(Boolean isSuccess, String err) {
					GALog.print("net get channelId = " + err);
					if (isSuccess){
						channelId = err;
						sp.save("Channelid",err);
						if (isHaveInstance()){
							instance.init(activity,appId,appKey, channelId,callback);
						}
					}
				}
			});
		}
	}

	/**
	 * The lifecycle forwarders below do nothing until an adapter is loaded; of them, only onResume
	 * and onPause also reach SGameSdk without one.
	 */
	public static void onCreate(Activity act){
		if(isHaveInstance()){
			instance.onCreate(act);
		}
	}
	public static void onStart(Activity act){
		if(isHaveInstance()){
			instance.onStart(act);
		}
	}
	public static void onRestart(Activity act){
		if(isHaveInstance()){
			instance.onRestart(act);
		}
	}
	public static void onResume(Activity act){
		if(isHaveInstance()){
			instance.onResume(act);
		}else{
			SGameSdk.getInstance().onResume();
		}
	}public static void onPause(Activity act){
		if(isHaveInstance()){
			instance.onPause(act);
		}else{
			SGameSdk.getInstance().onPause();
		}
	}
	public static void onStop(Activity act){
		if(isHaveInstance()){
			instance.onStop(act);
		}
	}public static void onDestroy(Activity act){
		if(isHaveInstance()){
			instance.onDestroy(act);
		}
	}public static void onNewIntent(Activity act, Intent intent){
		if(isHaveInstance()){
			instance.onNewIntent(act,intent);
		}
	}
	public static void onActivityResult(Activity act ,int requestCode, int resultCode, Intent data){
		if(isHaveInstance()){
			instance.onActivityResult(act,requestCode,resultCode,data);
		}
	}

	public static void onWindowFocusChanged(Activity act, boolean hasFocus){
		if(isHaveInstance()){
			instance.onWindowFocusChanged(act,hasFocus);
		}
	}

	/**
	 * 登入的调用
	 * @param activity
	 */
	public static void showLoginView(Activity activity){
		if(isHaveInstance()){
			instance.showLogin(activity);
		}else{
			SGameSdk.getInstance().showLogin();
		}
	}

	/**
	 *  调用注销
	 */
	public static void logout(){
		if(isHaveInstance()){
			instance.logout();
		}else{
			SGameSdk.getInstance().logout();
		}
	}

	/**
	 * 调用支付
	 * @param activity
	 * @param money 金额
	 * @param rate 比例
	 * @param productName  产品名字
	 * @param uid  登入获取的id
	 * @param roleId  玩家角色id
	 * @param serverId  玩家当前服务器id
	 * @param level   游戏中玩家等级
	 * @param vipLevel  玩家vip等级
	 * @param cpOrderId  第三方订单号
	 * @param cpExpand   第三方扩展
	 */
	public static void showPayment(final Activity activity, final int money, final int rate , final String productName ,final String uid,final String roleId,final String serverId, final String level, final String vipLevel,final String cpOrderId,final String cpExpand){
		// Without an adapter, SGameSdk takes the order directly, and rate, level and vipLevel are
		// not passed on.
		if(!isHaveInstance()){
			SGameSdk.getInstance().showPayment(money, productName, uid, roleId, serverId, cpOrderId, cpExpand);
		}else {
			// Server checks run on a worker thread because isQZF and getOrderId wait for their
			// HTTP requests. The adapter's payment UI is then started on the UI thread with the
			// server's order id in place of cpOrderId.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isQZF = SGameUtil.isQZF(activity, appId, appKey, channelId, money, productName, uid, roleId, serverId, level, vipLevel, cpOrderId, cpExpand);
					// When isQZF returns true it has already created the order and opened
					// InfoActivity, so nothing more happens here.
					if (!isQZF) {
						final String orderId =SGameUtil.getOrderId(activity, appId, appKey, channelId, uid, roleId, serverId, money + "", cpOrderId, cpExpand);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (orderId == null) {
									Toast.makeText(activity, "下单失败，请重试点击", Toast.LENGTH_SHORT).show();
								} else {
									if (isHaveInstance()) {
										instance.showPayment(activity, money,rate,productName,uid,roleId,serverId,level,vipLevel,orderId,cpExpand);
									}
								}
							}
						});
					}
				}
			}).start();
		}
    }


	/**
	 * 角色数据，当前为空实现
	 * @param activity 
	 * @param roleId  玩家角色id
	 * @param roleName  玩家角色名
	 * @param roleLevel  玩家等级
	 * @param serverId  玩家当前的服务器id
	 * @param serverName  玩家的当前服务器名称
	 * @param roleCreateTime  玩家角色的创建时间
	 */
	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String serverName, String roleCreateTime ){
	}

	/**
	 * 退出
	 * @param activity 主界面Activity
	 * @param exitCallback 退出回调
	 */
	public static void onExit(final Activity activity,final SDKInterface.SDKExitCallback exitCallback){
		if(isHaveInstance()){
			 instance.exit(activity,exitCallback);
		}else{
			// Success maps to onExit(true) and cancel to onExit(false); a null callback is
			// skipped.
			SGameSdk.getInstance().exit(activity,new SGameExit() {
				@Override
				public void onsuccessful() {
					if (exitCallback != null){
						exitCallback.onExit(true);
					}

				}

				@Override
				public void oncancel() {
					if (exitCallback != null){
						exitCallback.onExit(false);
					}
				}
			});
		}
    }
}
