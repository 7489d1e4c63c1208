/*
 * Counts down on a TextView, showing the remaining whole seconds and blocking clicks. When the
 * time is up it restores the label, the background and clickability.
 */
package com.welvinor.util;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimerUtil extends CountDownTimer{
	
	private TextView btn;
	private Drawable bg;
	public TimerUtil(long millisInFuture, long countDownInterval, TextView btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		// The background is captured at construction so onFinish can restore it even if the caller
		// changes it during the count.
		bg = btn.getBackground();
		
		
	}

	@Override
	public void onFinish() {
		btn.setText("获取验证码");
		btn.setBackgroundDrawable(bg);
		btn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division rounds down: 59999 ms left shows "59s".
		btn.setText(millisUntilFinished / 1000 + "s");
	}

}
