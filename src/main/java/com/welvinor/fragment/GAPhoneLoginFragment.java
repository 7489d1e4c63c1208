/*
 * Drives the phone-number login screen: the phone field is prefilled from AccountInfo and offers a
 * dropdown of saved numbers, and a code field has a send-code label. Tapping the label validates
 * the number, stores it in the field `number`, asks GALoginCenter to send a code and starts a
 * countdown. The login button then sends that stored number together with the typed code to
 * GALoginCenter.loginByPhone, and on the UI thread either finishes through SGAutoLoginFragment or
 * shows an error. Back and the account-login link both return to the password login view.
 */
package com.welvinor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;
import com.welvinor.view.DropdownView;

import java.util.ArrayList;
import java.util.Collections;

public class GAPhoneLoginFragment extends BaseFragment{
	
	private AccountInfo accountInfo;
	private EditText codeEditText, phoneEditText;
	private ImageButton dropdown;
	private Button confirm;
	private LinearLayout layout;
	private String number;

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GALoginFragment");
		View view = inflater.inflate(SdkUtil.getInstance().getRes().layout("fragment_phonelogin"), container, false);	
		return view;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SGameMainActivity.showLoginView();
			}
		});
		tilte.setText("手机号登录");
		accountInfo = SdkUtil.getInstance().getAccountInfo();
		
		View phoneView = view.findViewById(res.id("phoneView"));
		phoneEditText = getPhoneEditText(view);
		// The layout field first holds the phone row's container, where the dropdown is attached,
		// and is later reassigned to the code row's container.
		layout = (LinearLayout) phoneView.findViewWithTag("layout");
		phoneEditText.setText(accountInfo.loadLastLoginPhone());
		ArrayList<String> list = accountInfo.getPhoneOrder();
		// The reversed list puts the last stored phone entry at the top of the dropdown; choosing
		// an entry fills in only the number.
		Collections.reverse(list);
		dropdown = addDrowdownBtn(layout,phoneEditText, list, new DropdownView.OnClickDropdownViewListener(){
			@Override
			public void onClick(String seleter) {
				phoneEditText.setText(seleter);
			}});
		
		View codeView = view.findViewById(res.id("codeView"));
		codeView.setBackgroundResource(res.drawable("bg_gray_rounded"));
		layout = (LinearLayout) codeView.findViewWithTag("layout");
		codeEditText = getCodeEditText(codeView);
		// addCodeBtn returns the send-code label; it is declared final so the click listener can
		// pass it to startTimer.
		final TextView code = addCodeBtn(layout, codeEditText);
		code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// The number is read and stored only here. Login later uses this stored value, not
				// the field's current text, so editing the field after a code is sent does not
				// change the number used to log in.
				number = phoneEditText.getText().toString();
				// A code is requested and the countdown starts only when the number passes
				// isPhoneNumber.
				if( isPhoneNumber(number)) {
					GALoginCenter.getInstance().sendCode(number);
					startTimer(code);
				}
			}
		});		
		
		confirm = (Button) view.findViewById(res.id("greenBtn"));
		confirm.setText("立即登录");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GALog.print("doLogin");
				doPhoneLogin();
			}
		});	
		
		TextView accountLogin = (TextView) view.findViewById(res.id("account_login"));
		accountLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SGameMainActivity.showLoginView();
			}
		});	
	}
	
	private void doPhoneLogin(){
		String code = codeEditText.getText().toString();
		// Only the code is checked here; `number` keeps whatever value the last send-code tap
		// stored.
		if( isCode( code )) {
			loading.show();
			GALoginCenter.getInstance().loginByPhone(number, code, new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(Boolean isSuccess, final String err) {
					// The result is posted to the UI thread before the loading dialog is dismissed
					// and the next screen is shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							if (isSuccess) {
								SGAutoLoginFragment.afterLoginSuccess(false);
							}
							else {
								showAlter("登录失败", err);
							}
						}
					});					
				}
			});			
		};
	}
}
