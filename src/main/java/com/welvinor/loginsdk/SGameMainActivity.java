/*
 * A single activity hosts the SDK's screens as fragments in one container, and other code switches
 * screens through static methods. The static instance points at the live activity from onCreate
 * until onDestroy, and each show method replaces the fragment through it when it exists. For
 * several screens, a call made while no activity exists stores a view code instead; onCreate opens
 * that screen once the activity starts and then clears the code. The back key is ignored, every
 * touch first goes to the dropdown, and permission results other than request 123 are passed to
 * the current fragment.
 */
package com.welvinor.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.welvinor.fragment.GAAuthorityFragment;
import com.welvinor.fragment.GABindPhoneFragment;
import com.welvinor.fragment.GAForgetPasswordFragment;
import com.welvinor.fragment.GALoginFragment;
import com.welvinor.fragment.GANeedbindFragment;
import com.welvinor.fragment.GAPaymentFragment;
import com.welvinor.fragment.GAPhoneLoginFragment;
import com.welvinor.fragment.GAQuickRegisterFragment;
import com.welvinor.fragment.GARegisterFragment;
import com.welvinor.fragment.GARegisterSuccessFragment;
import com.welvinor.fragment.GAResetPasswordFragment;
import com.welvinor.fragment.GASelectLoginFragment;
import com.welvinor.fragment.GAUserCenterFragment;
import com.welvinor.fragment.GAYKBindPhoneFragment;
import com.welvinor.fragment.GAbindresultFragment;
import com.welvinor.fragment.SGAutoLoginFragment;
import com.welvinor.suspension.FloatButton;
import com.welvinor.util.GALog;
import com.welvinor.util.Res;
import com.welvinor.util.SharePerencesUtil;
import com.welvinor.view.DropdownView;

/**
 * SGame登录界面类
 *
 */
@SuppressLint("NewApi")
public class SGameMainActivity extends FragmentActivity {

	/**
	 * View codes kept in showViewCode when a show method runs before the activity exists; 0 means
	 * none is pending.
	 */
	private static final int SELECTLOGINVIEW = 1;
	private static final int LOGINVIEW = 2;
	private static final int USERCENTERVIEW = 3;
	private static final int PAYMENTVIEW = 4;
	private static final int BINDVIEW = 5;
	private static final int YKBINDVIEW = 6;
	private static final int NEEDBINDVIEW = 7;
	private static final int AUTOLOGINVIEW = 8;
	private static final int AUTHORITYVIEW = 9;
	private static final int MYREQUESTCODE = 1234;
	private static int showViewCode = 0;
	private Res res;
	private FragmentManager fgManager;
	/**
	 * Set in onCreate and cleared in onDestroy; the static show methods act on the screen only
	 * while it is non-null.
	 */
	private static SGameMainActivity instance = null;
	protected Fragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GALog.print("sgame SDK v2.5");
		super.onCreate(savedInstanceState);
        res =  SdkUtil.getInstance().getRes();
        int id = res.layout("activity_mainview");
		setContentView(id);
		
		fgManager = getSupportFragmentManager();
		// instance has to be set before the switch: the show methods replace the fragment only
		// when it is non-null, and otherwise they would just store the code again.
		instance = this;
		
		switch (showViewCode) {
			case SELECTLOGINVIEW:
				SGameMainActivity.showSelectLogin();
				break;
			case LOGINVIEW:
				SGameMainActivity.showLoginView();
				break;
			case USERCENTERVIEW:
				SGameMainActivity.showUserCenterView();
				break;
			case PAYMENTVIEW:
				SGameMainActivity.showPaymentView();
				break;
			case BINDVIEW:
				SGameMainActivity.showBindPhoneView();
				break;
			case YKBINDVIEW:
				SGameMainActivity.showYKBindPhoneView();
				break;
			case AUTHORITYVIEW:
				SGameMainActivity.showAuthorityView();
				break;
			// NEEDBINDVIEW falls through and opens the auto-login screen here, not the need-bind
			// screen.
			case NEEDBINDVIEW:
			case AUTOLOGINVIEW:
				GALog.print("onCreate -----------------1");
				SGameMainActivity.showAutoLoginView();
				break;
			default:
				break;
		}
		// Cleared so that a later recreation of the activity does not reopen the same screen.
		showViewCode = 0;
		
		
		
		GALog.print("come in GAMainActivity getPermissions");
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	GALog.print("come in onRequestPermissionsResult: " + requestCode);
    	switch (requestCode) {
		// Request 123 is only logged here; every other request code goes to the fragment last
		// passed to showFragment.
		case 123:
			
	    	GALog.print("come in grantResults.length: " + grantResults.length);
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				GALog.print("获取了权限");
			}
			break;

