/*
 * User center screen: it shows the current account in a read-only field and offers buttons for
 * changing the password, binding a phone and logging out. Change password swaps to the
 * reset-password view inside the same host. Logout calls SGameSdk logout and then closes the host
 * activity.
 */
package com.welvinor.fragment;

import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.loginsdk.Setting;

public class GAUserCenterFragment extends BaseFragment {
	
	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(
				SdkUtil.getInstance().getRes().layout("fragment_usercenter"), container, false);
		return view;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		backButton.setOnClickListener(new View.OnClickListener() {	//返回
			@Override
			public void onClick(View v) {
				GAUserCenterFragment.this.getActivity().finish();
			}
		});
		tilte.setText("用户中心");
		
		EditText editText = getUserEditText(view);	//账号输入框
		// Clearing focusability and enabled together keeps the shown account from being edited.
		editText.setFocusable(false);	//不可用
		editText.setEnabled(false);
		
		LinearLayout layout = (LinearLayout) view.findViewById(res.id("layout"));
		
		Button modify=(Button) view.findViewById(res.id("modify"));//修改密码
		modify.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				SGameMainActivity.showResetPasswordView();
			}
		});
		
		 Button bind=(Button) view.findViewById(res.id("bind"));//绑定手机
		 bind.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
				}
			});
		
		 Button logout=(Button) view.findViewById(res.id("logout"));//注销
		 logout.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// SGameSdk logout is requested first and the host activity is closed after it;
					// addLogoffButton uses the same order.
					SGameSdk.getInstance().logout();
					GAUserCenterFragment.this.getActivity().finish();
				}
			});
	     
	}
	
	/**
	 * Builds a full-width button with zero weight, 30 px side margins and 20 px top and bottom
	 * margins. It styles the button from Setting, appends it to the end of the given layout and
	 * returns it so the caller can attach a click handler.
	 */
	private Button addBtn(LinearLayout layout, String btnText) {
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		vlp.setMargins(30, 20, 30, 20);
		Button btn = new Button(getActivity());
		btn.setLayoutParams(vlp);
		btn.setText(btnText);
		btn.setTextColor(Setting.getButtonTextColor());
		btn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), Setting.getOtherButtonBackground(res), null));
		layout.addView(btn);
		return btn;
	}
	
	private void addBindPhoneButton(LinearLayout layout) {
		Button btn = addBtn(layout, "绑定手机");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Same logout-then-finish sequence as the logout button in initView, on a button created at
	 * run time.
	 */
	private void addLogoffButton(LinearLayout layout) {
		Button btn = addBtn(layout, "注销");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SGameSdk.getInstance().logout();
				GAUserCenterFragment.this.getActivity().finish();
			}
		});
	}
	
}
