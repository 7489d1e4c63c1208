/*
 * Builds and sends the signed HTTP GET requests behind the unite SDK: start-up reporting, login
 * verification, game key lookup, payment type checks and order creation. Each request gathers its
 * fields in a map, adds a sign from getSign over those fields and the app key, and appends the map
 * to the query string. The response is read as JSON, where ret equal to 1 marks success. sendInit
 * runs on its own thread, while the other request methods make the request on the calling thread
 * and return only after httpClientGet returns.
 */
package com.welvinor.unitesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.welvinor.center.GAPaymentCenter;
import com.welvinor.loginsdk.InfoActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.Http_Client;
import com.welvinor.util.MD5Util;
import com.welvinor.util.PhoneInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SGameUtil {

	private static String devId ;

	/**
	 * Whole seconds since the epoch; integer division drops the milliseconds, so 1,700,000,000,999
	 * ms gives 1,700,000,000.
	 */
	public static long getTimestamp(){
		Date d = new Date();
		return d.getTime()/1000;
	}

	/**
	 * Sorts the keys, joins only the values in that order, hashes the result with MD5Util.md5,
	 * then hashes that hash followed by appKey. For {b=2, a=1} the joined text is "12". A null
	 * value appends the text null, and only fields already in the map when this is called are
	 * signed.
	 */
	public static String getSign(Map<String, String> data, String appKey){
		List<String> keys = new ArrayList<String>(data.keySet());
		Collections.sort(keys);
		StringBuilder authInfo = new StringBuilder();

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = data.get(key);
			authInfo.append(value);
		}
		String sign = MD5Util.md5(authInfo.toString());
		return MD5Util.md5(sign + appKey);
	}

	/**
	 *渠道联运初始化
	 * @param act
	 */
	public static void sendInit(final Activity act, final String  appId, final String appKey, final String channelId){

		// Network work happens off the caller's thread. The request is repeated every 500 ms, with
		// no limit, until httpClientGet returns a non-null response, whose content is not
		// examined.
		new Thread(new Runnable() {
			@Override
			public void run() {

				PhoneInfo info = SdkUtil.getInstance().getPhoneInfo();
				long timestamp  = getTimestamp();
				Map<String ,String> map = new HashMap<>();
				map.put("appid",appId);
				map.put("channel_id",channelId);
				map.put("equipment", Http_Client.requestEncodeStr(Build.MODEL));
				map.put("deviceid",info.getDevId());
				map.put("operator",info.getOperator());
				map.put("resolution",info.getPhoPixX()+"*"+info.getPhoPixY());
				map.put("net",info.getNetType());

				map.put("timestamp",timestamp+"");
				map.put("sign",getSign(map,appKey));
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append("https://sdk.gameapi.example/"+appId+"/init?");
				urlBuffer.append(Http_Client.mapToHttpString(map));

				while (true){
					String res = Http_Client.httpClientGet(urlBuffer.toString());
					if (res != null){
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();



	}

	/**
	 * 渠道联运登入
	 * @param act
	 * @param appId
	 * @param appkey
	 * @param channelId
	 * @param uid
	 * @param token
	 * @param ext
	 * @return
	 */

	public static String sendVerifyLogin(final Activity act, final String  appId, final String appkey, final String channelId, final String uid, final String token, final String ext) {
		Log.i("abc","ext = " + ext);
		PhoneInfo info = SdkUtil.getInstance().getPhoneInfo();

		long timestamp  = SGameUtil.getTimestamp();
		Map<String,String> map=new HashMap<String, String>();
		map.put("appid",appId);
		map.put("channel_id",channelId);
		map.put("deviceid",info.getDevId());
		map.put("token",token);
		map.put("timestamp",timestamp+"");
		// account and ext are added after signing, so they are sent but not covered by the sign.
		map.put("sign",SGameUtil.getSign(map,appkey));
		map.put("account",uid);
		map.put("ext", ext);

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("https://sdk.gameapi.example/"+appId+"/login?");
		urlBuffer.append(Http_Client.mapToHttpString(map));
		// Returns whatever httpClientGet gave, possibly null; SDKInterface.doLogin parses it.
		String res = Http_Client.httpClientGet(urlBuffer.toString());
			Log.i("abc","res received = " + (res != null));
		return  res;
	}

	/**
	 * 获取游戏的key
	 * @param appId
	 * @param appKey
	 * @param channelId
	 * @param uid
	 * @return
	 */
	public static String getGameKey(String appId,String appKey, String channelId, String uid ){
	// Returns the key field when the server answers with ret equal to 1, and null for a null
	// response, any other ret or unparsable JSON.
	String key = null;
		Map<String, String> dataMap = new HashMap<>();
		dataMap.put("appid", appId);
		dataMap.put("channel_id", channelId);
		dataMap.put("uid", uid);
		Long time = SGameUtil.getTimestamp();
		dataMap.put("timestamp", time+"");
		dataMap.put("sign", SGameUtil.getSign(dataMap, appKey));

		StringBuffer urlLogin = new StringBuffer();
		urlLogin.append("https://account.gameapi.example/2.0/"+appId+"/GetKeyStr?");
		urlLogin.append(Http_Client.mapToHttpString(dataMap));

		String httpReturn = Http_Client.httpClientGet(urlLogin.toString());
		if (httpReturn  != null){
			try {
				JSONObject jObj = new JSONObject(httpReturn);
				int ret = jObj.optInt("ret");
				if (ret == 1) {
					key = jObj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return key;
	}

	/**
	 * 判断渠道是取切屏
	 * @param act
	 * @param appId
	 * @param appkey
	 * @param channelId
	 * @param money
	 * @param productName
	 * @param uid
	 * @param roleId
	 * @param serverId
	 * @param level
	 * @param vip
	 * @param cpOrderid
	 * @param cpExpand
	 * @return
	 */

	public static  boolean  isQZF(Activity act,final String  appId, final String appkey, final String channelId, final int money, final String productName , final String uid,final String roleId,final String serverId, final String level, final String vip,final String cpOrderid,final String cpExpand){
		// A negative money or a null uid is reported by a toast and returns false. The toasts are
		// posted with runOnUiThread because SGameUniteSDK calls this method from a worker thread.
		if(money < 0){
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(act, "支付金额为0", Toast.LENGTH_SHORT).show();
				}
			});
			return  false ;
		}
		if(uid == null){
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(act, "uid为null", Toast.LENGTH_SHORT).show();
				}
			});
			return  false ;
		}

		long timestam = getTimestamp();
		StringBuffer url = new StringBuffer();
		Map<String,String> map = new HashMap<>();
		map.put("channel_id", channelId);
		PhoneInfo info = SdkUtil.getInstance().getPhoneInfo();
		map.put("deviceid", info.getDevId());
		map.put("account", uid);
		map.put("appid",appId);
		map.put("serverId",serverId);
		map.put("role_id",roleId);
		map.put("level",level);
		map.put("vip",vip);

		map.put("sign",getSign(map,appkey));
		map.put("timestamp",timestam+"");

		url.append("https://sdk.gameapi.example/"+appId+"/getType?");
		url.append(Http_Client.mapToHttpString(map));
		String httpReturn =Http_Client.httpClientGet(url.toString());
		if(httpReturn != null ){
			Log.i("abc",httpReturn);

			try {
			JSONObject jsonObject = new JSONObject(httpReturn);
			int res = jsonObject.optInt("ret");
				String data  = jsonObject.optString("data");
				JSONObject jsonObject1 = new JSONObject(data);
			// A missing type defaults to 0, so only ret equal to 1 together with a positive type
			// selects this path: the order goes to GAPaymentCenter.createOrder, InfoActivity is
			// opened, and the method returns true. Any other answer, a null response or bad JSON
			// returns false.
			int type = jsonObject1.optInt("type",0);
			jsonObject1.optString("url","");

			if(res ==1 && type > 0){

				GAPaymentCenter.getInstance().createOrder(money,productName,uid,roleId,serverId,cpOrderid,cpExpand);
				showView(act);
				return true;
			}
			} catch (
			JSONException e)

			{
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * money arrives as text, so 600 becomes "600", and is signed like every other field. On ret
	 * equal to 1, the cpOrder_id the server puts in data is returned, and null in every other
	 * case.
	 */
	public static String getOrderId(Activity activity, String appId, String appkey, String channelId, String uid, String roleId, String serverId,final String money ,final String cpOrderid,final String cpExpand){

		Map<String,String> map = new HashMap<>();
		map.put("appid",appId);
		map.put("channel_id",channelId);
		map.put("account_id",uid);
		map.put("role_id",roleId);
		map.put("server_id",serverId);
		map.put("money",money);
		map.put("cpOrder_id",cpOrderid);
		map.put("timestamp",getTimestamp() +"");
		map.put("cp_expand",cpExpand);
		map.put("sign",getSign(map,appkey));


		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("https://sdk.gameapi.example/"+appId+"/RequestOrders?");
		urlBuffer.append(Http_Client.mapToHttpString(map));

		String res = Http_Client.httpClientGet(urlBuffer.toString());
		if(res != null){
			try {
				JSONObject jsonObject = new JSONObject(res);
				int retCode = jsonObject.optInt("ret");
				if(retCode ==1){
						String data  = jsonObject.getString("data");
						JSONObject jsonObject1 = new JSONObject(data);
						String orderId = jsonObject1.getString("cpOrder_id");
						return orderId ;
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Posts the launch of InfoActivity to the UI thread so isQZF can call it from a worker thread.
	 */
	static void showView(final Activity act){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(act, InfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
			}
		});

	}

}