		default:
	    	if (fragment != null) {
	    		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		}
    	
    }
    
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is given to the dropdown's closeAtPoint before normal dispatch.
		DropdownView.getInstance(this).closeAtPoint(event);
		return super.dispatchTouchEvent(event);
	}

	public static void HideActivity()
	{
		if (instance != null) {
		}
	}
	
	public static void ShowActivity()
	{
		if (instance != null) {
			instance.setVisible(true);
		}
	}
	
	public static void showFloatButton(){
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					FloatButton.showFloatButton(instance);
				}
			});
			
		}
	}
	
	public static View getMainFragment(){
		// Returns null when no activity is live; SGAutoLoginFragment resizes this container.
		return instance != null?instance.findViewById(instance.res.id("activity_main_container")):null;
	}
	public static View getActivityLayout(){
		return instance != null?instance.findViewById(instance.res.id("activity_view")):null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for back without calling super skips the default handling, so back does
		// not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) { //禁用返回键
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onDestroy() {
		GALog.print("on MainActivity is Destroy");
		// Cleared first, so static show calls made during teardown no longer act on this activity.
		instance = null;
		SharePerencesUtil.getInstance().SaveParams();
		super.onDestroy();
		
	}

	
	public void showFragment(Fragment f) {
		if (instance != null) {
			fragment = f;
			// commitAllowingStateLoss lets the replace go through even after state has been saved,
			// but the change may then be lost if the activity is restored.
			fgManager.beginTransaction().replace(res.id("activity_main_container"), f).commitAllowingStateLoss();
		}
	}

	
	public static void showSelectLogin(){		
		if(instance != null){
			instance.showFragment(new GASelectLoginFragment());
		}else{
			showViewCode = SELECTLOGINVIEW;
		}		
	}
	
	public static void showLoginView(){	
		if(instance != null){
			instance.showFragment(new GALoginFragment());
		}else{
			showViewCode = LOGINVIEW;
		}		
	}
	public static void showAutoLoginView(){	
		if(instance != null){
			GALog.print("showAutoLoginView -----------------2");
			instance.showFragment(new SGAutoLoginFragment());
		}else{
			showViewCode = AUTOLOGINVIEW;
		}		
	}
	
	public static void showNeedbindView(){	
		if(instance != null){
			instance.showFragment(new GANeedbindFragment());
		}else{
			showViewCode = NEEDBINDVIEW;
		}		
	}
	
	/**
	 * Requires a live activity, because instance is used here without a null check.
	 */
	public static  Context getAppContext(){
		return instance.getApplicationContext();
	}

	
	/**
	 * Screens without a view code, like this one, do nothing when they are called while no
	 * activity is live.
	 */
	public static void showbindresultView(String phone){			
		if(instance != null){
			instance.showFragment(GAbindresultFragment.newInstance(phone)  );
		}
	}
	
	public static void showQuickRegisterView(){	
		if(instance != null){
			instance.showFragment(new GAQuickRegisterFragment());
		}
	}
	
	public static void showRegisterView(){			
		if(instance != null){
			instance.showFragment(new GARegisterFragment());
		}
	}
	
	public static void showRegisterSuccessView(){			
		if(instance != null){
			instance.showFragment(new GARegisterSuccessFragment());
		}
	}
	
	public static void showForgetPasswordView(){
		if(instance != null){
			instance.showFragment(new GAForgetPasswordFragment());
		}
	}
	
	public static void showPhoneLoginView(){	
		if(instance != null){
			instance.showFragment(new GAPhoneLoginFragment());
		}
	}
	
	public static void showUserCenterView(){		
		if(instance != null){
			instance.showFragment(new GAUserCenterFragment());
		}else{
			showViewCode = USERCENTERVIEW;
		}	
	}
	
	public static void showPaymentView(){			
		if(instance != null){
			instance.showFragment(new GAPaymentFragment());
		}else{
			showViewCode = PAYMENTVIEW;
		}		
	}
	
	public static void showBindPhoneView(){
		if(instance != null){
			instance.showFragment(new GABindPhoneFragment());
		}else{
			showViewCode = BINDVIEW;
		}		
	}
	
	public static void showAuthorityView(){
		if(instance != null){
			instance.showFragment(new GAAuthorityFragment());
		}else{
			showViewCode = AUTHORITYVIEW;
		}		
	}
	
	public static void showYKBindPhoneView(){
		if (instance != null) {
			instance.showFragment(new GAYKBindPhoneFragment());
		}else{
			showViewCode = YKBINDVIEW;
		}
	}
	
	public static void showResetPasswordView(){
		if(instance != null){
			instance.showFragment(new GAResetPasswordFragment());
		}
	}
	
	
	
	/**
	 * finish leads to onDestroy, which clears instance and calls SaveParams.
	 */
	public static void closeActivity(){
		if(instance != null){
			instance.finish();
		}
	}


	public static Activity getInstance() {
		return instance;
	}
}
