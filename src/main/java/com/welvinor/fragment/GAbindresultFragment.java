/*
 * Confirmation screen shown after a phone is bound: it reads the phone number from its arguments
 * and renders a message telling the user to sign in with that number from now on. The number is
 * set in its own font color between two runs of text in another. Both the back button and the
 * close button end the host activity.
 */
package com.welvinor.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;

public class GAbindresultFragment extends BaseFragment {

	 private String phone;
		
		/**
		 * The phone goes in the arguments, so a recreated fragment still shows it.
		 */
		public static GAbindresultFragment newInstance(String phone) {
			GAbindresultFragment instance = new GAbindresultFragment();

			Bundle args = new Bundle();
			args.putString("phone", phone);
			instance.setArguments(args);
			return instance;
		}

		@Override
		protected View getView(LayoutInflater inflater, ViewGroup container) {
			GALog.print("come in GAbindresultFragment");
			View view = inflater.inflate(
					SdkUtil.getInstance().getRes().layout("fragment_bindresult"), container, false);
			return view;
		}


		@Override
		protected void initView(View view) {
			super.initView(view);
			// getArguments() is used without a null check, so the fragment must be created through
			// newInstance.
			phone = getArguments().getString("phone");
			SGameMainActivity.ShowActivity();
			backButton.setOnClickListener(new View.OnClickListener() {	//返回
				@Override
				public void onClick(View v) {
					GAbindresultFragment.this.getActivity().finish();
				}
			});
			tilte.setText("账号登录");
			
			
			 TextView textView = (TextView) view.findViewById(res.id("mytextView"));
			 String str="<font color='#6c6c6c'>您已成功“绑定手机号” 并升级为平台账号，以后请您使用</font>"
					    +"<font color='#EB6100'>"+phone+"</font>"
						+"<font color='#6c6c6c'>登陆游戏。</font>";
			 textView.setTextSize(18);
			 // Html.fromHtml turns the font tags into colored spans, so the number stands out from
			 // the surrounding text.
			 textView.setText(Html.fromHtml(str));
			 
			 Button pwdBtn = (Button) view.findViewById(res.id("regbutton"));
			 pwdBtn.setOnClickListener(new View.OnClickListener() {	//关闭界面
					@Override
					public void onClick(View v) {
							GAbindresultFragment.this.getActivity().finish();
					}
				 });
		}

}
