/*
 * Wraps Toutiao's TeaAgent analytics behind an isCall flag. init reads TTAppName and TTAid from
 * the manifest meta-data, and turns tracking on only when the aid is non-zero. When tracking is
 * on, init configures TeaAgent with a fixed channel. The lifecycle, register and user methods
 * forward their calls only while the flag is set, so before init, or with a zero aid, they do
 * nothing.
 */
package com.welvinor.center;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welvinor.util.GALog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class ToutiaoCenter
{
	/**
	 * Stays false until init reads a non-zero TTAid, and every forwarding method checks it.
	 */
	private boolean isCall = false;
    private static ToutiaoCenter instance = null;
    private ToutiaoCenter() {}
    public static ToutiaoCenter getInstance() {
    		if (instance == null) {
    			instance = new ToutiaoCenter();
    		}
		return instance;
    }
    
    public void init(Activity cxt) {
	    	String ttAppName = null;
	    	int ttAid = 0;
		try {
			ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
			// A missing name key becomes the string "null" through the concatenation.
			ttAppName = ""+applicationInfo.metaData.getString("TTAppName");
			// The default of 0 applies when the key is absent, and an exception also leaves 0;
			// either way tracking stays off.
			ttAid = applicationInfo.metaData.getInt("TTAid",0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isCall =  ttAid != 0;
        GALog.print("-------------------------->ttAppName =" + ttAppName);
        GALog.print("-------------------------->ttAid =" + ttAid);
        GALog.print("-------------------------->ttIsCall =" + isCall);
	   
        if(isCall) {
        		// The channel is always "samplestudio", whatever the meta-data holds.
        		TeaConfigBuilder builder = TeaConfigBuilder.create(cxt).setAppName(ttAppName).setChannel("samplestudio")
        				.setAid(ttAid); 
        		
        		TeaAgent.init(builder.createTeaConfig());
        }
    }
    
    public void onResume(Activity cxt)
    {
    		if(isCall) {
    			TeaAgent.onResume(cxt);
    		}
    }
    public void onPause(Activity cxt)
    {
    		if(isCall) {
    			TeaAgent.onPause(cxt);
    		}
    }
    
    public void onRegister()
    {
    	if(isCall) {
    	    	// Registration is reported with the method "account" and a success value of true.
    	    	EventUtils.setRegister("account",true);
    	}
    }
    
    public void setUser(String uid) {
    	if(isCall) {
    			TeaAgent.setUserUniqueID(uid);
    	}
    }
    
}
