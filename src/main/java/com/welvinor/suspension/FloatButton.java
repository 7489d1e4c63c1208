/*
 * Shows a floating logo over an activity, using application windows, and a bar that slides out
 * from it with three labelled buttons that report taps by index to one static listener.
 * showFloatButton runs init once to size everything from the smaller screen side, then
 * showFlowWindow builds the views through addUI and adds the hidden bar and the logo to the
 * WindowManager. The logo's touch listener drags the logo, snaps it to a side and turns a short,
 * still press into a call to clickView, which opens or closes the bar with slide animations.
 * isShowing and isLeft are shared by the listener, clickView and a 3-second timer that tucks the
 * idle logo half off the edge; closeFloatButton removes both windows and stops that timer.
 */
package com.welvinor.suspension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.GALog;
import com.welvinor.util.Res;

import java.util.ArrayList;
import java.util.List;

public class FloatButton {
    /**
     * clickView sets this to true as soon as the bar starts opening, but sets it back to false
     * only when the closing animation ends.
     */
    private Boolean isShowing;//是否显示在小窗口视图，在init中设为false
    private WindowManager windowManager;
    private RelativeLayout barView;
    private View bgView;
    private View logoView;
    private List<View> list = new ArrayList<>();
    private int screenW;
    private int screenH;
    private int statusBarH;// 状态栏高度
    /**
     * addUI sets this to false, which matches the logo's first position at the right edge.
     */
    private Boolean isLeft; // boolean型变量，判断是否在屏幕左侧，true双表示在屏幕左侧，false表示在屏幕右边
    /**
     * Logo and button size, one eighth of the smaller screen side; barW is 3.5 times that. For
     * example, a 800px side gives barH 100, barW 350 and halfBar 50.
     */
    private int barH;
    private int barW;
    private int halfBar;
    private Activity activity;

    /**
     * Length of every slide animation, in milliseconds.
     */
    private final int duration = 250;

    /**
     * Stays true while no windows are up. showFlowWindow clears it and close sets it; the timer
     * stops rescheduling itself once it is true.
     */
    static Boolean isDestroy = true;

    private static FloatButton instance = null;
    /**
     * Creates the instance on first use. The Handler field is bound to the Looper of that calling
     * thread, so the first call must come from a thread that has a Looper.
     */
    public static FloatButton getIntance() {
        if (instance == null) {
            instance = new FloatButton();
        }

        return instance;
    }

    public interface FloatButtonClickListener {
        void click(int num);
    }

    /**
     * While this is null, checkLister is false and the bar buttons ignore taps.
     */
    static FloatButtonClickListener clickListenre = null;
    public static void setListener(FloatButtonClickListener listener) {
        clickListenre = listener;
    }

    private Boolean checkLister() {
        if (clickListenre != null) {
            return true;
        }

        return  false;
    }

    private Handler handler = new Handler();

    private FloatButton() {

    }

    /**
     * Everything later sizes from these values, so it must run before addUI. They are measured
     * only once, because showFloatButton calls this only while no activity is stored.
     */
    public void init(Activity act) {
        activity = act;
        statusBarH = getStatusHeight(activity.getApplicationContext());

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        screenW = display.widthPixels;
        screenH = display.heightPixels;
        isShowing = false;

        // The smaller side is used, so sizes stay the same in portrait and landscape.
        int screenSize = screenW > screenH?screenH:screenW;

        barH = screenSize/8;
        barW = barH*3 + barH/2;
        halfBar = barH/2;

        if (activity == null) {
            GALog.print("!!!!!!!!!!!!!!!!!!!!! activity is null");
        }

        else {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    // 获得状态栏的高度
    public int getStatusHeight(Context context) {
        // If the reflective lookup fails, the method returns -1, and the touch handler then shifts
        // y by +1 instead of removing a status bar.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Builds a new logo and bar each time; list is emptied first, so it holds only this bar's
     * buttons.
     */
    public void addUI() {
        final Res res = SdkUtil.getInstance().getRes();
        list.clear();

        isLeft = false;

        //logo
        logoView = new View(activity.getApplicationContext());
        logoView.setBackgroundResource(res.drawable("sdk_logo"));
        logoView.setLongClickable(true);
        logoView.setOnTouchListener(logoTouchListerner);

        //bar
        barView = new RelativeLayout(activity.getApplicationContext());
        bgView = new View(activity.getApplicationContext());
        bgView.setBackgroundResource(res.drawable("bg_view"));
        barView.addView(bgView);
        // Gap between buttons, which is 11 for barH 100.
        int space = barH/9;

        // List order follows the createButton calls, so buttons 0, 1 and 2 report click(0),
        // click(1) and click(2). Each one hides the bar through clickView before it notifies the
        // listener.
        TextView btn = createButton("icon_gift", "账号");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLister()) {
                    clickView();
                    clickListenre.click(0);
                }
            }
        });

