/*
 * Resets a password by phone: the user enters a number, requests a code, then types the code and a
 * new password. sendCode keeps the typed number in user and, on success, keeps the listener's text
 * in phone. findBack sends phone, the new password and the code to resetPassword, so a successful
 * code request must come first for phone to be set. After a reset, the account and password go to
 * SGAutoLoginFragment and the auto-login view is shown.
 */
package com.welvinor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;

/** 
 * 此类实现手机接收验证码，重置密码
 */
public class GAForgetPasswordFragment extends BaseFragment{

	private EditText userEdit,codeEdit,pwdEdit;
	/**
	 * user and phone are written in sendCode and read later by findBack; code is shadowed by a
	 * local of the same name there.
	 */
	private String user, phone, code;
	private View inputFrist,inputSecond,codeView;
	private  Button confirm;

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(SdkUtil.getInstance().getRes().layout("fragment_forgetpassword"), container,false);
		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SGameMainActivity.showLoginView();
			}
		});

		tilte.setText("手机验证");

		inputFrist = view.findViewById(res.id("userView"));
		userEdit = getPhoneEditText(inputFrist);

		inputSecond = view.findViewById(res.id("codeView"));
		codeEdit = getCodeEditText(inputSecond);
		LinearLayout layout = (LinearLayout) inputSecond.findViewWithTag("layout");
		// The code control returned by addCodeBtn is a TextView, which is why sendCode casts v to
		// TextView.
		codeView = addCodeBtn(layout, codeEdit);
		codeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode(v);
			}
		});

		View pwdView = view.findViewById(res.id("pwdView"));
		pwdEdit = getPasswordEditText(pwdView);

		confirm = (Button) view.findViewById(res.id("greenBtn"));
		confirm.setText("确定");
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findBack();
			}
		});

		TextView accountLogin = (TextView)view.findViewById(res.id("account_login"));
		accountLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SGameMainActivity.showLoginView();
			}
		});

	}

	private void sendCode(final View v){

		user = userEdit.getText().toString();
		// Nothing is requested unless the typed number passes isPhoneNumber.
		if(isPhoneNumber(user)){
			loading.show();
			GALoginCenter.getInstance().sendBindPhoneCode(user, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(final Boolean isSuccess,final String text) {
					loading.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(isSuccess){
								confirm.setEnabled(true);
								// On success, the listener's text is taken as the phone to send
								// the code to and later to pass to resetPassword.
								phone = text;
								GALoginCenter.getInstance().sendCode(phone);
								startTimer((TextView)v);
							}else{
								showAlter("获取验证失败", text);
							}
						}
					});
				}
			});
		}
	}

	private void findBack(){
		final String pwd = pwdEdit.getText().toString();
		String code = codeEdit.getText().toString();
		// The code and the new password are validated here, but phone is not; it only holds the
		// value from an earlier successful sendCode.
		if(isCode(code)&&isPassword(pwd)){
			loading.show();
			GALoginCenter.getInstance().resetPassword(phone, pwd, code, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					loading.dismiss();
					if(isSuccess){
						// user is the number typed when the code was requested, and it is passed
						// on as the account name with the new password.
						SGAutoLoginFragment.setAccAndPwd(user, pwd);
						SGameMainActivity.showAutoLoginView();
					}else{
						showAlter("重置失败", err);
					}
				}
			});
		}
	}

}
