/*
 * Shows a phone verification form: the user enters a phone number, requests a code, types the code
 * and confirms to bind the number. While the form is shown, the main fragment container is resized
 * to wrap its content, centred with 5-pixel margins. The code button calls GALoginCenter.sendCode
 * and starts the base-class countdown on itself. The confirm button routes to bindPhone, whose
 * listener result is applied inside runOnUiThread.
 */
package com.welvinor.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;

public class GAAuthorityFragment extends BaseFragment{

	private EditText phoneEditText,codeEditText;
	private FrameLayout.LayoutParams flp;
	private LinearLayout layout;
	private Button confirm;

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {

		// The layout is looked up by its name through SdkUtil's Res instead of a generated R
		// constant.
		View view = inflater.inflate(SdkUtil.getInstance().getRes().layout("fragment_authority"), container,false);
		return view;
	}

	@Override
	public void onDestroy() {
		View v = SGameMainActivity.getMainFragment();
		if (v != null) {
			v.setLayoutParams(flp);
		}
		super.onDestroy();
	}

	@Override
	protected void initView(final View view) {
		super.initView(view);

		View v = SGameMainActivity.getMainFragment();
		if (v != null) {

			// Both dimensions wrap content, so the container shrinks to the size of the form
			// instead of keeping its earlier width.
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT);

			// The old layout params are saved in flp before being replaced; onDestroy puts them
			// back.
			flp = (FrameLayout.LayoutParams) v.getLayoutParams();
			GALog.print("-------------------> flp w ="+flp.width);
			vlp.gravity = Gravity.CENTER;
			vlp.leftMargin = 5;
			vlp.rightMargin = 5;
			vlp.topMargin = 5;
			vlp.bottomMargin = 5;
			// From here until onDestroy, the container keeps these centred, wrapped params.
			v.setLayoutParams(vlp);
		}

		// The close control only delegates to SGameMainActivity.closeActivity; the saved layout
		// params are restored by onDestroy, not here.
		View close = view.findViewById(res.id("close"));
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SGameMainActivity.closeActivity();
			}
		});
		View phoneView = view.findViewById(res.id("phoneView"));
		phoneView.setBackgroundResource(res.drawable("bg_gray_rounded"));
		// getPhoneEditText and hideIcon come from BaseFragment and work on the row view, so
		// phoneView must be found before they run.
		phoneEditText = getPhoneEditText(phoneView);
		hideIcon(phoneView);
		phoneEditText.setHint("请输入手机号码");
		layout = (LinearLayout) phoneView.findViewWithTag("layout");
		// addCodeBtn inserts the code control into the row's inner layout tagged "layout", and it
		// is tied to phoneEditText.
		final TextView code = addCodeBtn(layout, phoneEditText);
		code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number =  phoneEditText.getText().toString();
				// Only a number accepted by isPhoneNumber sends the request and starts the
				// countdown; otherwise this handler does nothing.
				if(isPhoneNumber(number)){
					GALoginCenter.getInstance().sendCode(number);
					startTimer(code);
				}

			}
		});


		View codeView = view.findViewById(res.id("codeView"));
		codeEditText = getCodeEditText(codeView);
		hideIcon(codeView);
		codeEditText.setHint("请输入收到的验证码");

		confirm = (Button) view.findViewById(res.id("greenBtn"));
		confirm.setText("确定");
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
	}

	/**
	 * Requires a non-empty phone field and a code that passes isPassword. On success it enables
	 * confirm, requests a code for the phone held by GALoginCenter, and starts the timer on v,
	 * which therefore has to be a Button.
	 */
	private void sendCode(final View v){

		String acc = phoneEditText.getText().toString();
		String pwd = codeEditText.getText().toString();
		if(acc.equals("")){
			showToast("用户名不能为空");

		}else if(isPassword(pwd)){
			loading.show();
			GALoginCenter.getInstance().sendBindPhoneCode(acc, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(final Boolean isSuccess,final String err) {
					loading.dismiss();
					// The listener may run off the main thread, so view changes are posted to the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(isSuccess){
								confirm.setEnabled(true);
								GALoginCenter.getInstance().sendCode(GALoginCenter.getInstance().getPhone());
								startTimer((Button)v);
							}else{
								showAlter("获取验证失败", err);
							}
						}
					});
				}
			});
		}

	}

	/**
	 * Both the number and the code must pass validation before the loading dialog opens. The
	 * dialog is dismissed inside the UI runnable. Success shows a toast and switches to the user
	 * center; failure toasts the error text returned by the listener.
	 */
	private void bindPhone(){
		final String number =  phoneEditText.getText().toString();
		String code = codeEditText.getText().toString();
		if(isPhoneNumber(number)&&isCode(code)){
			loading.show();
			GALoginCenter.getInstance().bindPhone(number, code, new GALoginCenter.GALoginCenterListener() {

				@Override
				public void completion(final Boolean isSuccess, final String err) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loading.dismiss();
							if(isSuccess){
								Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
								SGameMainActivity.showUserCenterView();
							}else{
								Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
							}
						}
					});

				}
			});
		}

	}



}
