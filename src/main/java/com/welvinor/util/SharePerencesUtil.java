/*
 * Wraps one SharedPreferences file and its editor in a process-wide singleton. init chooses the
 * file and must come before every other call. Each save commits at once.
 */
package com.welvinor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class SharePerencesUtil {
	private static SharePerencesUtil instance;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;

	public static SharePerencesUtil getInstance() {
		if (instance == null) {
			instance = new SharePerencesUtil();
		}
		return instance;
	}

	/**
	 * Calling init again moves every user of the singleton to the new file.
	 */
	public void init(Context cxt, String shareName) {
		sp = cxt.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void save(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	public void save(String key, Set<String> set)
	{
		editor.putStringSet(key, set);
		editor.commit();
	}

	public Set<String> loadStringSet(String key) {
		// Returns a fresh LinkedHashSet copy, so callers can change it and save it back without
		// changing the set that getStringSet returned.
		Set<String> set = sp.getStringSet(key, new LinkedHashSet<String>());
		Set<String> newSet = new LinkedHashSet<String>();	//用来重写一个set，用来解决sharepreferences不能修改set的bug
		newSet.addAll(set);
		return newSet;
	}

	/**
	 * A missing key reads as "".
	 */
	public String loadString(String key) {
		return sp.getString(key, "");
	}

	public void SaveParams() {
		editor.commit();
	}
}
