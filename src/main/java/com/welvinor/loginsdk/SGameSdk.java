/*
 * Serves as the single entry point a game calls. init reads the channel number from the manifest
 * meta-data and reconciles it with the one saved in AccountInfo. It then passes the result to the
 * login, advertising, GS, payment and AlipayCenter singletons, and wires the float button and two
 * repeating timers. init has to run first, because it sets the Context, Activity and delegate that
 * the show methods, logout, onResume and onPause read. The show methods start SGameMainActivity,
 * InfoActivity or SGameWebActivity as new tasks. logout is reached from the float button, from the
 * heartbeat timer and from the web page's logout link.
 */
package com.welvinor.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.welvinor.center.GAAdverCenter;
import com.welvinor.center.GAGSCenter;
import com.welvinor.center.GALoginCenter;
import com.welvinor.center.GAPaymentCenter;
import com.welvinor.center.TDCenter;
import com.welvinor.center.ToutiaoCenter;
import com.welvinor.center.payment.AlipayCenter;
import com.welvinor.fragment.SGAutoLoginFragment;
import com.welvinor.suspension.FloatButton;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;

import java.util.Timer;
import java.util.TimerTask;

public class SGameSdk{
	/**
	 * getInstance checks and assigns this field without any locking.
	 */
	private static SGameSdk instance = null;
	private Context cxt;
	private Activity activity;
	private SGameDelegate delegate;

	private SGameSdk(){
		
	}
	
	public static SGameSdk getInstance(){
		if (instance == null) {
			instance = new SGameSdk();
		}
		return instance;
	}
	
	public SGameDelegate getDelegate(){
		return delegate;
	}
	
	// 渠道号小于50000时优先使用本地保存的渠道号，否则保存当前渠道号
	private String checkChannelId(AccountInfo info, String currentChannelId){
		String channelId = null;
		try{
			// A non-numeric ID makes valueOf throw NumberFormatException, which the catch below
			// handles by returning the current ID unchanged without saving it.
			Integer tempId = Integer.valueOf(currentChannelId);
			if (tempId != null && tempId < 50000) {
				channelId = info.getChannelId();
				GALog.print("realchannelId = " + channelId);
				// With nothing saved yet, the manifest value is used: a current "0" with no saved
				// ID returns "0".
				if (channelId == null || channelId.equals("")) {
					channelId = currentChannelId;
				}
			}else{
				channelId = currentChannelId;
				// IDs of 50000 and above overwrite the saved value, so a later start with a lower
				// manifest ID reuses this one.
				info.saveChannelId(channelId);
			}
		}catch(Exception e){
			channelId = currentChannelId;
		}
		return channelId;
	}
	
