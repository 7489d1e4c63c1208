/*
 * Builds the account registration screen, which prefills an editable generated account name
 * starting with yk and a random six-digit password. The register button rejects names shorter than
 * 6 characters and any yk-prefixed name other than the generated one. doRegister then checks name
 * and password, refuses an 11-character phone number as a name, and calls GALoginCenter.register.
 * On success it reports the registration to ToutiaoCenter and the SDK delegate, passes the account
 * and password to GARegisterSuccessFragment and switches to the success view; on failure it toasts
 * the error.
 */
package com.welvinor.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.center.ToutiaoCenter;
import com.welvinor.loginsdk.SGameMainActivity;
import com.welvinor.loginsdk.SGameSdk;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.CheckString;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GARegisterFragment extends BaseFragment {

    private EditText userEdit;
    private EditText pwdEdit;
    /**
     * The generated account as shown in userEdit. The click handler uses it to tell the
     * system-made yk name from a typed one.
     */
    private String account;

    /**
     * Bounds of the generated password; only max feeds nextInt, while the fold and shift use the
     * literals 900000 and 100000.
     */
    private final int max = 999999;
    private final int min = 100000;
    private CheckBox protocolRB;

    protected View getView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(
                SdkUtil.getInstance().getRes().layout("fragment_register"),
                container, false);
        return view;
    }

    protected void initView(View view) {
        super.initView(view);
        SGameMainActivity.HideActivity();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SGameMainActivity.showLoginView();
            }
        });
        tilte.setText("账号注册");

        View userView = view.findViewById(res.id("userView"));
        userEdit = getUserEditText(userView);

        View pwdView = view.findViewById(res.id("pwdView"));
        pwdEdit = getPasswordEditText(pwdView);
        // Both password variation flags are OR-ed into one input type; addViewPasswordBtn then
        // adds its button into the row's layout view found by tag.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        LinearLayout layout = (LinearLayout) pwdView.findViewWithTag("layout");
        addViewPasswordBtn(layout, pwdEdit);

        // Must run after userEdit and pwdEdit are assigned above, since it writes into both.
        setRandomAccountAndPassword();

        Button greenBtn = (Button) view.findViewById(res.id("greenBtn"));
        greenBtn.setText("立即注册");
        greenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputAcc = userEdit.getText().toString().trim();
                // This length check also protects the substring(0, 2) below, which needs at least
                // 2 characters.
                if (inputAcc.length() < 6) {
                    Toast.makeText(GARegisterFragment.this.getContext(),"账号不能小于6位",Toast.LENGTH_SHORT).show();
                    return;
                }
                // 以yk开头的账号只允许使用系统生成的那个
                if (inputAcc.substring(0, 2).equalsIgnoreCase("yk")) {
                    if (!TextUtils.equals(inputAcc.substring(2), account.substring(2))) {
                        Toast.makeText(GARegisterFragment.this.getContext(),"不能以yk开头作为自定义账号",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                doRegister();
            }
        });

        TextView accountLogin = (TextView) view.findViewById(res.id("account_login"));
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SGameMainActivity.showLoginView();
            }
        });

        View phoneLogin = view.findViewById(res.id("phone_login"));
        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SGameMainActivity.showPhoneLoginView();
            }
        });
    }

    /**
     * The account is yk, then the hex of the timestamp's leading digits, then its last four
     * decimal digits: the string 1234567890123 splits into 123456789 (hex 75bcd15) and 0123,
     * giving yk75bcd150123. The password is nextInt(max), folded by % 900000 and shifted by
     * 100000, so it always has six digits; for example 950000 becomes 150000.
     */
    private void setRandomAccountAndPassword(){
        Date d = new Date();
        String timestam = String.valueOf(d.getTime());
        String accStr = decToHex(timestam.substring(0,timestam.length()-4));
        userEdit.setText("yk"+accStr+timestam.substring(timestam.length()-4));
        // Read back from the field so account holds exactly the text shown.
        account = userEdit.getText().toString();

        Random rd = new SecureRandom();
        int iRandom = (rd.nextInt(max)) % 900000 + 100000;
        pwdEdit.setText(iRandom+"");
    }

    /**
     * Integer.parseInt accepts at most 2147483647; a longer digit string throws
     * NumberFormatException.
     */
    private String decToHex(String num){
        int n = Integer.parseInt(num);
        return Integer.toHexString(n);
    }

    private void doRegister() {
        final String acc = userEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        if (isAccount(acc)) {
            // An account of exactly 11 characters that CheckString accepts as a phone number is
            // refused with a toast, and no request is sent.
            if (acc.length()==11 && CheckString.isPhoneNumber(acc)) {
                showToast("不能使用手机号码作为账号");
            } else {
                if (isPassword(pwd)){
                    loading.show();
                    // Passes 0 in the verification-code position; pwd is trimmed, so surrounding
                    // spaces are not part of the password.
                    GALoginCenter.getInstance().register(acc, pwd, 0, new GALoginCenter.GALoginCenterListener() {
                        @Override
                        public void completion(Boolean isSuccess, String err) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    if (isSuccess){
                                        // After 100 ms the task runs once on the Timer's own
                                        // thread and cancels the timer. Exceptions from any of its
                                        // calls are caught and printed.
                                        final Timer timer = new Timer();
                                        TimerTask task = new TimerTask() {
                                            public void run() {
                                                timer.cancel();
                                                try {
                                                    ToutiaoCenter.getInstance().onRegister();
                                                    if (SGameSdk.getInstance().getDelegate() != null)
                                                        SGameSdk.getInstance().getDelegate().onRegister(acc);
                                                    // The static setter must run before
                                                    // showRegisterSuccessView, because the success
                                                    // screen reads these values when it builds its view.
                                                    GARegisterSuccessFragment.setAccAndPwd(acc,pwd);
                                                    SGameMainActivity.showRegisterSuccessView();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        timer.schedule(task, 100);
                                    }else {
                                        Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
