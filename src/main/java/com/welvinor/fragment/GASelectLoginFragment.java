/*
 * Entry screen for choosing how to sign in: it routes to guest login, quick registration or
 * username login. The guest path builds and registers a new account on the spot. A guest name is
 * yk_ plus the current time in milliseconds, and its password is a random six-digit number. After
 * a successful register the pair is handed to SGAutoLoginFragment and the auto-login view is
 * opened. The static newAcc and newPwd let another screen queue credentials through the static
 * doLogin, which loginNewAccout fills into the fields and submits once before clearing them.
 */
package com.welvinor.fragment;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.loginsdk.Setting;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;
import com.welvinor.util.ToastUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GASelectLoginFragment extends BaseFragment {
	/**
	 * Shared by every instance and set only by the static doLogin; null means nothing is queued.
	 */
	private static String newAcc;
	private static String newPwd;
	
	private AccountInfo accountInfo;
	
	private final int max = 999999;//最大6位的数字
    private final int min = 100000;//最小6位的数字
	
	
	private EditText userEdit;//账号
	private EditText pwdEdit;//密码
	
	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GASelectLoginFragment");
		View view = inflater.inflate(
				SdkUtil.getInstance().getRes().layout("fragment_selectlogin"), container, false);
		
		
		return view;
	}

	
	@Override
	protected void initView(View view) {
		SGameMainActivity.ShowActivity();
		accountInfo = SdkUtil.getInstance().getAccountInfo();
		super.initView(view);
		
		backButton.setOnClickListener(new View.OnClickListener() {	//返回
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity rather than switching to another view.
				GASelectLoginFragment.this.getActivity().finish();
			}
		});
		tilte.setText("账号登录");

		
		
		ImageButton youkeBtn = (ImageButton) view.findViewById(res.id("youke_login"));
		youkeBtn.setOnClickListener(new View.OnClickListener() {	//游客登录
			@Override
			public void onClick(View v) {
				youke_login();
			}
		});
		
		
		ImageButton quickregBtn = (ImageButton) view.findViewById(res.id("quick_register"));
		quickregBtn.setOnClickListener(new View.OnClickListener() {	//快速注册
			@Override
			public void onClick(View v) {
				quick_register();
			}
		});
		
		ImageButton userloginBtn = (ImageButton) view.findViewById(res.id("user_login"));
		userloginBtn.setOnClickListener(new View.OnClickListener() {	//用户名登录
			@Override
			public void onClick(View v) {
				user_login();
			}
		});
	}
	
	/**
	   * 游客登录
	   */
	private void youke_login() {	    
		doYKRegister();//游客账号自动注册
	}
	
	 /**
	  * A register request is sent only when the base helpers accept both the generated name and
	  * the password.
	  */
	 private void doYKRegister() {
	    	
		Date d = new Date();
		long timestam = d.getTime();
		SecureRandom rand = new SecureRandom();
		// nextInt(max) gives 0..999998, the modulo by 900000 folds that into 0..899999, and adding
		// min shifts it to 100000..999999, so the password always has six digits; for example
		// 950000 becomes 50000 and then 150000.
		int iRandom = rand.nextInt(max)%(max-min+1) + min;
	        
		// Millisecond timestamps keep guest names distinct unless two registrations happen in the
		// same millisecond.
		final String acc =  "yk_" + timestam;
		final String pwd = iRandom + "";
	        
	 if(isAccount(acc) && isPassword(pwd)) {
		 GALoginCenter.getInstance().register(acc, pwd,0,new GALoginCenter.GALoginCenterListener(){
			@Override
			public void completion(Boolean isSuccess, String err) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						if(isSuccess){
							// The hand-off waits 100 ms on a timer thread, and the task cancels
							// its own timer first so that thread ends after this single run.
							Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									timer.cancel();
									try {
										// The delegate is optional; the register notification is
										// skipped when none is set, but the auto-login view is
										// still shown.
										if (SGameSdk.getInstance().getDelegate() != null)
											SGameSdk.getInstance().getDelegate().onRegister(acc);
										SGAutoLoginFragment.setAccAndPwd(acc, pwd);
										SGameMainActivity.showAutoLoginView();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							timer.schedule(task, 100);
						}
						else {
							
							Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
						}		
					}
					
				});
			}
		});
	}
}
	 
	/**
	 * 快速注册
	 */
	private void quick_register() {
		SGameMainActivity.showQuickRegisterView(); 
	}
	

	 /**
	   * 用户账号登录
	   */
	private void user_login() {
		SGameMainActivity.showLoginView();
	}
		
	
	/**
	 * Weights 1 and 2 with zero width split the row so the forget button takes one third and the
	 * password field two thirds.
	 */
	private void addforgetBtn(LinearLayout layout) {
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		Button forget = new Button(getActivity());
		forget.setLayoutParams(vlp);
		forget.setText("忘记密码");
		forget.setTextColor(Setting.getTextColor());
		forget.setBackgroundColor(Color.TRANSPARENT);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SGameMainActivity.showForgetPasswordView();
			}
		});
		layout.addView(forget);
		
		LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		vlp1.gravity = Gravity.CENTER;
		pwdEdit.setLayoutParams(vlp1);
	}
	
	private void fillLastLogin() {
		
		String acc = accountInfo.loadLastLoginAcc();
		String pwd = accountInfo.loadLastLoginPwd();
		
		userEdit.setText(acc);
		pwdEdit.setText(pwd);
	}
	
	/**
	 * Only queues the credentials; the login itself happens when loginNewAccout runs on an
	 * instance.
	 */
	public static void doLogin(String acc, String pwd) {
		GASelectLoginFragment.newAcc = acc;
		GASelectLoginFragment.newPwd = pwd;
	}
	
	private void loginNewAccout() {
		if(newAcc == null || newPwd == null) {
			return;
		}
		GALog.print("newPwd = " + newPwd);
		userEdit.setText(newAcc);
		pwdEdit.setText(newPwd);
		// Clearing both statics after filling the fields keeps the queued pair from being
		// submitted a second time.
		newPwd = null;
		newAcc = null;
		doLogin();
	}
	
	/**
	 * The empty checks come before the length check, so an empty password gets its own message. On
	 * success only a welcome toast is shown, and the null check covers ToastUtil returning no
	 * toast.
	 */
	private void doLogin() {
		final String acc = userEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		
		if(acc.equals("")) {
			Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_LONG).show();
		}
		else if(pwd.equals("")) {
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_LONG).show();
		}
		else if(pwd.length() < 6) {
			Toast.makeText(getActivity(), "密码不能少于6个字符", Toast.LENGTH_LONG).show();
		}
		else {
			loading.show();	//展示等待界面
			GALoginCenter.getInstance().login(
					acc, 
					pwd, 
					new GALoginCenter.GALoginCenterListener() {	//验证登录
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					runOnUiThread(new Runnable() {	//主线程运行
						@Override
						public void run() {
							loading.dismiss();
							if(isSuccess) {	//登陆成功
								Toast toast = ToastUtil.createToast(getActivity(), acc + " 欢迎回来!", Toast.LENGTH_LONG);
								if(toast != null) {
									toast.show();
								}
							}else {	//登陆失败
								showAlter("登录失败", err);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * 手机号登陆
	 */
	private void doPhoneLogin(){
		SGameMainActivity.showPhoneLoginView(); 
	}
}
