/*
 * Persists login history in one SharedPreferences file through the shared SharePerencesUtil.
 * Account/password pairs and phone/session pairs are stored as tab-joined strings inside string
 * sets. The last account, password, uid, session, phone and channel id each sit under their own
 * string key. Separate tab-joined order strings record the sequence in which accounts and phones
 * were saved. init must run before any other call, because every method goes through spUtil.
 */
package com.welvinor.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AccountInfo {
	static String NAME = "SageAccountInfo";
	static String KEY = "accountKey";
	static String PHONESKEY = "phonesKey";
	private static String ACCKEY = "last_acc";
	private static String PWDKEY = "last_pwd";
	private static String UIDKEY = "last_uid";
	private static String SESSIONKEY = "last_session";
	private static String PHONEKEY = "LoginFragment_phone";
	private static String ACCOUNTSORDER = "AccountsOrder";
	private static String PHONESORDER = "PhonesOrder";
	private static String CHANNELIDKEY = "ChannelIdKey";
	/**
	 * Set by init and null until then, so a save or load before init throws.
	 */
	SharePerencesUtil spUtil;

	private AccountInfo() {
	}

	private static AccountInfo instance;

	/**
	 * Creates the instance lazily and without synchronization; every caller shares the one object.
	 */
	public static AccountInfo getInstance() {
		if (instance == null) {
			instance = new AccountInfo();
		}
		return instance;
	}

	/**
	 * Points the singleton util at the file named NAME; calling init on that util again with
	 * another name changes the file that every user of it reads and writes.
	 */
	public void init(Context cxt) {
		spUtil = SharePerencesUtil.getInstance();
		spUtil.init(cxt, NAME);
	}

	/**
	 * Collects the matching entries first and removes them afterwards, so the set is not changed
	 * while it is iterated. An entry matches when the part before its tab equals acc; entries that
	 * don't split into exactly two parts are skipped. Example: acc "bob" removes "bob\told" but
	 * keeps "bobby\tx".
	 */
	private void removeOldAcc(Set<String> data, String acc) {
		List<String> deleteList = new ArrayList<String>();
		for (String s : data) {
			String[] array = s.split("\t");
			if (array.length != 2) {
				continue;
			}
			String oldAcc = array[0];
			if (acc.equals(oldAcc)) {
				deleteList.add(s);
			}
		}
		for (String s:deleteList) {
			data.remove(s);
		}
	}

	/**
	 * Drops any older pair for acc first, so each account appears once. It then moves acc to the
	 * end of the account order and stores it as the last login together with pwd, session and uid.
	 * Neither acc nor pwd may contain a tab, or the entry splits into more than two parts and is
	 * skipped on load.
	 */
	public void saveAccount(String acc, String pwd, String session,String uid) {
		Set<String> data = spUtil.loadStringSet(KEY);
		removeOldAcc(data, acc);
		data.add(acc + "\t" + pwd);
		spUtil.save(KEY, data);
		saveOrder(acc, ACCOUNTSORDER);
		saveLastLoginAcc(acc);
		saveLastLoginPwd(pwd);
		saveLastLoginSession(session);
		saveLastLoginUid(uid);
	}

	/**
	 * Returns a HashMap, so iteration order is unspecified; getAccountOrder gives the sequence.
	 */
	public Map<String, String> getAccounts() {
		Set<String> data = spUtil.loadStringSet(KEY);
		Map<String, String> map = new HashMap<String, String>();
		for (String s : data) {
			String[] array = s.split("\t");
			if (array.length != 2) {
				continue;
			}
			map.put(array[0], array[1]);
		}
		
		return map;
	}
	
	/**
	 * Works like saveAccount, but the stored pair is phone and session, and the last stored
	 * password is left untouched.
	 */
	public void savePhone(String acc, String phone, String session,String uid){
		Set<String> data = spUtil.loadStringSet(PHONESKEY);
		removeOldAcc(data, phone);
		data.add(phone + "\t" + session);
		spUtil.save(PHONESKEY, data);
		saveOrder(phone, PHONESORDER);
		saveLastLoginPhone(phone);
		saveLastLoginAcc(acc);
		saveLastLoginSession(session);
		saveLastLoginUid(uid);
	}
	
	/**
	 * Returns a TreeMap, so phones come back sorted as strings rather than in login order.
	 */
	public Map<String, String> getPhones(){
		Set<String> data = spUtil.loadStringSet(PHONESKEY);
		Map<String, String> map = new TreeMap<String, String>();
		for (String s : data) {
			String[] array = s.split("\t");
			if (array.length != 2) {
				continue;
			}
			map.put(array[0], array[1]);
		}
		return map;
	}

	public void updateSession(String acc, String session,String uid) {
		saveLastLoginAcc(acc);
		saveLastLoginUid(uid);
		saveLastLoginSession(session);
	}

	/**
	 * The empty string stored here reads back the same as a session that was never saved.
	 */
	public void cleanSession() {
		saveLastLoginSession("");
	}
	
	private void saveLastLoginAcc(String acc)
	{
		spUtil.save(ACCKEY, acc);
	}
	
	public String loadLastLoginAcc()
	{
		String acc = spUtil.loadString(ACCKEY);
		return acc;
	}

	private void saveLastLoginPwd(String pwd)
	{
		spUtil.save(PWDKEY, pwd);
	}
	
	public String loadLastLoginPwd()
	{
		String pwd = spUtil.loadString(PWDKEY);
		return pwd;
	}
	
	private void saveLastLoginUid(String uid)
	{
		spUtil.save(UIDKEY, uid);
	}
	
	public String loadLastLoginUid()
	{
		String uid = spUtil.loadString(UIDKEY);
		return uid;
	}
	
	private void saveLastLoginSession(String session)
	{
		spUtil.save(SESSIONKEY, session);
	}
	
	public String loadLastSession()
	{
		String session = spUtil.loadString(SESSIONKEY);
		return session;
	}	
	
	private void saveLastLoginPhone(String phone)
	{
		spUtil.save(PHONEKEY, phone);
	}
	
	public String loadLastLoginPhone(){
		String phone = spUtil.loadString(PHONEKEY);
		return phone;
	}
	
	public void saveChannelId(String channelId) {
	    GALog.print("come in save ChannelId ----------> " + channelId);
	    spUtil.save(CHANNELIDKEY, channelId);
	}
	
	public String getChannelId(){
	    String channelId = spUtil.loadString(CHANNELIDKEY);
	    return channelId;
	}
	
	/**
	 * Removing and then appending moves a repeated entry to the end instead of duplicating it.
	 * Example: stored "a\tb\tc\t" plus saving "a" writes "b\tc\ta\t"; a trailing tab is always
	 * written.
	 */
	private void saveOrder(String account, String key)	//记录登录顺序
	{
		ArrayList<String> list = getOrder(key);
		list.remove(account);
		list.add(account);
		StringBuffer buf = new StringBuffer();
		for (String string : list) {
			buf.append(string+"\t");
		}
		spUtil.save(key, buf.toString());
	}
	
	/**
	 * Drops empty pieces, so the trailing tab and an unset key (loaded as "") add no entries.
	 */
	public ArrayList<String> getOrder(String Key)
	{
		ArrayList<String> list = new ArrayList<String>();
		String string =spUtil.loadString(Key);
		String[] array = string.split("\t");
		for (String arr : array) {
			if (!arr.equals("")) {
				list.add(arr);
			}
		}
		GALog.print("list = "+ list);
		return list;
	}
	
	public ArrayList<String> getAccountOrder()
	{
		return getOrder(ACCOUNTSORDER);
	}
	
	public ArrayList<String> getPhoneOrder()
	{
		return getOrder(PHONESORDER);
	}
}
