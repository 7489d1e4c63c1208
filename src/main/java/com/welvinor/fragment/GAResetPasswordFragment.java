/*
 * Screen for changing the user's password: it inflates its layout, finds three password fields
 * through the base fragment helpers, and on confirm validates them locally before asking
 * GALoginCenter to update the password. The server reply arrives in a callback that is moved onto
 * the UI thread. There it hides the loading dialog and either returns to the user center view or
 * shows an alert with the error text.
 */
package com.welvinor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;

public class GAResetPasswordFragment extends BaseFragment {
	
	private EditText pwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	
	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GALoginFragment");
		View view = inflater.inflate(
				SdkUtil.getInstance().getRes().layout("fragment_resetpassword"), container, false);
		return view;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		backButton.setOnClickListener(new View.OnClickListener() {	//返回
			@Override
			public void onClick(View v) {
				SGameMainActivity.showUserCenterView();
			}
		});
		tilte.setText("修改密码");
		
		View v = view.findViewById(res.id("pwdView"));	//输入旧密码
		pwdEdit = getPasswordEditText(v);
		pwdEdit.setHint("输入旧密码");
		
		v = view.findViewById(res.id("newpwdView"));	//输入新密码
		newPwdEdit = getPasswordEditText(v);
		newPwdEdit.setHint("输入新密码");
		
		v = view.findViewById(res.id("confirmpwdView"));	//再次输入密码
		confirmPwdEdit = getPasswordEditText(v);
		confirmPwdEdit.setHint("再输入密码");
		
		Button confirm = (Button) view.findViewById(res.id("confirm"));	//修改
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});

	}

	/**
	 * Checks run in order and only the first failure is reported: each field needs at least six
	 * characters, the new password and its confirmation must match, and the new password must
	 * differ from the old one. For example, old abcdef with new and confirmation both abcdef
	 * passes every length and match check and stops at the last rule.
	 */
	private void reset() {
		String pwd = pwdEdit.getText().toString();
		String newPwd = newPwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();
		if(pwd.length() < 6) {
			Toast.makeText(getActivity(), "密码少于6个字符", Toast.LENGTH_SHORT).show();
		}
		else if(newPwd.length() < 6){
			Toast.makeText(getActivity(), "新密码少于6个字符", Toast.LENGTH_SHORT).show();
		}
		else if(confirmPwd.length() < 6){
			Toast.makeText(getActivity(), "密码少于6个字符", Toast.LENGTH_SHORT).show();
		}
		else if(!newPwd.equals(confirmPwd)){
			Toast.makeText(getActivity(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		}
		else if(pwd.equals(newPwd)){
			Toast.makeText(getActivity(), "新旧密码一致", Toast.LENGTH_SHORT).show();
		}
		else {
			loading.show();
			GALoginCenter.getInstance().updatePassword(pwd, newPwd, new GALoginCenter.GALoginCenterListener(){
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					// The dismiss sits before the branch so the dialog closes on success and
					// failure alike.
					runOnUiThread(new Runnable() {	//主线程运行
						@Override
						public void run() {
							loading.dismiss();
							if(isSuccess){
								Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
								SGameMainActivity.showUserCenterView();
							}
							else {
								showAlter("修改失败", err);
							}
						}
					});	
				}
			});
		}
	}
	
	
}
