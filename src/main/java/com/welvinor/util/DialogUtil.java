/*
 * Builds a loading dialog: it inflates a layout found by name through the SDK's Res and starts an
 * animation on its image. The result cannot be cancelled by the user, and the caller is
 * responsible for showing and dismissing it.
 */
package com.welvinor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvinor.loginsdk.SdkUtil;

public class DialogUtil {
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		Res res = SdkUtil.getInstance().getRes();
		View v = inflater.inflate(res.layout("sdk_login_loading_layout"),null);
		// The inner layout found by id becomes the dialog content, not the inflated root v.
		LinearLayout layout = (LinearLayout) v.findViewById(res.id("sdk_login_loading_layout"));
		ImageView loadingImage = (ImageView) v.findViewById(res.id("sdk_login_loading_iv"));

		Animation loadingAnimation = AnimationUtils.loadAnimation(context, res.anim("sdk_loading_dialog_anim"));
		loadingImage.startAnimation(loadingAnimation);

		Dialog loadingDialog = new Dialog(context, res.style("loading_dialog"));
		// Back presses and outside taps cannot dismiss it; only a dismiss call from code can.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
