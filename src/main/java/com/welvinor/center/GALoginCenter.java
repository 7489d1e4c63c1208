/*
 * Wraps an account web service for a game SDK. Each request method builds a parameter map from the
 * shared app, channel and device settings, signs it, adds it as a query string to an endpoint
 * path, and runs an HTTP GET on a new thread. Replies are JSON objects: an integer "ret" selects
 * the outcome, and "msg" and "data" carry detail. Results reach the caller only through
 * GALoginCenterListener.completion, which runs on that worker thread. Successful logins store
 * account, token, uid, session and, for some endpoints, phone, reg_type and login_type in the one
 * shared instance, which later requests read back, so init must run first.
 */
package com.welvinor.center;

import android.app.Activity;
import android.util.Log;

import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;
import com.welvinor.util.Http_Client;
import com.welvinor.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-user login state in its own fields on top of the app, channel, device and account
 * fields it inherits from Center.
 */
public class GALoginCenter extends Center {
	/**
	 * Account endpoints are built as baseURL + appId + "/<name>?" + query, for example baseURL +
	 * appId + "/login?"; order checks and heartbeats use their own hosts instead.
	 */
	static final String baseURL = "https://account.gamecenter.example/2.0/";
	
	/**
	 * Each network method calls completion once, from its background thread. On failure the
	 * message is display text. On success it is empty or a payload such as a session, phone number
	 * or channel id, depending on the method.
	 */
	public static interface GALoginCenterListener {
		public void completion(Boolean isSuccess, String message);
	}

	/**
	 * Created by the first getInstance call and reused afterwards, so state written by any login
	 * is seen by every caller.
	 */
	private static GALoginCenter instance;
	
	/**
	 * Set by each successful login. login and quickLogin leave it null when the reply has no
	 * "session", while the phone-code logins fall back to "". logout sets it back to null.
	 */
	private String session;
	
	/**
	 * Holds the reply's "reg_type". It falls back to "0" for the account and session logins and to
	 * "" for loginByPhone.
	 */
	private String reg_type;
	
	/**
	 * These values are compared against login_type; they are plain static ints, so they are not
	 * compile-time constants.
	 */
	public static int ACCOUNTLOGIN = 0;
    public static int PHONELOGIN = 1;
	public static int SESSIONLOGIN = 2;

	/**
	 * Records which path produced the current login: login sets ACCOUNTLOGIN, quickLogin sets
	 * SESSIONLOGIN and loginByPhone sets PHONELOGIN. The two phoneQuickLogin methods leave it
	 * unchanged, and logout resets it to ACCOUNTLOGIN.
	 */
	private int login_type;

	private GALoginCenter() {
	}

	/**
	 * Returns the same object on every later call, so two callers never hold separate login
	 * states.
	 */
	public static GALoginCenter getInstance() {

		if (instance == null) {
			instance = new GALoginCenter();
		}

		return instance;
	}

	/**
	 * Must run before any request, because every request reads these fields. The device id is read
	 * from SdkUtil once, here, and reused by later requests.
	 */
	public void init(Activity activity, String appId, String appKey,
			String channelId) {

		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		this.deviceId = SdkUtil.getInstance().getPhoneInfo().getDevId();
	}

	/**
	 * Adds an unsigned query of app id, channel id, current uid and a fixed sdkName to the given
	 * URL. The key here is "channelid", whereas the signed requests use "channel_id".
	 */
	public String getUrlPara(String baseUrl) {

		Map<String, String> map = new HashMap<String, String>();

		map.put("appid", appId);
		map.put("channelid", channelId);
		map.put("uid", uid);
		map.put("sdkName", "sgame");

		String strUrl = baseUrl + "?" + Http_Client.mapToHttpString(map);
		return strUrl;

	}
    
