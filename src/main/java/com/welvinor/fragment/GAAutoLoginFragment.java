/*
 * Shown during automatic login: it animates a loading image, shows the remembered account, and
 * logs in with the static autoAcc and autoPwd pair when a 3-second countdown ends. initView reads
 * autoAcc directly, so the pair must be set (through doykLogin or fillLastLogin) before the view
 * is built. While the fragment is visible, the main container is narrowed to 150 pixels, and
 * onDestroy puts back its old params. onDestroy also cancels the countdown, so leaving within 3
 * seconds stops the login from firing. A failed login shows an alert and switches to the login
 * view.
 */
package com.welvinor.fragment;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;
import com.welvinor.util.Res;
import com.welvinor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

public class GAAutoLoginFragment extends BaseFragment{

	private EditText userEdit, pwdEdit;
	private FrameLayout.LayoutParams flp;
	/**
	 * These fields are static, so values set through the static setters before the fragment exists
	 * are still seen by the instance that runs the login.
	 */
	private static String newAcc, newPwd;
	private static String autoAcc, autoPwd;
	private AccountInfo accountInfo;
	private CountDownTimer cdt;

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		Res res = SdkUtil.getInstance().getRes();
		View view = inflater.inflate(res.layout("fragment_autologin"),container , false);
		ImageView infoOperatingIV = (ImageView) view.findViewById(res.id("loadingView"));
		// The "tips" animation gets a linear interpolator so it runs at a constant rate instead of
		// easing in and out.
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), res.anim("tips"));
		LinearInterpolator lin = new LinearInterpolator(); 
		operatingAnim.setInterpolator(lin); 
		if (operatingAnim != null) {
			infoOperatingIV.startAnimation(operatingAnim);
		}
		// Total 3000 ms with 100 ms ticks. Only onFinish acts, so the login starts once, 3 seconds
		// after getView runs.
		cdt = new CountDownTimer(3000, 100) {  

			@Override
			public void onTick(long millisUntilFinished) {
				//每间隔100ms调用此方法
			}  

			@Override
			public void onFinish() {
				// 3s之后自动登录
				doLogin();
			}  
		};   
		cdt.start(); 
		return view;
	} 
	@Override
	public void onDestroy() { 
		GALog.print("-------------------> destroy");
		// Cancelling here keeps onFinish from calling doLogin once the fragment is gone.
		cdt.cancel();
		View v = SGameMainActivity.getMainFragment();
		if (v != null) {
			v.setLayoutParams(flp);
		}
		super.onDestroy();
	}
	@Override
	protected void initView(final View view) {

		View v = SGameMainActivity.getMainFragment();
		if (v != null) { 

			// Width is a raw 150 pixels, not density-scaled, and height wraps the content.
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(150 , FrameLayout.LayoutParams.WRAP_CONTENT);


			flp = (FrameLayout.LayoutParams) v.getLayoutParams();
			GALog.print("-------------------> flp w ="+flp.width);
			v.setLayoutParams(vlp);

		}

		// accountInfo is fetched before super.initView and is needed for the account order list
		// below.
		accountInfo = SdkUtil.getInstance().getAccountInfo();

		super.initView(view);


		ArrayList<String> list = accountInfo.getAccountOrder();


		// Collections.reverse changes the list returned by getAccountOrder in place.
		Collections.reverse(list);
		String str = null;

		// A "yk_" substring anywhere in the name selects the guest label instead of the registered
		// label. For example, "yk_1024" gets the guest label. Either way, the label is grey
		// #6c6c6c and the account is orange #EB6100.
		if (autoAcc.indexOf("yk_")!=-1)
		{
			str = "<font color='#6c6c6c'>游客帐号</font>"+ "<font color='#EB6100'>"+autoAcc+"</font>";
		}
		else
		{
			str = "<font color='#6c6c6c'>注册帐号</font>"+ "<font color='#EB6100'>"+autoAcc+"</font>";
		}
		TextView textView = (TextView) view.findViewById(res.id("mytextView"));
		textView.setTextSize(18);

		// Html.fromHtml turns the font tags into coloured spans for the TextView.
		Spanned sp = Html.fromHtml(str);
		textView.setText(sp);

	}
	/**
	 * 账号名字和密码
	 * @param acc 账号名字
	 * @param pwd 密码
	 */
	public static void doykLogin(String acc,String pwd){
		// This only stores the pair; the login happens later, when doLogin reads it.
		autoAcc = acc;
		autoPwd = pwd;
	}

	private void fillLastLogin()
	{
		// Fills the auto-login pair from the last account saved in AccountInfo.
		autoAcc = accountInfo.loadLastLoginAcc();
		autoPwd = accountInfo.loadLastLoginPwd();


	}


	/**
	 * Stores a separate newAcc/newPwd pair, which only loginNewAccout reads.
	 */
	public static void doLogin(String acc,String pwd){
		newAcc = acc;
		newPwd = pwd;
	}

	private void loginNewAccout(){

		// Runs only when both values are set. They are cleared before logging in, so each pair is
		// used once. The doLogin it calls logs in with autoAcc and autoPwd.
		if(newAcc!=null&&newPwd!=null){
			GALog.print("newPwd = "+newPwd); 

			userEdit.setText(newAcc);
			pwdEdit.setText(newPwd);
			newPwd = null;
			newAcc = null;
			doLogin();
		}
	}

	/**
	 * Checks run in order: empty account, empty password, then a password shorter than 6. For
	 * example, "abc12" (5 characters) only shows the length toast. Only a pair that passes all
	 * three reaches GALoginCenter.login.
	 */
	private void doLogin(){
		if(autoAcc.equals("")){
			Toast.makeText(getActivity(), "用户名不能为空",Toast.LENGTH_LONG).show();

		}else if(autoPwd.equals("")){
			Toast.makeText(getActivity(), "密码不能为空",Toast.LENGTH_LONG).show();

		}else if (autoPwd.length()<6){
			Toast.makeText(getActivity(), "密码不能少于6个字符",Toast.LENGTH_LONG).show();
		}else{

			GALoginCenter.getInstance().login(autoAcc, autoPwd,
					new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(isSuccess){  
								// ToastUtil.createToast may return null, so the toast is shown
								// only after the null check.
								Toast toast = ToastUtil.createToast(getActivity(), autoAcc+" 欢迎回来!", Toast.LENGTH_LONG);
								if(toast!=null) 
									toast.show();  
							}else{
								showAlter("登录失败", err);
								SGameMainActivity.showLoginView();
							}
						}  
					});

				}
			});
		}
	}



}