	/**
	 * cxt, activity and delegate are set only here, and showActivity, showPayment, onResume and
	 * onPause dereference them, so this has to be called before those methods.
	 */
	public void init(Activity oAct , String appId, String appKey, SGameDelegate delegate) {
		String channelId = "";
		try {
			ApplicationInfo appinfo = oAct.getPackageManager()
					.getApplicationInfo(oAct.getPackageName(),
							PackageManager.GET_META_DATA);
			// getInt returns 0 for a missing key, so a manifest without this entry, or without any
			// meta-data, yields "0". That is below 50000, so the saved channel ID is used.
			channelId = (appinfo.metaData != null ? appinfo.metaData.getInt("sagegameChannelId") : 0)+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (channelId == null || channelId.equals("")) {
		}
		
		FloatButton.getIntance().init(oAct);
		this.delegate = delegate;
		activity = oAct;
		
		cxt = oAct.getApplicationContext();
		AccountInfo info = AccountInfo.getInstance();
		info.init(cxt);
	
		// Example: manifest 60001 is saved and returned; manifest 0 with a saved 60001 returns
		// 60001.
		String realChannelId = checkChannelId(info, channelId);
		GALog.print("2realChannelId = " + realChannelId);
		SdkUtil.getInstance().init(cxt);
		
		// All these centers receive the same resolved ID; the server check below may later replace
		// it in GAAdverCenter, GAGSCenter and GAPaymentCenter through setChannelId.
		GALoginCenter.getInstance().init(oAct, appId, appKey, realChannelId);
		GAAdverCenter.getInstance().init(appId, appKey, realChannelId);
		GAGSCenter.getInstance().init(appId, appKey, realChannelId);
		GAPaymentCenter.getInstance().init(appId, appKey, realChannelId);
		AlipayCenter.getInstance().init(oAct, appId, appKey, realChannelId);
		
		TDCenter.getInstance().init(cxt);
		ToutiaoCenter.getInstance().init(oAct);
		
		GALog.print("1 ----------->" + Integer.valueOf(realChannelId));
		// Only IDs below 50000 ask the server for a channel ID, which is the same threshold
		// checkChannelId uses to prefer the saved value.
		if (Integer.valueOf(realChannelId) <50000) {
			GALog.print("2 ----------->" + Integer.valueOf(realChannelId));
			GALoginCenter.getInstance().checkChannelId(new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(Boolean isSuccess, String err) {
					GALog.print("isSuccess = " + isSuccess + " err = " + err);
					AccountInfo info = SdkUtil.getInstance().getAccountInfo();
					// On success err carries the new channel ID rather than an error text. A null
					// or empty value leaves everything as it was, and an account already logged in
					// logs in again so the new ID takes effect.
					if (isSuccess && err != null && !err.equals("")) {
						info.saveChannelId(err);
						GAAdverCenter.getInstance().setChannelId(err);
						GAGSCenter.getInstance().setChannelId(err);
						GAPaymentCenter.getInstance().setChannelId(err);
						if (GALoginCenter.getInstance().getAccount() != null) {
							GALoginCenter.getInstance().doLoginAgain();
						}
					}
				}
			});
		}
		
		FloatButton.setListener(new FloatButton.FloatButtonClickListener() {
			@Override
			public void click(int position) {
				
				switch (position) {
				case 0:
					showWebActivity(SGameWebActivity.TYPE.ACCOUNT);
					break;
				case 1:
					showWebActivity(SGameWebActivity.TYPE.SERVICE);
					break;
				case 2:
					logout();
					break;

				default:
					break;
				}
				
				
				
			}
		});
		
		TimerTask task = new TimerTask(){  
		    public void run() {  
		    	if (GALoginCenter.getInstance().getAccount() != null) {
					GALoginCenter.getInstance().doLoginAgain();
				}
		    }  
		};  
		// Delay 0 and a period of 7,200,000 ms: the first run is immediate, and the task runs on
		// this Timer's own thread, not the UI thread. Each call to init starts another Timer.
		new Timer().schedule(task, 0, 1000 * 60 * 60 * 2);   //每2个小时执行一次     
		
		TimerTask task2 = new TimerTask() {  
		    public void run() {  
		    	if (GALoginCenter.getInstance().getAccount() != null) {
					GALoginCenter.getInstance().doHeartbeat(new GALoginCenter.GALoginCenterListener() {
						
						@Override
						public void completion(Boolean isSuccess, String err) {
							if (isSuccess) {
								// A true isSuccess from the heartbeat ends the session, so
								// delegate.onLogout is called from the timer thread here.
								logout();
							}
						}
					});
				}
		    }  
		};  
		// Period 300,000 ms with no initial delay, on a second Timer thread.
		new Timer().schedule(task2, 0, 1000 * 60 * 5);   //每5分钟执行一次  
		
		// A null delegate is allowed; no callback is made then.
		if (delegate != null) {
			delegate.onInitFinish(true);
		}
		GALog.print("GALoginSDK init finish");
	}

	private void showActivity() {
		Intent intent = new Intent();
		
    	intent.setClass(cxt, SGameMainActivity.class);
    	
    	// The activity is started from the application context, which Android accepts only with
    	// FLAG_ACTIVITY_NEW_TASK.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
		GALog.print("come in showActivity");
	}
	
	private void showWebActivity(SGameWebActivity.TYPE type){
		SGameWebActivity.startWebActivity(cxt, type);
	}
	
