/*
 * Starts TalkingData ad tracking with an app id and a channel id taken from the manifest
 * meta-data. init also logs both ids before handing them to TalkingDataAppCpa.init. onRegister and
 * onLogin pass the user id straight to the matching TalkingData event.
 */
package com.welvinor.center;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welvinor.util.GALog;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class TDCenter extends Center{
    private static TDCenter instance = null;
    private TDCenter() {}
    public static TDCenter getInstance() {
		if (instance == null) {
			instance = new TDCenter();
		}
		return instance;
	}

	public void init(Context cxt)
	{
		String TDAppId = null;
		String TDChannelId = null;
		try {
			ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
			// Concatenating with "" turns a missing key into the string "null" rather than a null
			// reference.
			TDAppId = ""+applicationInfo.metaData.getString("TDAppId");
			TDChannelId = "" + applicationInfo.metaData.getString("TDChannelId");
		} catch (Exception e) {
			// If the package lookup fails or the app has no meta-data, both ids stay null and init
			// is still called with them.
			e.printStackTrace();
		}
        GALog.print("-------------------------->TDAppId =" + TDAppId);
        GALog.print("-------------------------->TDChannelId =" + TDChannelId);
		// The application context is passed, not the context given to init.
		TalkingDataAppCpa.init(cxt.getApplicationContext(), TDAppId, TDChannelId);
	}
	public void onRegister(String uid)
	{
		TalkingDataAppCpa.onRegister(uid);
	}
	public void onLogin(String uid)
	{
		TalkingDataAppCpa.onLogin(uid);
	}
}