	/**
	 * Written only by the login, loginByPhone and bindPhone paths, and cleared by logout.
	 */
	private String phone;
	public String getPhone() {
		// A JSON null in the reply becomes the text "null" through optString, so both that text
		// and an empty string are reported to callers as null.
		if(phone != null && (phone.equals("null") ||phone.equals(""))){
			return null;
		}
		return phone;
	}
    
    public String getSession(){
    	return session;
    }
	public String getReg_type(){
		return reg_type;
	}
	public int getLogin_type(){
		return login_type;
	}
	
	
	/**
	 * Turns a server "ret" code into a user-facing Chinese message. Codes that are not listed fall
	 * through to a generic text holding both the code and the server message.
	 */
	private String getError(int errCode,String msg) 
	{
		String errString;
		
		switch (errCode) {

		case 1:
			errString = "成功";
			break;
		case 8:
			errString = "注册失败，请联系客服";
			break;
		case 12:
			errString = "该账号已经被注册，请尝试登陆";
			break;
		case 13:
			errString = "该手机号已被绑定，请尝试登陆";
			break;
		case 3:
			errString = "参数错误";
			break;
		case -6:
			errString = "appId错误";
			break;
		case -7:
			errString = "channelId错误";
			break;
		case 7:
			errString = "用户名或者密码错误";
			break;
		case 6:
			errString = "用户名不存在";
			break;
		case 9:
			errString = "账号未绑定手机，请联系客服";
			break;
		// Code 20 passes the server's own "msg" through unchanged.
		case 20:
			errString = msg;
			break;
		default:
			// For example, getError(5, "busy") yields "出错 errCode = 5 busy".
			errString = "出错 errCode = " + errCode + " " + msg;
			break;
		}
		return errString;
	}
	
	
	public void login(String accoutStr, String pwd,final GALoginCenterListener listener) {

		// When the listener is null nothing is sent at all, because the result would have nowhere
		// to go.
		if (listener != null) {

			// Only the MD5 hash of the password goes into the request map.
			String md5PwdStr = MD5Util.md5(pwd);
			long timestamp = getTimestamp();

			Map<String, String> map = new HashMap<String, String>();
			// The account is encoded before signing, so the signature covers the encoded form that
			// is actually sent.
			map.put("account", Http_Client.requestEncodeStr(accoutStr));
			map.put("appid", appId);
			map.put("channel_id", channelId);
			map.put("deviceid", deviceId);
			map.put("passwd", md5PwdStr);
			map.put("timestamp", "" + timestamp);
			// The sign is computed over every entry already in the map and added last. Any field
			// added after this line would be sent without being covered by it.
			map.put("sign", getSign(map));

			final StringBuffer UrlLogin = new StringBuffer();
			UrlLogin.append(baseURL + appId + "/login?");
			UrlLogin.append(Http_Client.mapToHttpString(map));

			// The blocking GET runs on a new thread so that the calling thread, often the UI
			// thread, is not held up. The listener therefore fires on this worker thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					String httpReturn = Http_Client
							.httpClientGet(UrlLogin.toString());

					String errString = "";
                    if(httpReturn != null){
					try {
							JSONObject jObj = new JSONObject(httpReturn);
							// optInt returns 0 when "ret" is missing or not numeric. getString
							// throws when "msg" is missing, which sends even a successful reply
							// into the catch branch.
							int errorCode = jObj.optInt("ret");
							String errorMsg = jObj.getString("msg");
							String data = jObj.optString("data");
							if (errorCode == 1) {
								JSONObject jObj1 = new JSONObject(data);
								account = jObj1.optString("acc");
								token = jObj1.optString("token");
								uid = jObj1.optString("uid");
								phone = jObj1.optString("phone");
								// An explicit null fallback keeps session null rather than "" when
								// the server omits it.
								session = jObj1.optString("session", null);
								reg_type = jObj1.optString("reg_type", "0");
								login_type = ACCOUNTLOGIN;
								// The return skips the shared failure callback at the end of run.
								listener.completion(true, errString);
								return;
							} else {
								errString = getError(errorCode,errorMsg);
							}
					} catch (JSONException e) {
							e.printStackTrace();
							errString = "登陆结果出错";
						}
				}else if(httpReturn == null){
					errString = "网络错误";
				}
					// This single failure call covers a server error code, a JSON parse failure
					// and a null reply, each with its own message.
					listener.completion(false,errString);
				}
			}).start();
		}
	}
	
	/**
	 * Re-authenticates with a stored uid and session instead of a password. The sign covers the
	 * seven entries added before it, including the encoded account.
	 */
	public void quickLogin(String accoutStr,String uidStr, String sessionStr,
			final GALoginCenterListener listener) {
		if (listener != null) {
			long timestamp = getTimestamp();

			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", appId);
			map.put("channel_id", channelId);
			map.put("deviceid", deviceId);
			map.put("uid", uidStr);
			map.put("account", Http_Client.requestEncodeStr(accoutStr));
			map.put("session", sessionStr);
			map.put("timestamp", "" + timestamp);
			map.put("sign", getSign(map));

			final StringBuffer UrlLogin = new StringBuffer();
			UrlLogin.append(baseURL + appId + "/QuicklyLogin?");
			UrlLogin.append(Http_Client.mapToHttpString(map));

			new Thread(new Runnable() {
				@Override
				public void run() {
					String httpReturn = Http_Client
							.httpClientGet(UrlLogin.toString());
					String errString = "";
                    
                    if(httpReturn != null){
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int errorCode = jObj.optInt("ret");
						String errorMsg = jObj.getString("msg");
						String data = jObj.optString("data");

						if (errorCode == 1) {

							JSONObject jObj1 = new JSONObject(data);
							account = jObj1.optString("acc");
							token = jObj1.optString("token");
							uid = jObj1.optString("uid");
							phone = jObj1.optString("phone");
							session = jObj1.optString("session",null);
							reg_type = jObj1.optString("reg_type", "0");
							// Marks this state as a session login, so callers can tell it apart
							// from a password login.
							login_type = SESSIONLOGIN;
							listener.completion(true, errString);
							return;

						} else if (errorCode == 0){
							errString = "账号验证过期，请重新登陆";
						}else{
							errString = getError(errorCode,errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errString = "登陆结果出错";
					}
                    }else if(httpReturn == null){
                    	errString = "网络错误";
                    }
					listener.completion(false, errString);
				}
			}).start();
		}
	}
	
	/*注册*/
	public void register(final String accoutStr, final String pwd,final int type,
			final GALoginCenterListener listener) {
		// Registers an account with a password. The account is sent as given, not encoded as it is
		// in login. Both reg_time and timestamp take the same clock value.
		if (listener != null) {
			long time = getTimestamp();
			final StringBuffer Url = new StringBuffer();

			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", appId);
			map.put("channel_id", channelId);
			map.put("account", accoutStr);
			map.put("passwd", MD5Util.md5(pwd));
			map.put("reg_time", "" + time);
			map.put("reg_deviceid", deviceId);
			map.put("timestamp", "" + time);
			map.put("sign", getSign(map));
			// reg_type is added after the sign is computed, so it is sent but not covered by the
			// signature.
			map.put("reg_type",""+type);
			Url.append(baseURL + appId + "/register?");
			Url.append(Http_Client.mapToHttpString(map));

			new Thread(new Runnable() {
				@Override
				public void run() {
					String httpReturn = Http_Client
							.httpClientGet(Url.toString());
                    if(httpReturn == null){
                    	listener.completion(false, "网络错误");
                    }else{
                    	try {
    						JSONObject resultObj = new JSONObject(httpReturn);
    						// A reply without "ret" becomes 999, which getError reports as "出错
    						// errCode = 999 …".
    						int error_code = resultObj.optInt("ret",999);
    						String error_msg = resultObj.getString("msg");

    						if (error_code == 1) {
    							 //GA统计代码
    							  TDCenter.getInstance().onRegister(accoutStr);
    							 
    						   //GA统计代码结束	
    							listener.completion(true, "");							
    						} else {
    							listener.completion(false,getError(error_code,error_msg));
    						}

    					} catch (JSONException e) {
    						e.printStackTrace();
    						listener.completion(false, "注册结果出错");
    					}
                    }
					
				}
			}).start();
		}
	}

	
	/*手机验证码注册*/
	public void register(final String accoutStr, final String pwd,
			final String code, final GALoginCenterListener listener) {
		// Registers with a phone verification code. The code is part of the signed fields, and the
		// request goes to the registerbyphone endpoint.
		if (listener != null) {
			long time = getTimestamp();
			final StringBuffer Url = new StringBuffer();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", appId);
			map.put("channel_id", channelId);
			map.put("account", accoutStr);
			map.put("passwd", MD5Util.md5(pwd));
			map.put("code", code);
			map.put("reg_time", "" + time);
			map.put("reg_deviceid", deviceId);
			map.put("timestamp", "" + time);
			map.put("sign", getSign(map));

			Url.append(baseURL + appId + "/registerbyphone?");
			Url.append(Http_Client.mapToHttpString(map));
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					String httpReturn = Http_Client
							.httpClientGet(Url.toString());
                   if(httpReturn != null){
                	   try {
   						JSONObject resultObj = new JSONObject(httpReturn);
   						int error_code = resultObj.optInt("ret",999);
   						String errorMsg = resultObj.getString("msg");
   						if (error_code == 1) {
   							 //GA统计代码
   							  TDCenter.getInstance().onRegister(accoutStr);
   							 
   						   //GA统计代码结束	
   							listener.completion(true,"");							
   						} else {
   							listener.completion(false,getError(error_code,errorMsg));
   						}

   					} catch (JSONException e) {
   						e.printStackTrace();
   						listener.completion(false, "注册结果出错");
   					}
                   }else{
                	   listener.completion(false, "网络错误");
                   }
					
				}
			}).start();
		}
	}
	
	
	/*修改密码*/
	public void updatePassword(String oldPwd, String newPwd,
			final GALoginCenterListener listener) {
		// Reads the inherited account field, so a user must already be logged in. Unlike login,
		// this method has no null check on the listener.
		String oldPawMd5 = MD5Util.md5(oldPwd);
		String newPwdMd5 = MD5Util.md5(newPwd);

		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();

		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("newPasswd", newPwdMd5);
		map.put("oldPasswd", oldPawMd5);
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		Url.append(baseURL + appId + "/updatepasswd?");
		Url.append(Http_Client.mapToHttpString(map));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				
				if(httpReturn != null){
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret",999);
						String error_msg = resultObj.getString("msg");

						if (error_code == 1) {
							
							listener.completion(true,"");
						} else if(error_code == 0){
							listener.completion(false,"原密码错误");
						}else {
							listener.completion(false,getError(error_code, error_msg));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();

	}

	/*重置密码*/
	public void resetPassword(String account, String newPwd, String code,
			final GALoginCenterListener listener) {
		// The account parameter shadows the inherited field. It is sent twice: encoded as
		// "account" and raw as "telephone", so it is expected to be a phone number.
		long timestamp = getTimestamp();
		String md5PwdStr = MD5Util.md5(newPwd);

		final StringBuffer Url = new StringBuffer();

		Map<String, String> map = new HashMap<String, String>();

		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("telephone", account);
		map.put("code", code);
		map.put("newPasswd", md5PwdStr);
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		Url.append(baseURL + appId + "/resetpasswd?");
		Url.append(Http_Client.mapToHttpString(map));

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if(httpReturn != null){
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret",999);

						// "msg" is not read here, and any ret other than 1 is reported as a wrong
						// verification code.
						if (error_code == 1) {
							listener.completion(true,"");
						} else{
							listener.completion(false,"验证码错误");
						}
								
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}
				
			}
		}).start();
	}

	/*发送绑定手机验证码*/
	public void sendBindPhoneCode(String account,
			final GALoginCenterListener listener) {
		// Asks the selectphone endpoint for the phone bound to an account. On success it hands
		// that number back through the listener message instead of sending a code itself.
		long timestamp = getTimestamp();

		final StringBuffer Url = new StringBuffer();

		Map<String, String> map = new HashMap<String, String>();
		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		Url.append(baseURL + appId + "/selectphone?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpReturn = Http_Client
						.httpClientGet(Url.toString());
				if(httpReturn != null){
					Log.e("TAG", "----httpReturn->" + httpReturn);
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret",999);
						String error_msg = resultObj.getString("msg");

						if (error_code == 1) {
							
							JSONObject sub_resultObj = new JSONObject(resultObj.optString("data"));

							String phone = sub_resultObj.optString("phone", "");

							// The phone number, or "" when the reply has none, is passed as the
							// success message.
							listener.completion(true, phone);

						} else {
							listener.completion(false,getError(error_code, error_msg));
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}

			}
		}).start();
	}

	
	/*发送验证码*/
	public void sendCode(String phoneNumber) {
		// Fire and forget: no listener is taken, and the reply is only written to the log.
		final StringBuffer Url = new StringBuffer();

		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("to", phoneNumber);
		map.put("timestamp", "" + getTimestamp());
		map.put("sign", getSign(map));
		// "type" is added after the sign, so it is sent but not covered by the signature.
		map.put("type", "sgame");

		Url.append(baseURL + appId + "/Code?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client
						.httpClientGet(Url.toString());
				if(httpReturn != null){
					Log.e("TAG", "----httpReturn---->" + httpReturn);
				}			
			}
		}).start();
	}
	
	
	/*验证验证码是否正确*/
	public void sendVerifycode(String phone,String code,final GALoginCenterListener listener){
		// Checks a phone and code pair without logging in or changing any stored state.
		final StringBuffer Url = new StringBuffer();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("telephone", phone);
		map.put("code", code);
		map.put("timestamp", "" + getTimestamp());
		map.put("sign", getSign(map));
		
		Url.append(baseURL + appId +"/Verifycode?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if(httpReturn != null){
					Log.e("TAG", "----httpReturn->" + httpReturn);
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret",999);
						String error_msg = resultObj.getString("msg");
						
						if(error_code == 1){
							listener.completion(true,"");
						}else if(error_code == 0){
							listener.completion(false, "验证码不正确");
						}else{
							listener.completion(false, getError(error_code,error_msg));
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}
				
			}
		}).start();
	}
	
	/*手机快捷登陆 session免密登录*/
	public void phoneQuickLoginWithSession(String phoneNumber,String sessionStr,final GALoginCenterListener listener){
		// Builds the signature by hand rather than with getSign: md5(md5(appId + channelId +
		// deviceId + session + phone + "2") + appKey). The inner values follow the alphabetical
		// order of their query keys, with the type value 2 last.
		String request_sing = MD5Util.md5(appId +channelId +deviceId+ sessionStr+phoneNumber+"2");// type == "2"
		String sign = MD5Util.md5(request_sing +appKey);
				
		final StringBuffer Url = new StringBuffer();
		// The query is built by hand without mapToHttpString, so values are appended unencoded and
		// appid appears only in the path.
		Url.append(baseURL + appId +"/quickloginbyphone?");
		Url.append("channel_id=").append(channelId);
		Url.append("&deviceid=").append(deviceId);
		Url.append("&session=").append(sessionStr);
		Url.append("&sign=").append(sign);
		Url.append("&telephone=").append(phoneNumber);
		// The timestamp is sent but is not part of this signature.
		Url.append("&timestamp=").append(getTimestamp());
		Url.append("&type=").append(2);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret", 999);
						String error_msg = resultObj.getString("msg");

						if (error_code == 1) {
							JSONObject data = new JSONObject(resultObj.optString("data"));
							token = data.optString("token");
							uid = data.optString("uid");
							account = data.optString("account");
							session = data.optString("session");
							// The success message is the new session. login_type, phone and
							// reg_type keep their earlier values.
							listener.completion(true, session);
						} else if (error_code == 10) {
							// Code 10 is passed back as the literal text "10", so the caller can
							// branch on it instead of showing it.
							listener.completion(false,"10");
						}else{//错误
							listener.completion(false, getError(error_code, error_msg));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
	/*获取验证码 快捷登陆*/
	public void phoneQuickLoginWithCode(String phoneNumber,String code,final GALoginCenterListener listener){
		// Same hand-built signature scheme, with type "1" and the code taking the session's place.
		// The concatenation is appId, channelId, code, deviceId, phone and then "1".
		String request_sing = MD5Util.md5(appId +channelId +code+deviceId+ phoneNumber+"1");//type == "1"
		String sign = MD5Util.md5(request_sing +appKey);
				
		final StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId +"/quickloginbyphone?");
		Url.append("channel_id=").append(channelId);
		Url.append("&deviceid=").append(deviceId);
		Url.append("&code=").append(code);
		Url.append("&sign=").append(sign);
		Url.append("&telephone=").append(phoneNumber);
		Url.append("&timestamp=").append(getTimestamp());
		Url.append("&type=").append(1);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret", 999);
						String error_msg = resultObj.getString("msg");

						if (error_code == 1) {
							JSONObject data = new JSONObject(
									resultObj.optString("data"));
							uid = data.optString("uid");
							token = data.optString("token");
							account = data.optString("account");
							// The session falls back to "" here rather than null, unlike the
							// password-based logins.
							session = data.optString("session", "");
							listener.completion(true, session);
						} else if(error_code == 0){
							listener.completion(false,"输入验证码错误");
						}else{
							listener.completion(false, getError(error_code, error_msg));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}

			}
		}).start();
	}
	/*手机一键登陆*/
	public void loginByPhone(String phoneNumber,String code,final GALoginCenterListener listener){
		
		// Uses the phone number as the account and signs it together with the code. The device is
		// sent as "reg_deviceid", which fits a request that can create the account.
		final StringBuffer Url = new StringBuffer();
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("reg_deviceid", deviceId);
		map.put("account", phoneNumber);
		map.put("code", code);
		map.put("timestamp", "" + getTimestamp());
		map.put("sign", getSign(map));
	
		Url.append(baseURL + appId +"/LoginByPhone?");
		Url.append(Http_Client.mapToHttpString(map));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					try{	
							JSONObject resultObj = new JSONObject(httpReturn);
							int error_code = resultObj.optInt("ret", 999);
							String error_msg = resultObj.getString("msg");
							if (error_code == 1) {
								JSONObject data = new JSONObject(
										resultObj.optString("data"));
								uid = data.optString("uid");
								token = data.optString("token");
								account = data.optString("acc");
								phone = data.optString("phone");
								session = data.optString("session","");
								reg_type = data.optString("reg_type","");
								// This is the only phone path that records login_type.
								login_type = PHONELOGIN;
								// As in the phone quick logins, the success message carries the
								// session.
								listener.completion(true,  session);
							} else if(error_code == 0){
								listener.completion(false,"输入验证码错误");
							}else {
								listener.completion(false, getError(error_code, error_msg));
							}
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}
				
				
			}
		}).start();
	}
	
	
	
	/*绑定手机*/
	/*通过手机验证码并设置密码*/
	public void bindPhone(final String phoneNumber,final String code,String pwd,final GALoginCenterListener listener){
		
		// Binds a phone and sets a password for the currently stored account. It requires an
		// earlier login, because the account field is read here.
		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("channel_id", channelId);
		map.put("telephone", phoneNumber);
		map.put("code", code);
		map.put("passwd", MD5Util.md5(pwd));
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		// Sent to bindacctourist, while the overload without a password goes to bindacc.
		Url.append(baseURL + appId + "/bindacctourist?");
		Url.append(Http_Client.mapToHttpString(map));

		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if(httpReturn != null){
					try {
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						String error_msg = jsonObject.getString("msg");
						if (res == 1) {
							// Stores the number locally on success, so getPhone reflects the
							// binding without another login.
							phone = phoneNumber;
							listener.completion(true,"");
						} else if (res == 0) {
							listener.completion(false,"验证码错误");
						} else {
							listener.completion(false, getError(res, error_msg));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
	/*通过手机验证码*/
	public void bindPhone(final String phoneNumber,final String code,final GALoginCenterListener listener){
		
		// Binds a phone to the stored account with a code alone and no password.
		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("channel_id", channelId);
		map.put("telephone", phoneNumber);
		map.put("code", code);
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		Url.append(baseURL + appId + "/bindacc?");
		Url.append(Http_Client.mapToHttpString(map));

		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if(httpReturn != null){
					try {
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						String error_msg = jsonObject.getString("msg");
						if (res == 1) {
							phone = phoneNumber;
							listener.completion(true,"");
						} else if (res == 0) {
							listener.completion(false,"验证码错误");
						} else {
							listener.completion(false, getError(res, error_msg));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
   /* 注销 */
	public void logout() {
		// Clears the per-user fields only. appId, channelId, appKey and deviceId from init stay
		// set, so a new login can follow at once. reg_type is left as it was.
		this.account = null;
		this.uid = null;
		this.token = null;
		this.session = null;
		this.phone = null;
		this.login_type = ACCOUNTLOGIN;
	}
	
	/*查询订单*/
	public void checkCPOrder(final String cporder,final GALoginCenterListener listener){
		
		// Checks a game order id against the payment host rather than the account host.
		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cpOrder_id", cporder);
		map.put("channel_id", channelId);
		map.put("appid", appId);
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		Url.append("https://pay.gamecenter.example/2.0/" + appId + "/CheckCPOrder?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if(httpReturn != null) {
					GALog.print(httpReturn);
					try {
						
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						String error_msg = jsonObject.getString("msg");
						if (res == 1) {
							listener.completion(true,"");
						}else if(res == 0){
							// ret 0 fails with an empty message, which lets the caller tell it
							// apart from an error code.
							listener.completion(false,"");
						}else {
							listener.completion(false,getError(res, error_msg));
						}
					}catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
	}
	
	
	/*检查渠道号*/
	public void checkChannelId(final GALoginCenterListener listener) {

		// Asks the server which channel this uid belongs to. It may replace the shared channelId
		// that every later signed request uses.
		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();
		Map<String, String> map = new HashMap<String, String>();

		map.put("channel_id", channelId);
		map.put("uid", uid);
		map.put("appid", appId);
		map.put("timestamp", "" + timestamp);
		map.put("sign", getSign(map));

		Url.append(baseURL + appId + "/getChannel?");
		Url.append(Http_Client.mapToHttpString(map));

		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpReturn = Http_Client
						.httpClientGet(Url.toString());
				if(httpReturn != null) {
					try {
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						String error_msg = jsonObject.getString("msg");
						String data = jsonObject.optString("data");
						GALog.print("data------------->"+data);
						// An empty "data" is parsed as "{}" so that the JSONObject constructor
						// does not throw.
						JSONObject jsonObj = new JSONObject(data.isEmpty() ? "{}" : data);
						String tempChannelId = jsonObj.optString("channel_id",null);
						// Only an id longer than three characters replaces the current one. For
						// example, "12" is ignored and "1001" is accepted.
						if(tempChannelId != null && tempChannelId.length() > 3){
							channelId = tempChannelId;
						}
						GALog.print("channelId------------->"+tempChannelId);
						
						 // ret 3 and ret 0 both count as success, and the message is channelId,
						 // whether or not it was just replaced.
						 if(res == 3) {
							listener.completion(true,channelId);
						} else if (res == 0) {
							listener.completion(true,channelId);
						} else {
							listener.completion(false,getError(res, error_msg));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}

				}else {
					listener.completion(false, "网络错误");
				}

			}
		}).start();
	}
	
	/*初始化服务器*/
	public void doFristInit(String appId, String appKey, final String channelId,
			final GALoginCenterListener listener) {
		// Uses its own arguments rather than the fields set by init, and reads the device id
		// directly. This lets it run before init, for example to find the channel id to pass to
		// init.
		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();

		String deviceId = SdkUtil.getInstance().getPhoneInfo().getDevId();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("timestamp", "" + timestamp);
		map.put("deviceid", deviceId);

		
		// Signed by hand as md5(md5(appId + channelId + deviceId + timestamp) + appKey) instead of
		// through getSign.
		String sign = MD5Util.md5(MD5Util.md5(appId + channelId + deviceId
				+ timestamp) + appKey);

		map.put("sign", sign);

		Url.append(baseURL + appId + "/getAndroidChannelNew?");
		Url.append(Http_Client.mapToHttpString(map));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client
						.httpClientGet(Url.toString());
				if(httpReturn != null)
				{
					try {
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						if (res == 1) {
							String data = jsonObject.optString("data");
							JSONObject obj = new JSONObject(data);
							// A missing "channel_id" becomes 0, so success can report "0".
							int c = obj.optInt("channel_id");
							listener.completion(true,""+c);
						} else {
							// Every failure path returns the channel id that was passed in, so the
							// caller can keep using it as a fallback.
							listener.completion(false,channelId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false,channelId);
					}
				}else {
					listener.completion(false,channelId);
				}
			}
		}).start();

	}
	
	public void doLoginAgain() {

		// Restores a saved login silently, using the last stored account, uid and session. The
		// locals shadow the fields of the same names.
		AccountInfo info = SdkUtil.getInstance().getAccountInfo();

		String acc = info.loadLastLoginAcc();
		String uid = info.loadLastLoginUid();
		String session = info.loadLastSession();

		// If any saved value is empty, the method stops without a request or callback.
		if (acc.equals("") || uid.equals("") || session.equals("")) {
			return;
		}

		// Failure is ignored, and the saved values stay as they were.
		getInstance().quickLogin(acc, uid, session,new GALoginCenterListener() {

			@Override
			public void completion(Boolean isSuccess, String err) {
				if (isSuccess) {
					
					AccountInfo info = SdkUtil.getInstance().getAccountInfo();
                    // On success it saves the refreshed session together with the account and uid
                    // that quickLogin has just stored.
                    info.updateSession(getAccount(), getSession(), getUid());
				}
			}
		});
	}

	/* 心跳 */
	public void doHeartbeat(final GALoginCenterListener listener) {
		// Reports that the user is still online to a separate heartbeat host, sending the app id
		// under "game" rather than "appid".
		long timestamp = getTimestamp();
		final StringBuffer Url = new StringBuffer();

		Map<String, String> map = new HashMap<String, String>();

		map.put("game", appId);
		map.put("channel_id", channelId);
		map.put("timestamp", "" + timestamp);
		map.put("deviceid", deviceId);
		map.put("uid", uid);
		map.put("sign", getSign(map));

		Url.append("https://heart.gamecenter.example/1.0/" + appId + "/heartbeat?");
		Url.append(Http_Client.mapToHttpString(map));
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if(httpReturn != null)
				{
					try {
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						// Only ret 21 counts as success. Any other value, including a missing
						// "ret", fails with an empty message.
						if (res == 21) {
							listener.completion(true, "");
						} else {
							listener.completion(false, "");
						}
					}catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					}
				}else {
					listener.completion(false, "网络错误");
				}

			}
		}).start();
	}
	
	
}
