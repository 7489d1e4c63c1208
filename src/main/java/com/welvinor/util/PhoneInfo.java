/*
 * Gathers device facts once — operator label, device id, OS, screen size, OS version and model —
 * and returns them through getters or as a JSON object. The single instance registers a
 * connectivity receiver that updates netType whenever connectivity changes. getId falls back from
 * the telephony device id, to the Wi-Fi MAC, to a generated id kept in preferences.
 */
package com.welvinor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo{
	/**
	 * Created by the first getInstance call; later calls ignore the context and opId they pass.
	 */
	private static PhoneInfo instance = null;
	private Context context = null; 	//上下文
	private String operator = null;		//手机运营商
	private TelephonyManager phoManager = null;	//硬件信息管理器
	private String phoId = null; //手机设备号 
	private String phoOS = null; //手机操作系统
	private String phoVersion = null; //手机操作系统版本
	private String phoType = null; //手机型号
	private String phoIdfa = ""; //广告标识符
	private String netIp = ""; //手机ip
	private int phoPixX = 0; //手机屏幕分辨率X
	private int phoPixY = 0; //手机屏幕分辨率Y
	private ConnectivityManager connectMgr = null; //网络连接管理
	private String netType = null; // 网络类型
	private String opId = null;
	
	/**
	 * Read by index: 0 for Wi-Fi, 1 to 3 for mobile generations, and 4 for offline, which only the
	 * receiver sets.
	 */
	private String [] NetType = {
			"Wifi",
			"2G",
			"3G",
			"4G",
			"offline",};
	
	/**
	 * Registering on the application context keeps the receiver independent of the passed
	 * context's lifetime.
	 */
	private PhoneInfo(Context context, String opId) {
		this.opId = opId;
		this.context = context; 
		initInfo();	
		context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public static PhoneInfo getInstance(Context context, String opId) {
		if(instance==null)
			instance = new PhoneInfo(context, opId);
		return instance;
	}
	
	/**
	 * connectMgr must be set before InitCurrentnetType reads it. phoManager is set only when a
	 * telephony service exists; otherwise operator stays null.
	 */
	private void initInfo() {
		connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(context.getSystemService(Context.TELEPHONY_SERVICE)!=null){
			phoManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = null;
			
			try {
				// The call may throw, for example without permission; the error is swallowed, IMSI
				// stays null, and the null branch sets the label.
				IMSI = phoManager.getSubscriberId();
			} catch (Exception e) {
				
			}
		
			if(IMSI == null)
			{	
			    System.out.println("IMSI is null");
			    operator="nothing-sdk2.1";
			}
			else if(IMSI.startsWith("46000")||IMSI.startsWith("46002")){
		        	operator = "中国移动-sdk";
		        }
			else if(IMSI.startsWith("46001")){
					operator = "中国联通-sdk";				
			}
			else if(IMSI.startsWith("46003")){
					operator = "中国电信-sdk";
			}
			else
			{
		  		  operator = "nothing";
			}
		}
		
		DisplayMetrics dm = new DisplayMetrics();
	    dm = context.getResources().getDisplayMetrics();
		phoId = getDevId();
		phoOS = "Android";
		// X takes the height and Y the width, so getJosnInfo writes "height*width"; a 1920x1080
		// portrait screen gives "1920*1080".
		phoPixX = dm.heightPixels;
		phoPixY = dm.widthPixels;
		phoVersion = android.os.Build.VERSION.RELEASE;
		phoType = android.os.Build.MODEL;
		InitCurrentnetType(context);
	}
	
	
	/**
	 * Each source is tried in turn. A null phoManager makes getDeviceId throw inside the inner
	 * try, and the code then moves on to the MAC.
	 */
	private String getId(){
		String id = null;
		
		try {
				try {
					id = phoManager.getDeviceId();
				} catch (Exception e) {
				}
				if (id == null || id.equals("")) {
					id = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();	
				}
				// Android 6 and later give every app the same MAC, 02:00:00:00:00:00
				if (id == null || id.equals("") || id.equals("02:00:00:00:00:00")) {
					// Reads and writes whichever file SharePerencesUtil was last initialized with,
					// so the generated id is reused on a later run only if that same file is
					// active.
					id = SharePerencesUtil.getInstance().loadString("uuid");
					if (id == null || id.equals("")) {
						id = "sagegame_"+UUID.randomUUID().toString();
						SharePerencesUtil.getInstance().save("uuid", id);
					}
				}
			} catch (Exception e) {
				
			}
		// Final fallback when every source failed or an exception stopped the chain before an id
		// was found.
		if (id == null || id.equals(""))
			id = "unkonwDeviceId";
		return id;
	}
	
	
	/**
	 * Caches the first result in phoId, so the fallback chain runs at most once per instance.
	 */
	public String getDevId(){
		if (phoId == null)
			phoId = getId();
		return phoId == null ? "" : phoId;
	}
	
	
	/**
	 * Sets netType to null when there is no active network or the mobile subtype is not listed.
	 * For a network that is neither Wi-Fi nor mobile, it leaves netType at its previous value.
	 */
	private void InitCurrentnetType(Context context){
		NetworkInfo networkInfo =  connectMgr.getActiveNetworkInfo();
		if (networkInfo == null){
			netType = null;	
		}
		else{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
			{               
				netType = NetType[0];      
			}       
			else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				int ipsubtype = networkInfo.getSubtype();
				switch (ipsubtype) {
				
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:				
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = NetType[1];
					break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netType = NetType[2];	
					break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = NetType[3];
					break;
					default:
						netType = null;
					break;
				}
			}     
		}	
	}
	
	
	public String getOperator(){
		return operator;
	}
	
	public String getPhoType(){
		return phoType;
	}
	
	public String getNetType(){
		return netType;
	}
	
	public int getPhoPixX(){
		return phoPixX;
	}
	
	public int getPhoPixY(){
		return phoPixY;
	}
	
	/**
	 * On each connectivity broadcast, recomputes the type if a network is connected or connecting;
	 * otherwise marks it "offline".
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
				NetworkInfo networkInfo =  connectMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
					InitCurrentnetType(context);
			    } else
			    	netType = NetType[4];
	        }
	};
	
	/**
	 * The caller supplies the timestamp. ip and device_idfa are always empty strings, since
	 * nothing assigns them. A null netType or operator makes put drop that key from the object.
	 */
	public JSONObject getJosnInfo(int timestamp) {

		JSONObject jsonInfo = new JSONObject();
		try {
			jsonInfo.put("opid", opId);
			jsonInfo.put("device_id", phoId);
			jsonInfo.put("os", phoOS);
			jsonInfo.put("resolution", phoPixX + "*" + phoPixY);
			jsonInfo.put("operator", operator);
			jsonInfo.put("os_version", phoVersion);
			jsonInfo.put("net", netType);
			jsonInfo.put("ip", netIp);
			jsonInfo.put("timestamp", timestamp);
			jsonInfo.put("device_idfa", phoIdfa);
			jsonInfo.put("device_type", phoType);
			return jsonInfo;
		} catch (JSONException ex) {
			// Wrapped as an unchecked exception so callers need no handler.
			throw new RuntimeException(ex);
		}
	}
	
}
