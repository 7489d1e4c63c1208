/*
 * Phone binding screen for a guest account: the user enters a phone number, requests an SMS code,
 * and submits the code to GALoginCenter to bind the phone. Whether the account also needs a
 * password is decided by GALoginCenter's reg_type. When it is "-1", both password fields are shown
 * and sent with the code; otherwise they are hidden and the code-only bindPhone overload is used.
 * The phone number is captured in the field number when a code is requested and reused at bind
 * time, and success opens the bind result view with that number.
 */
package com.welvinor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;

public class GAYKBindPhoneFragment extends BaseFragment {
	private EditText phoneEditText;   //手机号
	private EditText codeEditText;    //短信验证码
	private EditText pwdEditText;     //密码
	private EditText commitPwdEditText;//密码确认
	private Button confirm;
	/**
	 * Set only when a code is requested for a number that passes isPhoneNumber, so at bind time it
	 * may differ from the field's current text.
	 */
	private String number;        	//手机号
	
	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(
				SdkUtil.getInstance().getRes().layout("fragment_ykbindphone"), container, false);
		return view;
	}
	
	@Override
	protected void initView(View view) {

		super.initView(view);
		backButton.setOnClickListener(new View.OnClickListener() {	//返回
			@Override
			public void onClick(View v) {
				GAYKBindPhoneFragment.this.getActivity().finish();
			}
		});
		tilte.setText("手机验证");
		
		View inputView = view.findViewById(res.id("phoneView"));	//手机号
		phoneEditText = getPhoneEditText(inputView);
	    
		
		inputView = view.findViewById(res.id("codeView"));			//短信验证码
		codeEditText = getCodeEditText(inputView);
		
		LinearLayout layout = (LinearLayout) inputView.findViewWithTag("layout");
		// The code button is added inside the row tagged layout of the code view, next to the code
		// input.
		TextView code = addCodeBtn(layout, codeEditText);
		code.setOnClickListener(new View.OnClickListener() {	//点击获取验证码
			@Override
			public void onClick(View v) {
				number = phoneEditText.getText().toString();
				// If the number fails the check, no code is sent and no countdown starts.
				if(isPhoneNumber(number)) {	//检查手机号格式
					GALoginCenter.getInstance().sendCode(number);	//发送验证码
					startTimer(code);
				}
			}
		});
		
		inputView = view.findViewById(res.id("pwdView"));	//密码
		pwdEditText = getPasswordEditText(inputView);
		// Checked against the same "-1" value that bindPhone uses, so the visible fields match
		// what is sent.
		if(!GALoginCenter.getInstance().getReg_type().equals("-1")) {	//未注册情况下显示密码框
			inputView.setVisibility(View.GONE);
		}
		
		//确认密码
		inputView = view.findViewById(res.id("CommitPwdView"));
		commitPwdEditText = getPasswordEditText(inputView);
		commitPwdEditText.setHint("请再次输入密码");
		if(!GALoginCenter.getInstance().getReg_type().equals("-1")) {	//未注册情况下显示密码框
			inputView.setVisibility(View.GONE);
		}
		
		confirm = (Button) view.findViewById(res.id("greenBtn"));
		confirm.setText("绑定手机");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
	}
	
	/**
	 * Requires v to be a Button, because the success path casts it to restart the countdown. On
	 * success the confirm button is enabled and a code is sent to the phone held by GALoginCenter,
	 * not to the typed text.
	 */
	private void sendCode(final View v) {
		final String acc = phoneEditText.getText().toString();
		final String pwd = codeEditText.getText().toString();
		if(acc.equals("")) {
			showToast("用户名不能为空");
		}
		else if(isPassword(pwd)) {
			loading.show();
			GALoginCenter.getInstance().sendBindPhoneCode(
					acc, 
					new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					loading.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(isSuccess) {
								confirm.setEnabled(true);
								GALoginCenter.getInstance().sendCode(GALoginCenter.getInstance().getPhone());
								startTimer((Button)v);
							}
							else {
								showAlter("获取验证失败", err);
							}
						}
					});
				}
			});
		}
	}
	
	private void bindPhone() {

		final String code = codeEditText.getText().toString();
		final String pwd = pwdEditText.getText().toString();
		final String commitPwd = commitPwdEditText.getText().toString();
		
		// A code that fails isCode ends the method. In the "-1" case, a password that fails either
		// check also ends it before any request is made.
		if(isCode(code)) {
			if(GALoginCenter.getInstance().getReg_type().equals("-1")) {	//未注册
				if(isPassword(pwd) && isSamePassword(pwd, commitPwd)){
					loading.show();
					GALoginCenter.getInstance().bindPhone(
							number, 
							code, 
							pwd, 
							new GALoginCenter.GALoginCenterListener() {
						@Override
						public void completion(final Boolean isSuccess, final String err) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loading.dismiss();
									if(isSuccess) {
									SdkUtil.getInstance().getAccountInfo();
									SGameMainActivity.showbindresultView(number);
									Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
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
			else {
				// Accounts with another reg_type bind with the number and code only, and share the
				// same success and failure handling.
				loading.show();
				GALoginCenter.getInstance().bindPhone(
						number, 
						code, 
						new GALoginCenter.GALoginCenterListener() {
					@Override
					public void completion(final Boolean isSuccess, final String err) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loading.dismiss();
								if(isSuccess) {
								SdkUtil.getInstance().getAccountInfo();
								SGameMainActivity.showbindresultView(number);
								Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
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
	}
}
