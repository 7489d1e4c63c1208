/*
 * Holds the pending payment order and builds the payment page URL from it. createOrder stores the
 * order fields in this singleton. getUrl and getJsonStr read those fields back, so they reflect
 * the most recent createOrder. getUrl adds the current appId, channelId and a timestamp into an
 * unsigned query string. getJsonStr packs a subset of the fields, together with ids from
 * GALoginCenter, into JSON. The payment callback is only stored here and handed out through getCb.
 */
package com.welvinor.center;

import com.welvinor.util.Http_Client;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GAPaymentCenter extends Center
{
	/**
	 * getMoney treats this value as hundredths of the unit, and getIntMoney returns it raw.
	 */
	private int money;
	private String productName;
	private String account;
	private String roleId;
	private String serverId;
	private String cpExpand;
	private String orderId;
	private String cpOrderid;
	private String strUrl;
	private PaymentCallback cb;
	
	public interface PaymentCallback {
		public void callback(Boolean bool);
	}
	private static GAPaymentCenter instance = null;
	private GAPaymentCenter()
	{
	}
	public static GAPaymentCenter getInstance()
	{
		if (instance == null) 
		{
			instance = new GAPaymentCenter();
		}
		return instance;
	}
	public void setChannelId(String channelId)
	{
		this.channelId=channelId;
	}
	public void init(String appId,String appKey,String channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}
	public String getUrl(){
		long timestam = getTimestamp();
		Map<String, String> dataMap=new HashMap<String, String>();
		dataMap.put("money", money+"");
		dataMap.put("productName", productName);
		dataMap.put("appId", appId);
		dataMap.put("channelId", channelId);
		dataMap.put("cpOrderId", cpOrderid);
		dataMap.put("roleId", roleId);
		dataMap.put("serverId", serverId);
		dataMap.put("accountId", account);
		dataMap.put("cp_expand", cpExpand);
		dataMap.put("timestamp", timestam+"");
		// Unlike the account-service requests, no sign parameter is added to this query.
		String params = Http_Client.mapToHttpString(dataMap);
		String url = "https://pay.sdk-service.example/pp";
		// The built URL is both kept in strUrl and returned.
		strUrl = url + "?" + params;
		return strUrl;
	}
	public void createOrder(int money,String productName,String account,String roleId,String serverId,String cpOrderid,String cpExpand)
	{
		this.money = money;
		this.productName = productName;
		this.account = account;
		this.roleId = roleId;
		this.serverId = serverId;
		this.cpOrderid = cpOrderid;
		this.cpExpand = cpExpand;
	}
	public int getIntMoney()
	{
		return money;
	}
	/**
	 * money is cast to double, and 100.0f is widened to double as well, so the division keeps the
	 * fraction; for example, 650 gives 6.5.
	 */
	public double getMoney() {
		return (double) money/100.0f;
	}
	public String getProductName()
	{
		return productName;
	}
	@Override
	public String getAccount() {
		return account;
	}
	public String getRoleId()
	{
		return roleId;
	}
	public String getServerId()
	{
		return serverId;
	}
	
	public String getCpOrderid()
	{
		return cpOrderid;
	}
	public String getCpExpand()
	{
		return cpExpand;
	}
	/**
	 * The id is the current epoch time in milliseconds, written as a decimal string. Each call
	 * overwrites orderId, and two calls in the same millisecond return the same id.
	 */
	public String getOrderId() {
		Date d = new Date();
		long time = d.getTime();
		StringBuffer billNOSB =  new StringBuffer();
	    billNOSB.append(time);
	    
	    orderId = billNOSB.toString();
		return orderId;
		
	}
	
	public String getJsonStr() {
        GALoginCenter lc = GALoginCenter.getInstance();
        
        JSONObject dataMap = new JSONObject();		
		
		try {
			// appid and channel_id come from the login center, not from this one, so they differ
			// if the two centers were initialized with different values.
			dataMap.put("appid", lc.appId);
			dataMap.put("channel_id", lc.channelId);
			dataMap.put("account_id", account);
			dataMap.put("role_id", roleId);
			dataMap.put("server_id", serverId);
			// order_id carries the caller's cpOrderid, not the time-based id from getOrderId.
			dataMap.put("order_id", cpOrderid);
			
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked, so callers do not declare it.
			throw new RuntimeException(e);
		}
		
		return dataMap.toString();
	}
	
	public PaymentCallback getCb() {
		return cb;
	}
	public void setCb(PaymentCallback cb) {
		this.cb = cb;
	}
}
