/*
 * Shows a waiting screen for two seconds and then signs an account in, either with a saved session
 * (quick login) or with an account and password. Static state is set before the fragment appears:
 * isAutoLogin loads the last account, uid and session and turns quick mode on when all three are
 * non-empty, while setAccAndPwd supplies credentials and turns quick mode off. While the fragment
 * is visible, the activity's container is shrunk to wrap its content and the activity's
 * switch-account button is shown. onDestroy restores the container and onDestroyView hides the
 * button. afterLoginSuccess saves the login by type, reports it, notifies the game's delegate and
 * then opens the authority view or closes the activity.
 */
package com.welvinor.fragment;

import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.center.GALoginCenter;
import com.welvinor.center.TDCenter;
import com.welvinor.center.ToutiaoCenter;
import com.welvinor.loginsdk.SGameDelegate;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;

public class SGAutoLoginFragment extends BaseFragment {
    /**
     * Static, so these values outlive any one fragment instance and are read when the delayed
     * login fires.
     */
    private static String acc;
    private static String pwd;
	private static String uid;
	private static String session;
	/**
	 * Chooses which call the delayed task makes: only isAutoLogin sets it true, and setAccAndPwd
	 * sets it false.
	 */
	private static boolean isQuickLogin = false;
	/**
	 * Set by onDestroy or by the switch-account click, so the pending two-second task does nothing
	 * once the user has left.
	 */
	private boolean isCancled = false;
	/**
	 * The container's layout params from before initView replaced them, put back in onDestroy.
	 */
	private FrameLayout.LayoutParams flp;
	private Button switchAcc;
      
	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(res.layout("fragment_autologin"), container,false);
		return view;
	}


	 @Override
	 public void onDestroy() {
	 	GALog.print("-------------------> destroy");
	 	isCancled = true;
	 	View v = SGameMainActivity.getMainFragment();
	 	if (v != null) {
			v.setLayoutParams(flp);
		}
	  super.onDestroy();
	 }
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		View v = SGameMainActivity.getMainFragment();
	 	if (v != null) {
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Saved before being replaced so onDestroy can restore them; the new params wrap the
			// content, centred with 5-pixel margins.
			flp = (FrameLayout.LayoutParams) v.getLayoutParams();
			GALog.print("-------------------> flp w =" + flp.width);
			vlp.gravity = Gravity.CENTER;
			vlp.leftMargin = 5;
			vlp.rightMargin = 5;
			vlp.topMargin = 5;
			vlp.bottomMargin = 5;
			v.setLayoutParams(vlp);
		}
	 	
		TextView textView = (TextView) view.findViewById(res.id("mytextView"));
		textView.setTextSize(18);
		textView.setText(Html.fromHtml("正在登陆:"+ "</font>" + "<font color='#4cc0fd'>" + acc+ "</font>"));
		
		ImageView infoOperatingIV = (ImageView) view.findViewById(res.id("loadingView"));
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), res.anim("tips"));
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			infoOperatingIV.startAnimation(operatingAnim);
		}
		
		GALog.print("isQuickLogin = "+isQuickLogin);
		Handler handler = new Handler();  
		// The 2000 ms delay gives the user time to press switch account before any login request
		// is sent.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isCancled) {
					if(isQuickLogin){
						doQuickLogin();
					}else{
						//没有自动登录的账号，则走普通登录流程
						doLogin();
					}
				}
			}
		}, 2000);
		
		// The button lives in the activity layout rather than in this fragment, so onDestroyView
		// has to hide it again.
		switchAcc = (Button) SGameMainActivity.getActivityLayout().findViewById(res.id("switch_account"));
		switchAcc.setVisibility(View.VISIBLE);
		switchAcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCancled = true;
				SGameMainActivity.showLoginView();
			}
		});

	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (switchAcc != null) {
			switchAcc.setVisibility(View.GONE);
		}
		
	}


	public static void setAccAndPwd(String acc,String pwd){
		SGAutoLoginFragment.acc = acc;
		SGAutoLoginFragment.pwd = pwd;
		isQuickLogin = false;
	}
	
	public static boolean isAutoLogin(){
		AccountInfo info = SdkUtil.getInstance().getAccountInfo();
		acc = info.loadLastLoginAcc();
		uid = info.loadLastLoginUid();
		session = info.loadLastSession();
		// Quick mode needs all three stored values. If any is empty, acc is still overwritten with
		// the stored account and false is returned without changing isQuickLogin.
		if (!acc.equals("") && !uid.equals("") && !session.equals("")) {
			isQuickLogin = true;
		}else{
			return false;
		}
		return true;
	}
	
	private void doQuickLogin(){
		GALoginCenter.getInstance().quickLogin(acc, uid, session, new GALoginCenter.GALoginCenterListener() {
			
			@Override
			public void completion(Boolean isSuccess,String err) {
				// The result is posted to the UI thread before views are touched. On failure an
				// alert is shown and the manual login screen replaces this one.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (isSuccess) {
							//判断是否是手机用户,手机用户则直接返回游戏，省略授权页
							afterLoginSuccess(true);
						}else{
							showAlter("登录失败", err);
							SGameMainActivity.showLoginView();
						}
					}
				});				
			}
		});
	}

	private void doLogin() {
		GALoginCenter.getInstance().login(acc, pwd, new GALoginCenter.GALoginCenterListener() {
			@Override
			public void completion(Boolean isSuccess, String err) {
				// Same handling as doQuickLogin, but for the account-and-password request made
				// with the static acc and pwd.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (isSuccess) {
						//判断是否是手机用户,手机用户则直接返回游戏，省略授权页						
							afterLoginSuccess(true);
						}else{						
							showAlter("登录失败", err);
							SGameMainActivity.showLoginView();
						}
					}
				});				
			}
		});

	}
	
	/**
	 * Reads the login result from the login center rather than from this fragment. Only pwd comes
	 * from the static field set by setAccAndPwd.
	 */
	public static void afterLoginSuccess(boolean showAuthorityView){		
		GALoginCenter sgCenter = GALoginCenter.getInstance();
		String account = sgCenter.getAccount();
		String token = sgCenter.getToken();
		String uid = sgCenter.getUid();
		String session = sgCenter.getSession();
		String phone = sgCenter.getPhone();
		sgCenter.getReg_type();
		int login_type = sgCenter.getLogin_type();
		AccountInfo info = SdkUtil.getInstance().getAccountInfo();
		//登录信息保存
		GALog.print("login_type = "+login_type);
		// Each login type saves different data; a type matching none of the three saves nothing.
		if (login_type == GALoginCenter.ACCOUNTLOGIN) {
			info.saveAccount(account, pwd, session,uid);
		}else if (login_type == GALoginCenter.PHONELOGIN) {
			info.savePhone(account, phone, session,uid);
		}else if (login_type == GALoginCenter.SESSIONLOGIN) {
			info.updateSession(account, session,uid);
		}
		
		//登录统计行为上传
		TDCenter.getInstance().onLogin(account);
		ToutiaoCenter.getInstance().setUser(uid);
		
		//登录成功回调，返回账号、token、uid
		SGameDelegate delegate = SGameSdk.getInstance().getDelegate();
		if (delegate != null) {
			delegate.onLoginFinish(account, token, uid);
		}
		
		//判断是否是手机用户,手机用户则直接返回游戏，省略授权页
		SGameMainActivity.showFloatButton();
		// The authority view opens only when the center has no phone and the caller asks for it;
		// otherwise the activity closes. Both callers in this class pass true.
		if (phone == null && showAuthorityView) {
			SGameMainActivity.showAuthorityView();
		}else{
			SGameMainActivity.closeActivity();
		}

	}
	
	/**
	 * Closes the activity; the getPhone result is discarded.
	 */
	public static void afterShowFloatButton(){
		GALoginCenter sgCenter = GALoginCenter.getInstance();
		sgCenter.getPhone();
		SGameMainActivity.closeActivity();
		
	}
}
