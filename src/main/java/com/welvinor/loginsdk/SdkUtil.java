/*
 * Keeps shared AccountInfo, Res and PhoneInfo objects behind a lazily created singleton.
 * accountInfo is set in getInstance, but getRes and getPhoneInfo return null until init has run,
 * which SGameSdk.init does.
 */
package com.welvinor.loginsdk;

import android.content.Context;

import com.welvinor.util.AccountInfo;
import com.welvinor.util.PhoneInfo;
import com.welvinor.util.Res;

public class SdkUtil {
	private AccountInfo accountInfo;
	public static SdkUtil instance;
	private Context context;
	private Res res;
	private PhoneInfo phoneInfo;
	
	private SdkUtil(){
		
		
	}
	
	public static SdkUtil getInstance(){
		if (instance == null) {
			instance = new SdkUtil();
			instance.accountInfo = AccountInfo.getInstance();
		}
		return instance;
	}
	
	public void init(Context cxt){
		context = cxt.getApplicationContext();
		res = new Res(cxt);
		accountInfo.init(cxt);
		phoneInfo = PhoneInfo.getInstance(cxt, "0");
		
	}
	
	public Res getRes(){
		return res;
	}
	
	public PhoneInfo getPhoneInfo(){
		return phoneInfo;
	}
	
	public AccountInfo getAccountInfo(){
		return accountInfo;
	}
}
