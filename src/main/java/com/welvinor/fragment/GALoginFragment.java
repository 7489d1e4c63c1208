/*
 * Drives the account-and-password login screen: initView inflates the layout, fills the user and
 * password fields from AccountInfo, and wires buttons to password reset, registration, phone login
 * and doLogin. doLogin validates the input, stores the credentials on SGAutoLoginFragment, calls
 * GALoginCenter.login, and on the UI thread either hands off to
 * SGAutoLoginFragment.afterLoginSuccess or shows an error dialog. The fields userEdit, pwdEdit and
 * accountInfo are set in initView and read later by the click handlers. doYKRegister builds a
 * random guest account and registers it with GALoginCenter.
 */
package com.welvinor.fragment;

import android.graphics.Paint;
import android.view.Gravity;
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
import com.welvinor.loginsdk.SGameWebActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.loginsdk.Setting;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;
import com.welvinor.view.DropdownView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class GALoginFragment extends BaseFragment {

	private EditText userEdit, pwdEdit;
	private AccountInfo accountInfo;
	
	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GALoginFragment");
		View view = inflater.inflate(res.layout("fragment_login"), container, false);	
		return view;
	}

	@Override
	protected void initView(View view) {
		accountInfo = SdkUtil.getInstance().getAccountInfo();
		super.initView(view);
		// Back closes the whole host activity rather than returning to an earlier screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tilte.setText("账号登录");
		View userView = view.findViewById(res.id("userView"));
		userEdit = getUserEditText(userView);
		LinearLayout layout = (LinearLayout) userView.findViewWithTag("layout");
		ArrayList<String> list = accountInfo.getAccountOrder();
		// The order list is reversed in place, so its last stored entry becomes index 0; that
		// entry is shown first in the dropdown and is used to prefill the fields below.
		Collections.reverse(list);
		addDrowdownBtn(layout, userEdit, list, new DropdownView.OnClickDropdownViewListener(){
			@Override
			public void onClick(String seleter) {
				// The password for the chosen account is looked up in the accounts map. pwdEdit is
				// assigned further down in initView, which runs before any dropdown click can
				// happen.
				String pwd = accountInfo.getAccounts().get(seleter);
				userEdit.setText(seleter);
				pwdEdit.setText(pwd);
			}});

		
		View pwdView = view.findViewById(res.id("pwdView"));
		pwdEdit = getPasswordEditText(pwdView);
		LinearLayout pwdLayout = (LinearLayout) pwdView.findViewWithTag("layout");
		addViewPasswordBtn(pwdLayout, pwdEdit);

		// Prefill runs only when at least one account is saved; with an empty list both fields
		// keep their layout defaults.
		if (list.size() > 0) {
			userEdit.setText(list.get(0));
			pwdEdit.setText(accountInfo.getAccounts().get(list.get(0)));
		}
		
		Button loginBtn = (Button) view.findViewById(res.id("ykbutton"));
		loginBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doLogin();
			}
		});

		TextView pwdTv = (TextView) view.findViewById(res.id("forget_password"));
		pwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		pwdTv.getPaint().setAntiAlias(true);
		pwdTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SGameWebActivity.startWebActivity(getContext(), SGameWebActivity.TYPE.FORGET_PASSWORD);
			}
		});
		
		Button regBtn = (Button) view.findViewById(res.id("regbutton"));
		regBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SGameMainActivity.showRegisterView();
			}
		});		
		
		View otherWay = view.findViewById(res.id("phone_login"));
		otherWay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doPhoneLogin();
			}
		});		
	}
	
	/**
	 * Adds a weighted "forget password" label beside the password field and gives the field weight
	 * 1.7f against the label's 1f, so the field gets the larger share of the row's free width.
	 */
	private void addforgetBtn(LinearLayout layout) {
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		vlp.gravity = Gravity.CENTER;
		TextView view = new TextView(getActivity());
		view.setLayoutParams(vlp);
		view.setText("忘记密码");
		view.setTextColor(Setting.getButtonTextColor());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(12);
		view.setBackgroundResource(res.drawable("border_orange_bg_orange"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SGameMainActivity.showForgetPasswordView();
			}
		});
		layout.addView(view);
		LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.7f);
		vlp1.gravity = Gravity.CENTER;
		vlp1.setMargins(10, 0, 10, 0);
		pwdEdit.setLayoutParams(vlp1);
	}
	
	/**
	 * Replaces whatever is in both fields with the values AccountInfo returns for the last login.
	 */
	private void fillLastLogin() {
		String acc = accountInfo.loadLastLoginAcc();
		String pwd = accountInfo.loadLastLoginPwd();
		
		userEdit.setText(acc);
		pwdEdit.setText(pwd);
	}
		
	private void doLogin() {
		String acc = userEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		// Nothing is sent unless both the account and password checks pass; those checks decide
		// any feedback for rejected input.
		if (isAccount(acc) && isPassword(pwd)) {
			loading.show();
			// The credentials are stored on SGAutoLoginFragment before the request starts, so they
			// are already in place when afterLoginSuccess runs.
			SGAutoLoginFragment.setAccAndPwd(acc, pwd);
			GALoginCenter.getInstance().login(acc, pwd, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(Boolean isSuccess, final String err) {
					// The completion result is posted with runOnUiThread so the loading dialog and
					// the screen change run on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							if (isSuccess) {
								// The false argument is passed on to
								// SGAutoLoginFragment.afterLoginSuccess unchanged.
								SGAutoLoginFragment.afterLoginSuccess(false);
							}
							else {
								showAlter("登录失败", err);
							}
						}
					});					
				}
			});
		}
	}

	private void doYKRegister() {
		Date d = new Date();
		// The account name uses the current time in milliseconds, so two guest registrations made
		// in the same millisecond would produce the same name.
		long timestam = d.getTime();
		int max = 999999;
		int min = 100000;
		Random random = new SecureRandom();
		// nextInt(999999) yields 0..999998, and modulo 900000 maps that to 0..899999, so the
		// password is always six digits from 100000 to 999999. For example, 950000 % 900000 =
		// 50000, and adding 100000 gives 150000.
		int iRandom = random.nextInt(max) % (max - min + 1) + min;
		final String acc = "yk_" + timestam;
		final String pwd = iRandom + "";
	    if (isAccount(acc) && isPassword(pwd)) {
			loading.show();
			// The -1 argument is passed to register unchanged; a failure reports the server's
			// message in a short toast.
			GALoginCenter.getInstance().register(acc, pwd, -1, new GALoginCenter.GALoginCenterListener() { 
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							if (isSuccess) {
								SGAutoLoginFragment.setAccAndPwd(acc, pwd);
								SGameMainActivity.showAutoLoginView();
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
		
	private void doPhoneLogin(){		
		SGameMainActivity.showPhoneLoginView();
	}
}