        RelativeLayout.LayoutParams b1Params = new RelativeLayout.LayoutParams(barH, barH);
        // With barH 100 and barW 350, barW/3 is 116, so the buttons start at 16, 127 (116+11) and
        // 238 (116+22+100). Each is 100 wide and ends inside the 350 bar.
        b1Params.leftMargin = barW/3 - barH;
        btn.setLayoutParams(b1Params);

        //button2
        btn = createButton("icon_service", "客服");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLister()) {
                    clickView();
                    clickListenre.click(1);
                }
            }
        });

        RelativeLayout.LayoutParams b2Params = new RelativeLayout.LayoutParams(barH, barH);
        b2Params.leftMargin = barW/3 + space;
        btn.setLayoutParams(b2Params);

        //button3
        btn = createButton("icon_user", "注销");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLister()) {
                    clickView();
                    clickListenre.click(2);
                }
            }
        });

        RelativeLayout.LayoutParams b3Params = new RelativeLayout.LayoutParams(barH, barH);
        b3Params.leftMargin = barW/3 + space*2 + barH;
        btn.setLayoutParams(b3Params);
    }

    /**
     * Must run after barView exists, because it adds the button to barView and to list; it is the
     * caller that gives the button its position.
     */
    private TextView createButton(String icon, String title) {
        final Res res = SdkUtil.getInstance().getRes();

        TextView btn = new TextView(activity.getApplicationContext());
        btn.setText(title);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, barH/7, 0, 0);
        Drawable rewardIcon = activity.getResources().getDrawable(res.drawable(icon));
        if(rewardIcon != null){
            rewardIcon.setBounds(0, 0, barH/2, barH/2);
            btn.setCompoundDrawables(null, rewardIcon, null, null);
            btn.setCompoundDrawablePadding(5);
        }

        barView.addView(btn);
        list.add(btn);

        return btn;
    }


    /**
     * The start point and time from ACTION_DOWN decide at ACTION_UP whether the press was a tap.
     */
    private View.OnTouchListener logoTouchListerner = new View.OnTouchListener() {
        private float x;
        private float y;
        private long startTime;
        private float touchStartX; //float型变量，触摸时，按下的手指在屏幕中的X坐标
        private float touchStartY; //float型变量，触摸时，按下的手指在屏幕中的Y坐标

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) logoView.getLayoutParams();
            GALog.print("come in " + event.getAction());

            // 获取相对屏幕的坐标，即以屏幕左上角为原点
            x = event.getRawX();
            // y is taken relative to the area below the status bar, so it matches the window y
            // that ACTION_MOVE writes.
            y = event.getRawY() - statusBarH;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 判断手指的操作 如果手指按下
                    touchStartX = x;
                    touchStartY = y;

                    //按下后记录开始时间，大于0.8秒及不接受点击事件（barView显示事件）
                    startTime = System.currentTimeMillis();
                    // Undoes the 0.7 dimming the timer applies to an idle logo.
                    logoView.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_UP: // 手指放开
                    v.performClick(); //解决false点击无效问题
                    long clickTime = System.currentTimeMillis() - startTime;
                    GALog.print("clickTime = " + clickTime);

                    // A tap needs to last under 800 ms and move less than 10px on each axis. For
                    // example, a 300 ms press that drifts 4px still toggles the bar.
                    if (clickTime < 800) {
                        float absX = Math.abs(touchStartX - x);
                        float absY = Math.abs(touchStartY - y);
                        GALog.print("absX = " + absX);
                        GALog.print("absY = " + absY);
                        if (absX < 10 && absY < 10) {
                            clickView();
                        }
                    }

                    touchStartX = touchStartY = 0f;

                    // Only a drag with the bar closed picks a new side. After a tap, clickView has
                    // already set isShowing when it opened the bar, or isShowing stays true until
                    // the close animation ends, so the side stays the same.
                    if (!isShowing) {
                        // 抬手后图标将吸附到左侧或者右侧（根据x的位置判断，小于屏幕宽度的一半将吸附到左侧）
                        isLeft = (x < screenW / 2);
                    }

                    // 限制y坐标
                    if (params.y < 0) {
                        params.y = 0;
                    } else if (params.y > (screenH - barH)) {
                        params.y = (screenH - barH);
                    }

                    // The logo's params object is reused to place the bar at the same y. For barH
                    // 100 the bar's x is 112 (100+12) on the left, or screenW - 462 on the right,
                    // which leaves room for the logo.
                    params.width = barW;
                    params.x = isLeft?halfBar*2+halfBar/4:screenW - barW - halfBar*2 - halfBar/4;
                    //按logo的y坐标更新barView的位置和宽度
                    windowManager.updateViewLayout(barView, params);
                    //再恢复logo的x坐标和宽度
                    params.x = isLeft?0:screenW - barH;
                    params.width = barH;
                    break;

                case MotionEvent.ACTION_MOVE: // 手指移动时，如果该view不是showing的状态就将图标移到手指位置
                    GALog.print("isShowing = " + isShowing);
                    GALog.print("isShowingX = " + (int)(x-touchStartX));
                    GALog.print("isShowingY = " + (int)(y-touchStartY));
                    // The logo cannot be dragged while the bar is open. Moves under 20px on both
                    // axes are ignored, so small jitter during a tap does not move it.
                    if (!isShowing) {
                        float absX = Math.abs(touchStartX - x);
                        float absY = Math.abs(touchStartY - y);
                        if (absX < 20 && absY < 20) {
                            return false;
                        }

                        // Replacing the flags drops FLAG_LAYOUT_NO_LIMITS, which the timer adds,
                        // so a dragged logo stays on screen.
                        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                        //手指的直接坐标
                        params.x = (int) x;
                        params.y = (int) y;
                    } else {
                        return false;
                    }

                    break;
            }
            windowManager.updateViewLayout(logoView, params);

            // Returning false leaves the event unconsumed; taps are detected by hand above.
            return false;
        }
    };

    /**
     * Toggles the bar. It opens the bar when the bar was hidden and closes it otherwise, sliding
     * bgView and each button by barW from or toward the logo's side.
     */
    public void clickView() {
        GALog.print("come in click isLeft is " + isLeft);
        GALog.print("come in click isShowing is " + isShowing);
        // Touches on the logo are ignored until the animation ends, so a second tap cannot start
        // an overlapping toggle.
        logoView.setOnTouchListener(null);
        // This is read before the bar is made visible, so the end callback hides the bar only for
        // a close.
        boolean barWasVisible = barView.getVisibility() == View.VISIBLE;
        AnimationSet set = new AnimationSet(true);

        // The loop reads isShowing before the else branch below changes it, so the buttons move in
        // the same direction as bgView. A negative offset means off to the left.
        for(View v : list){
            AnimationSet set2 = new AnimationSet(true);
            int changeFromX = 0;
            int changeToX = 0;
            if (isShowing) {
                changeFromX = 0;
                changeToX = isLeft?-barW:barW;
            }
            else {
                changeToX = 0;
                changeFromX = isLeft?-barW:barW;
            }
            TranslateAnimation translateAnimation = new TranslateAnimation(changeFromX, changeToX, 0, 0);
            translateAnimation.setDuration(duration);
            set2.addAnimation(translateAnimation);
            v.startAnimation(set2);
        }

        int animationFromX = 0;
        int animationToX = 0;
        if (isShowing) {
            animationFromX = 0;
            animationToX = isLeft?-barW:barW;
        }
        else {
            // Opening marks the bar showing right away; closing waits for onAnimationEnd.
            isShowing = true;
            barView.setVisibility(View.VISIBLE);
            animationFromX = isLeft?-barW:barW;
            animationToX = 0;
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(
                animationFromX, animationToX, 0, 0);
        translateAnimation.setDuration(duration);
        set.addAnimation(translateAnimation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GALog.print("isShowing = " + isShowing);
                if (barWasVisible) {
                    barView.setVisibility(View.GONE);
                    isShowing = false;
                }
				logoView.setOnTouchListener(logoTouchListerner);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bgView.startAnimation(set);
    }

    /**
     * Builds new views every time it is called, so it is used only while isDestroy is true. The
     * bar is added first and hidden, then the logo is added on top of it.
     */
    private void showFlowWindow() {
        GALog.print("showFlowWindow");
        isDestroy = false;
        addUI();

        /**
         * 小悬浮窗缩小显示
         */
        final Runnable runnable = new Runnable() {
            public void run() {
                GALog.print("task -------");
                if (!isDestroy) {
                    // The timer reschedules before it checks isShowing, so it keeps running while
                    // the bar is open and stops only after close sets isDestroy.
                    handler.postDelayed(this, 3000);
                    if (!isShowing) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logoView.getLayoutParams();
                        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        // With NO_LIMITS, x can be -halfBar or screenW - halfBar, which hides half
                        // of the idle logo past the edge. Dragging or tapping restores it.
                        params.x = isLeft?-halfBar:screenW - halfBar;

                        logoView.setAlpha(0.7f);
                        if (windowManager != null) {
                            windowManager.updateViewLayout(logoView, params);
                        }
                    }
                }
            }
        };
        handler.postDelayed(runnable, 3000);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = barH;
        params.height = barH;
        params.x = 0;
        // The first vertical position is a quarter of the way down the screen.
        params.y = screenH/4;

        // The bar window is placed half a logo in from the left and is barW wide.
        params.x = halfBar;
        params.width = barW;
        if (windowManager != null) {
            windowManager.addView(barView, params);
        }

        barView.setVisibility(View.GONE);
        // The same params object is then set for the logo at the right edge, which matches isLeft
        // being false.
        params.x = screenW - barH;
        params.width = barH;
        if (windowManager != null) {
            windowManager.addView(logoView, params);
        }
    }

    /**
     * Exceptions from removeView are ignored. The flags below reset anyway, so the next
     * showFloatButton builds fresh windows.
     */
    private void close() {
        try {
            if (windowManager != null) {
                windowManager.removeView(logoView);
                windowManager.removeView(barView);
            }
        } catch (Exception e) {
        }

        isShowing = false;
        isDestroy = true;
    }

    /**
     * Only builds a new window when none is up; isDestroy is true at start and again after
     * close(). Without an earlier init, act is taken.
     */
    static public void showFloatButton(Activity act) {
        // Later calls with another activity keep the first one and its measured screen size.
        if (getIntance().activity == null) {
            getIntance().init(act);
        }
        if (isDestroy) {
            getIntance().showFlowWindow();
        }
    }

    static public void closeFloatButton() {
        getIntance().close();
    }
}
