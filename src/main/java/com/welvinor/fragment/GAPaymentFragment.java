/*
 * Builds a payment-method picker: getView stores the inflater and container, and initView then
 * uses them to inflate one row each for Alipay and WeChat into a list layout. Each row is tagged
 * with its method name, and the fragment itself receives the row clicks.
 */
package com.welvinor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;

public class GAPaymentFragment extends BaseFragment implements View.OnClickListener{
	
	private static String WECHAT = "wechat";
	private static String ALIPAY = "alipay";
	private LayoutInflater inflater;
	private ViewGroup container;

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		GALog.print("come in GAPaymentFragment");
		// Both values are kept because addView inflates more rows later, so getView must run
		// before initView.
		this.inflater = inflater;
		this.container = container;
		View view = inflater.inflate(SdkUtil.getInstance().getRes().layout("fragment_payment"), container, false);
		return view;
	}

	@Override
	protected void initView(View view){
		super.initView(view);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tilte.setText("支付中心");
		
		LinearLayout layout = (LinearLayout) view.findViewById(res.id("layout"));
		// Rows are added in call order, so Alipay appears above WeChat.
		addView(layout, ALIPAY);
		addView(layout, WECHAT);
	}
	
	private View addView(LinearLayout layout, String tag) {
		
		// Rows are inflated with attachToRoot false and then added to the layout explicitly below.
		View view = inflater.inflate(res.layout("payment_item"), container, false);
		view.setOnClickListener(this);
		// The tag is the only thing onClick uses to tell the rows apart.
		view.setTag(tag);
		ImageView icon = (ImageView) view.findViewById(res.id("paymentIcon"));
		TextView isHot = (TextView) view.findViewById(res.id("isHot"));
		if (tag == ALIPAY) {
			icon.setImageResource(res.drawable("ipay_icon_paytype_alipay"));
		}
		else if (tag == WECHAT) {
			icon.setImageResource(res.drawable("ipay_icon_paytype_weixin"));
			// Only the WeChat row hides the "isHot" label; the Alipay row keeps its layout
			// default.
			isHot.setVisibility(View.GONE);
		}
		layout.addView(view);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// getTag() is a String set in addView, so the cast below holds for every row.
		GALog.print(v.getTag().toString());
		String tag = (String) v.getTag();
		if (tag == ALIPAY) {
			GALog.print("come in");
		}
	}
}
