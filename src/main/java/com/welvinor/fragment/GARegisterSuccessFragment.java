/*
 * Shows the account and password just registered, saves a screenshot of that screen to the public
 * Pictures folder and lets the user log in with those credentials. The credentials arrive through
 * the static setAccAndPwd before the view is built; initView, the screenshot file name and doLogin
 * all read them. Each onResume either requests storage permission once or, if it is already
 * granted, takes the screenshot; a grant in the permission result also takes it. doLogin hands the
 * credentials to SGAutoLoginFragment, logs in through GALoginCenter and on success calls
 * SGAutoLoginFragment.afterLoginSuccess.
 */
package com.welvinor.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.util.AccountInfo;
import com.welvinor.util.GALog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GARegisterSuccessFragment extends BaseFragment {


    /**
     * Static, so every instance shows the last values passed to setAccAndPwd; if it was never
     * called they are null and the labels read 账号：null.
     */
    private static String acc;
    private static String pwd;
    /**
     * Root view kept so the delayed screenshot runnable can draw it.
     */
    private View view;
    private AccountInfo accountInfo;
    private boolean storageAsked;

    protected View getView(LayoutInflater inflater, ViewGroup container) {
        GALog.print("come in GALoginFragment");
        View view = inflater.inflate(
                res.layout("fragment_registersuccess"),container, false);
        return view;
    }

    protected void initView(View view) {
        accountInfo = SdkUtil.getInstance().getAccountInfo();
        super.initView(view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the hosting activity, leaving this flow entirely.
                getActivity().finish();
            }
        });
        this.view = view;

        tilte.setText("注册成功");

        TextView userView = view.findViewById(res.id("account"));
        userView.setText("账号：" + acc);
        TextView password = view.findViewById(res.id("password"));
        password.setText("密码：" + pwd);

        Button loginBtn = (Button) view.findViewById(res.id("enter"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //申请WRITE_EXTERNAL_STORAGE权限
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // asked once: after a refusal, coming back to this screen does not ask again
            if (storageAsked) {
                return;
            }
            storageAsked = true;
            // Request code 0; the result handler below ignores the code and reads only the first
            // grant result.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            // While permission is held, every resume takes a new screenshot and overwrites the
            // same file.
            screenShot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which Android delivers when the request is interrupted, is
        // treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            screenShot();
        } else {
            Toast.makeText(getContext(), "权限被拒绝了", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 延迟截取当前界面并保存到系统图库
     */

    private void screenShot(){
        // The Handler binds to the calling thread's Looper, which is the main thread here, so the
        // capture runs there 200 ms later instead of inside onResume.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The previous drawing-cache flag is saved so that capturing does not leave
                // caching switched on.
                boolean save = view.isDrawingCacheEnabled();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap bitmap = view.getDrawingCache();
                if (bitmap != null) {
                    saveImageToGallery(getContext(), bitmap);
                } else {
                    Toast.makeText(getContext(), "截屏失败", Toast.LENGTH_SHORT).show();
                }

                view.setDrawingCacheEnabled(save);//恢复原来的缓存设置
            }
        };
        handler.postDelayed(runnable, 200);

    }

    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        // mkdir creates only the last directory level and its result is not checked.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = acc+".png";

        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }
    private boolean isSDCardAvailable(){
        // True only when the external storage state is exactly MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



    /**
     * Must be called before this fragment builds its view, since initView reads both fields.
     */
    public static void setAccAndPwd(String a,String p) {
        acc = a;
        pwd = p;
    }

    private void doLogin() {


        // Validates the stored credentials again. If either is rejected, nothing is sent and the
        // loading dialog stays hidden.
        if (isAccount(acc) && isPassword(pwd)) {
            loading.show();
            //保存账号密码
            SGAutoLoginFragment.setAccAndPwd(acc, pwd);
            GALoginCenter.getInstance().login(acc, pwd, new GALoginCenter.GALoginCenterListener() {
                @Override
                public void completion(Boolean isSuccess, String err) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loading.dismiss();
                            if (isSuccess) {
                                SGAutoLoginFragment.afterLoginSuccess(false);
                            } else {
                                // A failed login shows an alert titled 登录失败 with the returned
                                // error text.
                                showAlter("登录失败", err);
                            }

                        }
                    });
                }
            });
        }
    }
}
