/*
 * Builds a custom toast from a layout found by name, placed at the top center with a y offset of
 * -30 and the given duration; the caller must show it.
 */
package com.welvinor.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.loginsdk.SdkUtil;

public class ToastUtil {

	public static Toast createToast(Context context, String toastStr,int time){
		Toast toast = null;
		// A null context returns a null toast, so callers must check before calling show.
		if(context != null){
			// The application context is used for inflation and for the toast, so the toast does
			// not hold on to the caller's activity.
			Context appcxt = context.getApplicationContext();
			
			Res res = SdkUtil.getInstance().getRes();
			
			View view = LayoutInflater.from(appcxt).inflate(res.layout("toast_login_layout"), null);
			TextView showTv = (TextView)view.findViewById(res.id("toast_login_tv"));
			showTv.setText(toastStr);
			toast = new Toast(appcxt);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, -30);
			toast.setDuration(time);
			toast.setView(view);
		}

		return toast;
	}
}
