/*
 * Reports a device startup to the account service. init or setChannelId stores the ids and then
 * calls startup. startup builds a parameter map from the device info, signs it, appends it to an
 * endpoint under the app id and sends a GET on a new thread, whose reply is only logged.
 */
package com.welvinor.center;

import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;
import com.welvinor.util.Http_Client;
import com.welvinor.util.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

public class GAAdverCenter extends Center{
    private static GAAdverCenter instance = null;
	static final String baseURL  = "https://account.sdk-service.example/2.0/";
    private GAAdverCenter() {}
    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static GAAdverCenter getInstance() {
		if (instance == null) {
			instance = new GAAdverCenter();
		}
		return instance;
	}
    public void init(String appId,String appKey,String channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		startup();
	}
    /**
     * Changing the channel sends the startup report again, this time with the new channel id.
     */
    public void setChannelId(String channelId) {
		this.channelId = channelId;
		startup();
	}
	public void startup(){
		long timestam = getTimestamp();

		Map<String, String> dataMap=new HashMap<String, String>();

		PhoneInfo phoneInfo = SdkUtil.getInstance().getPhoneInfo();
		dataMap.put("appid", appId);
		dataMap.put("channel_id", channelId);
		// Only the phone type goes through requestEncodeStr; the other device values are put into
		// the map as they are.
		dataMap.put("equipment", Http_Client.requestEncodeStr(phoneInfo.getPhoType()));
		
		dataMap.put("deviceid", phoneInfo.getDevId());
		dataMap.put("operator", phoneInfo.getOperator());
		// The X and Y pixel counts are joined with '*'; for example, 1080 and 1920 become
		// "1080*1920".
		StringBuilder sb = new StringBuilder();
		sb.append(phoneInfo.getPhoPixX());
		sb.append("*");
		sb.append(phoneInfo.getPhoPixY());
		dataMap.put("resolution", sb.toString());
		dataMap.put("net", phoneInfo.getNetType());
		dataMap.put("timestamp", timestam+"");
		// The sign is computed before the "sign" key is put, so it covers every other parameter
		// but not itself.
		String keysign=this.getSign(dataMap);
		dataMap.put("sign", keysign);
		String data = Http_Client.mapToHttpString(dataMap);
		final StringBuffer UrlLogin = new StringBuffer();
		UrlLogin.append(baseURL+appId+"/init?");
		UrlLogin.append(data);
		final String Url = UrlLogin.toString();
		GALog.print("url = " + Url);
		
		// startup returns before the reply arrives, and a null reply is dropped without any log
		// line.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url);
				if(httpReturn != null)
				{
					GALog.print("startup:"+httpReturn);
				}
			}
		}).start();
	}
}
