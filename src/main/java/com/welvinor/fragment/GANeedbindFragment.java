/*
 * Shows a notice screen that urges an account-mode player to bind a phone number. The notice uses
 * coloured rich text, and the screen offers two buttons: one closes the host activity and the
 * other opens the bind-phone view.
 */
package com.welvinor.fragment;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;

public class GANeedbindFragment extends BaseFragment{
	
	private EditText userEdit, pwdEdit;
	private static String newAcc, newPwd;
	private AccountInfo accountInfo;
	

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {		
		GALog.print("come in GANeedbindFragment");
		View view = inflater.inflate(SdkUtil.getInstance().getRes().layout("fragment_needbind"), container, false);
		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// SGameMainActivity.ShowActivity is called right after the base view setup and before any
		// listeners are wired.
		SGameMainActivity.ShowActivity();
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();	
			}
		});
		tilte.setText("账号登录");
		
		TextView textView = (TextView) view.findViewById(res.id("mytextView"));
		// The two font tags give the notice grey body text and an orange "bind phone" phrase;
		// Html.fromHtml turns them into styled spans.
		String str ="<font color='#6c6c6c'>亲爱的玩家，账号模式下无法有效保证游戏数据的安全。为保障您的虚拟财产安全，强烈建议你：</font><font color='#EB6100'>绑定手机</font>";
		textView.setTextSize(18);
		textView.setText(Html.fromHtml(str));
		
		// The "getpwd" button only closes the host activity, just like the back button.
		Button pwdBtn = (Button) view.findViewById(res.id("getpwd"));
		pwdBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		Button regBtn = (Button) view.findViewById(res.id("regbutton"));
		regBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SGameMainActivity.showYKBindPhoneView();
			}
		});		
	}
	
}
