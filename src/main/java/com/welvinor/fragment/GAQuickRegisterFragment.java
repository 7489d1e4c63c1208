/*
 * Builds a quick-registration screen with two ways to sign up: by phone number with an SMS code,
 * or by a chosen account name. A radio group switches between them by showing one set of input
 * rows, hiding the other and recording the choice in zuchetype, which the confirm button reads to
 * call dozRegister or dopRegister. Both paths check input with the base fragment's validators and
 * call GALoginCenter.register. On success they save a picture of the current screen, show a toast,
 * then after 800 ms notify the SDK delegate and return to the login view; on failure they toast
 * the returned error text.
 */
package com.welvinor.fragment;

import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.Picture;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GAQuickRegisterFragment extends BaseFragment {
    private EditText phoneedit;
    private EditText codeedit;
    private EditText zhanghaoedit;
    private EditText zpwdedit;
    private EditText pwdpedit;
    // 注册方式：1 手机号注册，2 用户名注册
    private int zuchetype;

    /**
     * Inclusive bounds for the six-digit random password produced in setRandomAccountAndPassword,
     * so results run from 100000 to 999999.
     */
    private final int max = 999999;
    private final int min = 100000;
    private EditText userEdit;
    private EditText pwdEdit;

    protected Button okButton;

    /**
     * The layout is looked up by name through SdkUtil's resources and inflated with attachToRoot
     * false, so attaching it is left to the caller.
     */
    protected View getView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate( SdkUtil.getInstance().getRes().layout("fragment_quickregister"), container, false);
        return view;
    }

    protected void initView(View view) {
        super.initView(view);
        // Phone registration is the default until the radio group reports a change; the confirm
        // button reads this value at click time.
        zuchetype = 1;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity instead of switching to another view.
                SGameMainActivity.closeActivity();
            }
        });
        tilte.setText("快速注册");

        // These inputs are found by view tag, not by id, so the tags in fragment_quickregister
        // must match these strings exactly.
        phoneedit = view.findViewWithTag("phoneText");
        phoneedit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneedit.setHint("请输入手机号");
        codeedit = view.findViewWithTag("codeText");
        codeedit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeedit.setHint("请输入验证码");
        pwdpedit = view.findViewWithTag("pwdText");
        pwdpedit.setHint("请输入密码");
        // A code is requested only when isPhoneNumber accepts the field, and startTimer runs on
        // the same button only after sendCode; an invalid number does neither.
        RadioButton codeButton = view.findViewWithTag("codeButton");
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneedit.getText().toString();
                if (isPhoneNumber(number)) {
                    GALoginCenter.getInstance().sendCode(number);
                    startTimer((Button) v);
                }
            }
        });

        zhanghaoedit=view.findViewWithTag("zhanghaoText");
        zhanghaoedit.setHint("账号:6-20个字母组合");
        zpwdedit=view.findViewWithTag("zpwdText");
        // Only the account-mode password is masked here; pwdpedit keeps whatever input type the
        // layout gives it.
        zpwdedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        zpwdedit.setHint("密码:6-20个字母组合");

        final RadioGroup group = (RadioGroup) view.findViewById(res.id("rg"));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                // view is the initView parameter captured by this listener, so the lookup searches
                // this fragment's layout.
                RadioButton rb = (RadioButton) view.findViewById(checkedRadioButtonId);
                Log.e("test", "--------》" + rb.getText());
                // The mode is chosen by the checked button's text, not its id. Only a label
                // exactly equal to 用户名注册 selects account registration (zuchetype 2); any other
                // checked button switches back to phone registration (zuchetype 1).
                if (rb.getText().equals("用户名注册")) {
                    Log.e("test", "用户名");
                    View phoneView = view.findViewById(res.id("phoneView"));
                    phoneView.setVisibility(View.GONE);
                    View codeView = view.findViewById(res.id("codeView"));
                    codeView.setVisibility(View.GONE);
                    View pwdView = view.findViewById(res.id("pwdView"));
                    pwdView.setVisibility(View.GONE);
                    View zhanghaoView = view.findViewById(res.id("zhanghaoView"));
                    zhanghaoView.setVisibility(View.VISIBLE);
                    View zpwdView = view.findViewById(res.id("zpwdView"));
                    zpwdView.setVisibility(View.VISIBLE);

                    zuchetype = 2;

                } else {
                    zuchetype = 1;
                    View phoneView = view.findViewById(res.id("phoneView"));
                    phoneView.setVisibility(View.VISIBLE);
                    View codeView = view.findViewById(res.id("codeView"));
                    codeView.setVisibility(View.VISIBLE);
                    View pwdView = view.findViewById(res.id("pwdView"));
                    pwdView.setVisibility(View.VISIBLE);
                    View zhanghaoView = view.findViewById(res.id("zhanghaoView"));
                    zhanghaoView.setVisibility(View.GONE);
                    View zpwdView = view.findViewById(res.id("zpwdView"));
                    zpwdView.setVisibility(View.GONE);
                    Log.e("test", "手机");

                }

            }
        });

        okButton = (Button) view.findViewById(res.id("enter"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 2 falls through to phone registration, including the
                // initial 1.
                if (zuchetype==2){
                    dozRegister();
                }else {
                    dopRegister();
                }

            }
        });
    }

    /**
     * Fills userEdit with the current time in milliseconds and pwdEdit with a number from min to
     * max. nextInt(max) gives 0 to 999998, the modulo by 900000 folds it into 0 to 899999, and
     * adding min shifts it; for example 950000 % 900000 + 100000 = 150000.
     */
    private void setRandomAccountAndPassword(){
        Date d = new Date();
        long timestam = d.getTime();
        userEdit.setText(timestam+"");

        Random rd = new SecureRandom();
        int iRandom = rd.nextInt(max) % (max - min + 1) + min;
        pwdEdit.setText(iRandom+"");
    }

    /**
     * Account-name registration. If isAccount or isPassword rejects the input, the method returns
     * without calling the server or showing the loading dialog.
     */
    private void dozRegister(){
        final String acc = zhanghaoedit.getText().toString();
        String pwd = zpwdedit.getText().toString();

        if (isAccount(acc) && isPassword(pwd)) {
            loading.show();
            // Passes 0 where the phone path passes the SMS code string.
            GALoginCenter.getInstance().register(acc, pwd, 0, new GALoginCenter.GALoginCenterListener() {
                @Override
                public void completion(Boolean isSuccess, String err) {
                    if (isSuccess){
                        // The picture is saved inside the callback before the switch to the UI
                        // thread, so it runs on whatever thread GALoginCenter calls back on.
                        Picture.saveCurrentImage(getActivity());
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loading.dismiss();
                            if (isSuccess) {
                                // java.util.Timer runs the task on its own background thread after
                                // 800 ms, and cancelling inside the task ends that thread after
                                // its single run.
                                final Timer timer = new Timer();
                                Toast.makeText(getActivity(),"注册图片保存中",Toast.LENGTH_SHORT).show();
                                TimerTask task = new TimerTask() {
                                    public void run() {
                                        timer.cancel();
                                        try {
                                            // The delegate is optional. Exceptions from it or from
                                            // showLoginView are caught and printed rather than
                                            // thrown out of the timer thread.
                                            if (SGameSdk.getInstance().getDelegate() != null)
                                                SGameSdk.getInstance().getDelegate().onRegister(acc);
                                            SGameMainActivity.showLoginView();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                timer.schedule(task, 800);

                            } else {
                                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
        }

    }
    /**
     * Phone registration needs a valid number, code and password. The number itself is sent as the
     * account name, so the delegate's onRegister receives the phone number.
     */
    private void dopRegister() {

        // Declared final because the delayed timer task reads it after this method has returned.
        final String number = phoneedit.getText().toString();
        String pwd = pwdpedit.getText().toString();
        String code = codeedit.getText().toString();

        if (isPhoneNumber(number) && isCode(code) && isPassword(pwd)) {
            loading.show();
            GALoginCenter.getInstance().register(number, pwd, code, new GALoginCenter.GALoginCenterListener() {
                @Override
                public void completion(Boolean isSuccess, String err) {
                    if (isSuccess) {
                        Picture.saveCurrentImage(getActivity());
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loading.dismiss();
                            if (isSuccess) {
                                final Timer timer = new Timer();
                                Toast.makeText(getActivity(), "注册图片保存中", Toast.LENGTH_SHORT).show();
                                TimerTask task = new TimerTask() {
                                    public void run() {
                                        timer.cancel();
                                        try {
                                            if (SGameSdk.getInstance().getDelegate() != null)
                                                SGameSdk.getInstance().getDelegate().onRegister(number);
                                            SGameMainActivity.showLoginView();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                timer.schedule(task, 800);

                            } else {
                                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }
}
