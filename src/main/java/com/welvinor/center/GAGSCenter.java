/*
 * Reports role events to the account service: role registration, role login and gift-code binding.
 * init stores the ids and reads the device id once. Each report method builds a parameter map and
 * signs it. The serialized map is appended to an endpoint under appId and sent as a GET on a new
 * thread, and a non-null reply is only logged. roleRegist and accLogin read the account and uid
 * from GALoginCenter at call time, so they send whatever that center holds at that moment.
 */
package com.welvinor.center;

import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;
import com.welvinor.util.Http_Client;

import java.util.HashMap;
import java.util.Map;

public class GAGSCenter extends Center{
	private static GAGSCenter instance = null;
	static final String baseURL  = "https://account.sdk-service.example/2.0/";
	private GAGSCenter() {}
	public static GAGSCenter getInstance() {
		if (instance == null) {
			instance = new GAGSCenter();
		}
		return instance;
	}
	/**
	 * Unlike the startup center, changing the channel here sends nothing; only later reports carry
	 * the new id.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
    public void init(String appId,String appKey,String channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		// The device id is read only here and reused by every report.
		deviceId = SdkUtil.getInstance().getPhoneInfo().getDevId();
	}

	public void roleRegist(String role_id, String roleName) {
		String time = "" + getTimestamp();

		Map<String, String> dataMap=new HashMap<String, String>();

		dataMap.put("appid", appId);
		dataMap.put("channel_id", channelId);
		dataMap.put("deviceid",deviceId);
		// The account and uid come from the login center's state, not from any parameter.
		dataMap.put("account", GALoginCenter.getInstance().getAccount());
		dataMap.put("account_id", GALoginCenter.getInstance().getUid());
		dataMap.put("role_id", role_id);
		dataMap.put("role_name", roleName);
		dataMap.put("timestamp", time);
		// The sign is taken before "sign" is added, so it does not cover itself; any new parameter
		// must be put before this line.
		String keysign=this.getSign(dataMap);
		dataMap.put("sign", keysign);
		String data = Http_Client.mapToHttpString(dataMap);
		final StringBuffer UrlLogin = new StringBuffer();
		UrlLogin.append(baseURL+appId+"/roleRegist?");
		UrlLogin.append(data);
		// The URL buffer is final so the background thread can read it, and the method returns
		// before the request completes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn=Http_Client.httpClientGet(UrlLogin.toString());
				if(httpReturn!=null)
				{
					GALog.print("httpReturn = " + httpReturn);
				}
			}
		}).start();
	}
	/**
	 * Sends the same fields as roleRegist, but to the roleLogin endpoint.
	 */
	public void accLogin(String role_id, String roleName) {
		String time = "" + getTimestamp();
		Map<String, String> dataMap=new HashMap<String, String>();
		dataMap.put("appid", appId);
		dataMap.put("channel_id", channelId);

		dataMap.put("deviceid", deviceId);
		dataMap.put("account", GALoginCenter.getInstance().getAccount());
		dataMap.put("account_id", GALoginCenter.getInstance().getUid());
		dataMap.put("role_id", role_id);
		dataMap.put("role_name", roleName);
		dataMap.put("timestamp", time);
		String keysign=this.getSign(dataMap);
		dataMap.put("sign", keysign);
		String data = Http_Client.mapToHttpString(dataMap);
		final StringBuffer UrlLogin = new StringBuffer();
		UrlLogin.append(baseURL+appId+"/roleLogin?");
		UrlLogin.append(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn=Http_Client.httpClientGet(UrlLogin.toString());
				if(httpReturn!=null)
				{
					GALog.print("httpReturn = " + httpReturn);
				}
			}
		}).start();
	}
	/**
	 * Uses the key "device_id" rather than "deviceid", sends no account fields, and adds
	 * gift_code.
	 */
	public void gsBind(String role_id, String roleName,String giftCode) {
		String time = "" + getTimestamp();
		Map<String, String> dataMap=new HashMap<String, String>();
		dataMap.put("appid", appId);
		dataMap.put("channel_id", channelId);

		dataMap.put("device_id", deviceId);
		dataMap.put("role_id", role_id);
		dataMap.put("role_name", roleName);
		dataMap.put("gift_code", giftCode);
		dataMap.put("timestamp", time);
		String keysign=this.getSign(dataMap);
		dataMap.put("sign", keysign);
		String data = Http_Client.mapToHttpString(dataMap);
		final StringBuffer UrlLogin = new StringBuffer();
		UrlLogin.append(baseURL+appId+"/gsBind?");
		UrlLogin.append(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn=Http_Client.httpClientGet(UrlLogin.toString());
				if(httpReturn!=null)
				{
					GALog.print("httpReturn = " + httpReturn);
				}
			}
		}).start();
	}
}
