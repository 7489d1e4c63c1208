/*
 * Shows a splash layout that fades from full to half opacity over one second and then closes
 * itself. A second instance created while the first is recorded passes its intent to
 * SGameUniteSDK.onNewIntent and finishes at once.
 */
package com.welvinor.unitesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 *	启动页面的基类，需要启动页的继承此类并对布局进行相应的修改，布局文件为activity_splash.xml
 */
public class BaseSplashActivity extends Activity {

    /**
     * First splash instance to reach the layout step; it is set only in onCreate and is not
     * cleared in this class.
     */
    private static Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mActivity != null && !mActivity.equals(this)) {
            SGameUniteSDK.onNewIntent(this, getIntent());
            finish();
            return;
        }else {
            // Layout and root view are looked up by the name activity_splash at run time, so the
            // app must supply a layout and a RelativeLayout id under that name.
            setContentView(getResources().getIdentifier("activity_splash", "layout", getApplicationContext().getPackageName()));
            RelativeLayout layoutWelcome = (RelativeLayout) findViewById(getResources().getIdentifier("activity_splash", "id", getApplicationContext().getPackageName()));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
            alphaAnimation.setDuration(1000);// 设置动画显示时间
            layoutWelcome.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    endOfSplash();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            mActivity = this;
        }
    }

    /**
     * Called when the fade ends; a subclass can override it to do more than finish.
     */
    public void endOfSplash(){
        finish();
    }
}
