/*
 * Hosts a payment web page in a WebView, passes the page's payment-app links to the system, and
 * finishes when the page signals completion or the user closes it. init loads the payment center's
 * URL, turns on JavaScript, exposes this activity to the page under the name guoan and installs a
 * client that intercepts navigation. On close, and on the callback URL, checkcallback asks the
 * login center for the order's status and forwards the result to the payment callback registered
 * with the payment center, if there is one. Payment tiles built by addView share one selection
 * through the static seletedView.
 */
package com.welvinor.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.center.GAPaymentCenter;
import com.welvinor.center.payment.AlipayCenter;
import com.welvinor.util.GALog;
import com.welvinor.util.Res;

public class InfoActivity extends Activity implements View.OnClickListener{
	private static String WECHAT = "wechat";
	private static String ALIPAY = "alipay";
	private Button closeBtn;
	private Button payBtn;
	/**
	 * Static, so the selection outlives the activity; only the close button resets it to null.
	 */
	private static View seletedView = null;   //记载当前选择控件
	private ImageView loadingView;
	private Res res;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = SdkUtil.getInstance().getRes();
		int id = res.layout("activity_payment");
		setContentView(id);
		
		initView();
		init();

	}
	
	private void init(){
		webView = (WebView) findViewById(res.id("webView"));
		GAPaymentCenter center = GAPaymentCenter.getInstance();
		webView.getSettings().setJavaScriptEnabled(true);
		GALog.print(center.getUrl());
		webView.loadUrl(center.getUrl());
		// Methods marked @JavascriptInterface, such as CallSafari, can be called from the page's
		// script as guoan.methodName.
		webView.addJavascriptInterface(this, "guoan");
		
		webView.setWebViewClient(new WebViewClient()
		{		

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{      
				// Returning true tells the WebView the app has handled the URL; returning false
				// lets the WebView load it.
				boolean flag = true;
				GALog.print("url = "+url);
				// Payment-app scheme URLs are sent as a view intent for the system to resolve, and
				// the WebView does not load them.
				if (url.contains("weixin://wap/pay?")) {	//微信支付
					Intent intent = new Intent();
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					return flag;
				}else if (url.contains("alipays://platformapi/startApp?")) {	//支付宝支付
					// If the payment app is not installed, false hands the URL back to the
					// WebView.
					if (AlipayCenter.checkAliPayInstalled(InfoActivity.this)) {
						Intent intent = new Intent();
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						return flag;
					}
					return false;
				}
				// The page navigates to this exact URL to report that it is done; the order check
				// runs and the activity finishes instead of loading it.
				if (url.equals("sagegame://CallBack")) {
					InfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkcallback();
							finish();
						}
					});
					
					GALog.print("sagegame url = "+url);
				}else{
					flag = false;
				}
				return flag;
			}    
		});
	}	
	@JavascriptInterface
	public void CallSafari(String name){
		Log.e("abc", "CallSafari");
		Toast.makeText(this, name, Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);		
	}
	private void initView(){
		closeBtn = (Button)findViewById(res.id("close"));
		closeBtn.setOnClickListener(this);
	}
	
	/**
	 * Inflates one payment tile with its selection mark hidden. The tag is compared by reference
	 * with the constants, so callers must pass the constant String objects themselves.
	 */
	private View addView(LinearLayout layout,String tag){
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View view = inflater.inflate(res.layout("payment_item2"), null);
		view.setOnClickListener(this);
		view.setTag(tag);
		view.setSelected(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0,10, 0);
		view.setLayoutParams(lp);
		ImageView icon = (ImageView) view.findViewById(res.id("paymentIcon"));
		TextView text = (TextView) view.findViewById(res.id("paymentTitle"));
		ImageView seleceted = (ImageView) view.findViewById(res.id("isSelected"));
		if (tag == ALIPAY) {
			icon.setImageResource(res.drawable("paytype_alipay"));
			text.setText("支付宝");
			seleceted.setVisibility(View.GONE);
		}else if(tag == WECHAT){
			icon.setImageResource(res.drawable("paytype_weixin"));
			text.setText("微信");	
			seleceted.setVisibility(View.GONE);
		}
		layout.addView(view);
		return view;
	}
	private static boolean isHideLoading = true;
	private void showLoading(){
		GALog.print("come in showLoading");
		isHideLoading  = false;
		this.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
					loadingView.setVisibility(View.VISIBLE);
			}
		});
		
	}
	private void hideLoading(){
		GALog.print("come in hideLoading");
		isHideLoading  = true;
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
					loadingView.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Requires seletedView to be non-null. Only a tile tagged ALIPAY starts a payment, and the
	 * activity finishes only when it succeeds.
	 */
	private void payment(){
		Object tag = seletedView.getTag();
		if (tag == ALIPAY) {
			AlipayCenter.getInstance().payment(new AlipayCenter.AlipayCenterListener() {
				@Override
				public void completion(Boolean isSuccess,String err) {
					InfoActivity.this.runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							if (isSuccess) {
								finish();
							}
						}
					});
				}
			});
		}

	}
	@Override
	public void onClick(View v) {
		//关闭支付
		if (v == closeBtn) {
			seletedView = null;
			checkcallback();
			finish();
		}else if (v == payBtn) {
			payment();
		}else{
			// Any other clicked view is treated as a payment tile: it gets the selection mark and
			// the previous tile loses it, so at most one tile stays selected.
			if (seletedView != v) {
				ImageView seleceted = (ImageView) v.findViewById(res.id("isSelected"));
				seleceted.setVisibility(View.VISIBLE);
				v.setSelected(true);
				if (seletedView != null) {
					seletedView.setSelected(false);
					ImageView seleceted2 = (ImageView) seletedView.findViewById(res.id("isSelected"));
					seleceted2.setVisibility(View.GONE);
				}
				seletedView = v;
			}
		}
	}
	//查询充值结果
	private void checkcallback(){
		final GAPaymentCenter.PaymentCallback cb = GAPaymentCenter.getInstance().getCb();
		// If no payment callback is registered, no order query is made.
		if (cb != null) {
			//查询充值结果
			GALoginCenter.getInstance().checkCPOrder(GAPaymentCenter.getInstance().getCpOrderid(), new GALoginCenter.GALoginCenterListener() {
				@Override
				public void completion(Boolean isSuccess, String err) {
					// The query's success flag is passed on unchanged; the error string is
					// dropped.
					cb.callback(isSuccess);
				}
			});
		}
	}
}
