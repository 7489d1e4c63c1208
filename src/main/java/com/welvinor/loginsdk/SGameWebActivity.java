/*
 * Shows one of four web pages in a WebView under a title bar, choosing the page from the TYPE
 * extra that startWebActivity puts in the intent. onCreate inflates the layout through Res,
 * initView wires the title and the close and back buttons, and init loads the page with JavaScript
 * enabled. init also exposes this activity to page scripts as "guoan" and intercepts the logout
 * link. The close button runs checkcallback, which asks GALoginCenter about the order stored in
 * GAPaymentCenter and passes the answer to the stored payment callback. The system back key is
 * ignored, so only the on-screen buttons leave the page.
 */
package com.welvinor.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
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

public class SGameWebActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private TextView title;
	private Button closeBtn, payBtn, backBtn;
	private ImageView loadingView;
	private Res res;
	private static String WECHAT = "wechat", ALIPAY = "alipay";
	/**
	 * Static, so the selected payment item is shared across instances of this activity; the close
	 * button resets it to null.
	 */
	private static View seletedView = null;
	private static boolean isHideLoading = true;
	
	private TYPE type;
	public enum TYPE{
		ACCOUNT , SERVICE, FORGET_PASSWORD, PROTOCOL
	}
	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so callers can pass the application context, as SGameSdk does;
	 * the enum travels as a Serializable extra.
	 */
	public static void startWebActivity(Context context, TYPE type){
		Intent intent = new Intent();
		intent.putExtra("type", type);
	    intent.setClass(context, SGameWebActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	    GALog.print("come in startWebActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = SdkUtil.getInstance().getRes();
		int id = res.layout("activity_web");
		setContentView(id);
		
		// init switches on this value; startWebActivity always sets it.
		type = (TYPE) getIntent().getSerializableExtra("type");
		
		// initView has to run before init, since init writes to title.
		initView();
		init();
	}

	private void init() {

		webView = (WebView) findViewById(res.id("webView"));
		
		WebSettings webSetting = webView.getSettings();  
        webSetting.setJavaScriptEnabled(true);  
		
        GALoginCenter center = GALoginCenter.getInstance();
        
        String url;
        
        switch (type) {
		case ACCOUNT:
			title.setText("账号");
			// Each page address goes through GALoginCenter.getUrlPara before loading, and the
			// preset title is replaced by the page's own title in onPageFinished.
			url = center.getUrlPara("https://accounts.example/webuser/index.html");
			break;
		case SERVICE:
			title.setText("客服中心");
			url = center.getUrlPara("https://accounts.example/webuser/customer-center.html");
			break;
		case FORGET_PASSWORD:
			title.setText("找回密码");
			url = center.getUrlPara("https://accounts.example/webuser/forget-password1.html");
			break;

		case PROTOCOL:
			title.setText("用户注册服务协议");
			url = center.getUrlPara("https://accounts.example/webuser/protocol.html");
			break;
		default:
			title.setText("账号");
			url = center.getUrlPara("https://accounts.example/webuser/index.html");
			break;
		}
        
        GALog.print(url);
		webView.loadUrl(url);
		
		// Page scripts can call the @JavascriptInterface methods of this activity, here
		// CallSafari, through the object named guoan.
		webView.addJavascriptInterface(SGameWebActivity.this, "guoan");
		
		webView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            	GALog.print("url = " + url);
                boolean flag = false;
                if (url.equals("sagegame://Logout")) {
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							SGameSdk.getInstance().logout();
							SGameWebActivity.this.finish();
						}
					});
                    GALog.print("sagegame url = " +url);
                    flag = true;
                }
                return flag;
            }  
            @Override  
            public void onPageFinished(WebView view, String url) {  
                title.setText(view.getTitle());
            }  
        });  
		
	}
	
	@JavascriptInterface
    public void CallSafari(String name)
    {
        Log.e("abc", "CallSafari");
        // Called from page JavaScript; it shows the passed text as a long toast.
        Toast.makeText(SGameWebActivity.this, name, Toast.LENGTH_LONG).show();
    }
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent returns the new intent afterwards, but the page is not reloaded, because type
		// is read only in onCreate.
		setIntent(intent);
	}

	private void initView() {
		title = (TextView) findViewById(res.id("title"));
		closeBtn = (Button) findViewById(res.id("close"));
		closeBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(res.id("back"));
		backBtn.setOnClickListener(this);
		
	}

	/**
	 * Inflates one payment item tagged with its type string, unselected and with its check mark
	 * hidden. Clicks on it reach the last branch of onClick.
	 */
	private View addView(LinearLayout parent, String type) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(res.layout("payment_item2"), null);
		view.setOnClickListener(this);
		view.setTag(type);
		view.setSelected(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		view.setLayoutParams(lp);
		ImageView icon = (ImageView) view.findViewById(res.id("paymentIcon"));
		TextView text = (TextView) view.findViewById(res.id("paymentTitle"));
		ImageView seleceted = (ImageView) view.findViewById(res.id("isSelected"));

		if (type == ALIPAY) {
			icon.setImageResource(res.drawable("paytype_alipay"));
			text.setText("支付宝");
			seleceted.setVisibility(View.GONE);
		} else if (type == WECHAT) {
			icon.setImageResource(res.drawable("paytype_weixin"));
			text.setText("微信");
			seleceted.setVisibility(View.GONE);
		}
		parent.addView(view);
		return view;
	}

	private void showLoading() {
		GALog.print("come in showLoading");
		// The flag changes at once on the calling thread, while the visibility change is posted to
		// the UI thread.
		isHideLoading = false;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideLoading() {
		GALog.print("come in hideLoading");
		isHideLoading = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
		
	}
	
	private void payment(){
		Object tag = seletedView.getTag();
		// Only an ALIPAY tag starts a payment. The activity finishes on the UI thread on success
		// and stays open otherwise.
		if (tag == ALIPAY) {
			AlipayCenter.getInstance().payment(new AlipayCenter.AlipayCenterListener() {
				@Override
				public void completion(final Boolean isSuccess, String err) {
					runOnUiThread(new Runnable() {
						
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

	public void onClick(View view) {
		// Close clears the selection, reports the order result and finishes. Back steps through
		// the WebView history and finishes only when there is none.
		if (view == closeBtn) {
			seletedView = null;
			checkcallback();
			finish();
		} else if(view == backBtn){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
		}else if(view == payBtn){
			payment();
		} else {
			// Clicking the item that is already selected does nothing. Otherwise the new item gets
			// its check mark and the previous one loses it, so at most one item stays selected.
			if (seletedView != view) {
				ImageView seleceted = (ImageView) view.findViewById(res.id("isSelected"));
				seleceted.setVisibility(View.VISIBLE);
				view.setSelected(true);
				if (seletedView != null) {
					seletedView.setSelected(false);
					((ImageView) seletedView.findViewById(res.id("isSelected"))).setVisibility(View.GONE);
				}
				seletedView = view;
			}

		}
	}
	
	private void checkcallback(){
		final GAPaymentCenter.PaymentCallback cb = GAPaymentCenter.getInstance().getCb();
		// With no stored callback no server query is made; otherwise cb receives GALoginCenter's
		// result for the stored cpOrderid.
		if (cb != null) {
			GALoginCenter.getInstance().checkCPOrder(GAPaymentCenter.getInstance().getCpOrderid(), new GALoginCenter.GALoginCenterListener() {
				
				@Override
				public void completion(Boolean isSuccess, String err) {
					cb.callback(isSuccess);
				}
			});
		}
		
	}
	
	/**
	 * The empty body ignores the system back key.
	 */
	@Override
	public void onBackPressed() {
	}

}