	public void showLogin() {
		GALog.print("come in showLogin");
		showActivity();
		// Picks the auto-login view when SGAutoLoginFragment reports auto-login, otherwise the
		// regular login view.
		if(SGAutoLoginFragment.isAutoLogin()){
			SGameMainActivity.showAutoLoginView();
		}else{
			SGameMainActivity.showLoginView();
		}
	}

	public void showBind() {
		showActivity();
		SGameMainActivity.showBindPhoneView();
	}

	public void showUserCenter() {
		showActivity();
		SGameMainActivity.showUserCenterView();
	}
	
	public void showPayment(int money, String productName, String account, String roleId, String serverId, String cpOrderid, String cpExpand){
		// A non-positive amount or a null account only shows a toast and creates no order.
		// Otherwise a null cpExpand becomes an empty string before the order is created and
		// InfoActivity opens.
		if(money <= 0){
			Toast.makeText(cxt, "支付金额为0", Toast.LENGTH_SHORT).show();
		}else if(account == null){
			Toast.makeText(cxt, "uid为null", Toast.LENGTH_SHORT).show();
		}else{
			if (cpExpand == null) {
				cpExpand = "";
			}
			GAPaymentCenter.getInstance().createOrder(money, productName, account, roleId, serverId, cpOrderid, cpExpand);
			Intent intent = new Intent();
			intent.setClass(cxt, InfoActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cxt.startActivity(intent);
		}
	}
	
	/**
	 * Uses the same checks as the other overload, but passes cpExpand as given and stores cb in
	 * GAPaymentCenter; SGameWebActivity's close button later hands cb the order result through
	 * checkcallback.
	 */
	public void showPayment(int money, String productName, String account, String roleId, String serverId, String cpOrderid, String cpExpand, GAPaymentCenter.PaymentCallback cb){
		if(money <= 0){
			Toast.makeText(cxt, "支付金额为0", Toast.LENGTH_SHORT).show();
		}else if(account == null){
			Toast.makeText(cxt, "uid为null", Toast.LENGTH_SHORT).show();
		}else{
			GAPaymentCenter.getInstance().createOrder(money, productName, account, roleId, serverId, cpOrderid, cpExpand);
			GAPaymentCenter.getInstance().setCb(cb);
			
			Intent intent = new Intent();
			intent.setClass(cxt, InfoActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cxt.startActivity(intent);
		}
	}
	
	public void logout(){
		// Steps run in a fixed order: the float button closes, the delegate is told, the saved
		// session is cleared, and then GALoginCenter logs out.
		FloatButton.closeFloatButton();
		if (delegate != null) {
			delegate.onLogout();
		}
		SdkUtil.getInstance().getAccountInfo().cleanSession();
		GALoginCenter.getInstance().logout();
	}
	
	/**
	 * 退出游戏
	 */
	public void exit(Context yz_context,final SGameExit exit) {
		// Built on the passed context rather than cxt, since an AlertDialog needs an Activity
		// context. Only the exit button closes the float button, and a null exit callback is
		// tolerated by both buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(yz_context);
		builder.setTitle("是否退出游戏?");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FloatButton.closeFloatButton();
				if (exit != null)
					exit.onsuccessful();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (exit != null)
					exit.oncancel();
			}
		}).show();
	}
	
	public void onResume() {
		// Both lifecycle forwards use the Activity stored by init.
		ToutiaoCenter.getInstance().onResume(activity);

	}
	
	public void onPause() {
		ToutiaoCenter.getInstance().onPause(activity);
	}
	
	public void roleRegist(String roleId, String roleName){
		GAGSCenter.getInstance().roleRegist(roleId, roleName);
	}
	
	public void roleLogin(String roleId, String roleName){
		// Role login is forwarded to GAGSCenter.accLogin.
		GAGSCenter.getInstance().accLogin(roleId, roleName);
	}
	
	public void bindGiftCode(String roleId, String roleName, String giftCode){
		GAGSCenter.getInstance().gsBind(roleId, roleName, giftCode);
	}
}
