/*
 * Handles phone verification behind a title bar. Back finishes the hosting activity. The code
 * button requests a verification code for an 11-character number and counts down on itself.
 * Confirm binds the phone through GALoginCenter. Listener results are applied inside
 * runOnUiThread, and a successful bind opens the user center view.
 */
package com.welvinor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;

/**
 * 此类实现手机号绑定
 */
public class GABindPhoneFragment extends BaseFragment{

	private EditText phoneEditText,codeEditText;
	private LinearLayout layout;
	private Button confirm;


	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(SdkUtil.getInstance().getRes().layout("fragment_bindphone"), container,false);

		return view;
	}

	@Override
	protected void initView(View view) {

		super.initView(view);

		// backButton, tilte and res are BaseFragment fields that are ready only after
		// super.initView, so that call must come first.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tilte.setText("手机验证");

		View phoneView = view.findViewById(res.id("phoneView"));
		phoneEditText = getPhoneEditText(phoneView);

		View codeView = view.findViewById(res.id("codeView"));
		codeEditText = getCodeEditText(codeView);
		layout = (LinearLayout) codeView.findViewWithTag("layout");
		// The code button is found by the tag "foregetbtn" anywhere in the view. It is a
		// RadioButton, which extends Button, so the cast to Button for startTimer holds.
		RadioButton foregetbtn = (RadioButton) view.findViewWithTag("foregetbtn");
		foregetbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number =  phoneEditText.getText().toString();
				// Only the length is checked, not the digits. "1380013800" (10 characters) shows
				// the toast, while any 11 characters pass.
				if(number.length()!=11)
				{
					Toast.makeText(getActivity(), "请输入11位手机号码",Toast.LENGTH_SHORT).show(); 
				}
				else
				{
				GALoginCenter.getInstance().sendCode(number);
				startTimer((Button) v);
				}
			}

		});

		confirm = (Button) view.findViewById(res.id("confirm"));
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
	}

	/**
	 * Needs a non-empty phone field and a code accepted by isPassword. On success it enables
	 * confirm, requests a code for GALoginCenter's stored phone, and starts the timer on v as a
	 * Button.
	 */
	private void sendCode(final View v){

		String  acc= phoneEditText.getText().toString();
		String pwd = codeEditText.getText().toString();
		if(acc.equals("")){
			showToast("用户名不能为空");

		}else if(isPassword(pwd)){
			loading.show();
			GALoginCenter.getInstance().sendBindPhoneCode(acc, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(final Boolean isSuccess, final String err) {
					loading.dismiss();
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
	 * Both checks must pass before the loading dialog shows. The dialog is dismissed on the UI
	 * thread, and success toasts and moves to the user center while failure toasts the returned
	 * error.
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
