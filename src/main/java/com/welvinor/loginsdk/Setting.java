/*
 * Supplies fixed UI colors, a drawable id looked up by name through Res, and the API base URL as
 * static methods; the singleton instance holds no state.
 */
package com.welvinor.loginsdk;

import android.graphics.Color;

import com.welvinor.util.Res;

public class Setting {
	
	public static Setting instance;
	
	private Setting(){
		
	}
	
	public static Setting getInstance(){
		if (instance == null) {
			instance = new Setting();
		}
		return instance;
	}
	
	public static int getTextColor(){
		return Color.rgb(183, 183, 183);
	}
	
	public static int getOrangeColor(){
		return Color.rgb(235, 97, 0);
	}
	
	public static int getButtonTextColor(){
		return Color.WHITE;
	}
	
	public static int getOtherButtonBackground(Res res){
		return res.drawable("sdk_btn_normal_orgin");
	}
	
	public static String getGobleBaseUrl(){
		return "https://api.example/2.0/";
	}

}
