/*
 * Connects the game framework's channel calls to SGameUniteSDK. init registers one SDK callback.
 * On a finished login it builds a UserInfo and JSON login response for the callback saved by
 * login. On an SDK logout it answers a pending logout callback or tells the account listener. buy
 * relies on login having filled userInfo and on the role and VIP levels cached by uploadUserData.
 * exit relays the SDK's exit choice as JSON, and every lifecycle method calls the base class and
 * then the matching SDK method.
 */
package prj.chameleon.shengshi;

import android.app.Activity;
import android.content.Intent;

import com.ijunhai.sdk.common.util.Log;
import com.welvinor.unitesdk.SDKInterface;
import com.welvinor.unitesdk.SGameUniteSDK;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class ShengshiChannelAPI extends  SingleSDKChannelAPI.SingleSDK
{
    /**
     * Set by login and read in the SDK's loginFinish callback, so login has to run before the SDK
     * reports a login.
     */
    private IDispatcherCb loginCb;
    /**
     * Set by logout and cleared after it has received its one result.
     */
    private IDispatcherCb logoutCb;

    /**
     * Empty strings until uploadUserData handles action 1 or 3; buy passes them to showPayment.
     */
    private  String roleLevel = "";
    private  String vipLevel = "";

    @Override
    public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d("Shengshi init");

        // The app ID and key come from the base class config; cb receives 0 as soon as
        // SGameUniteSDK.init returns.
        SGameUniteSDK.init(activity, config.appID, config.appKey, new SDKInterface.SDKCallback() {
            @Override
            public void loginFinish(String uid, String token, String account) {

                Log.d("Shengshi onLoginFinish, account = " + account + ", uid = " + uid);
                userInfo = new UserInfo();
                userInfo.uid = uid;
                userInfo.name = account;
                userInfo.sessionID = token;
                // The response carries uid, the account as name, the token as session ID, this
                // channel's ID, then false and an empty string.
                JSONObject jsonData = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mChannelId, false, "");

                loginCb.onFinished(0, jsonData);
                Log.d("userInfo = "+userInfo);
            }

            @Override
            public void logout() {
                Log.d("Shengshi onLogout");
                // A pending logout callback is answered once and then dropped, so a second SDK
                // logout reaches the account listener instead.
                if (logoutCb != null) {
                    // 22: logout result code
                    logoutCb.onFinished(22, null);
                    logoutCb = null;
                } else if (accountActionListener != null) {
                    accountActionListener.onAccountLogout();
                }
            }
        });

        cb.onFinished(0, null);
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        Log.d("Shengshi login");

        // Stored before the login view opens so the SDK's loginFinish callback has a target.
        loginCb = cb;

        super.login(activity, cb, accountActionListener);
        SGameUniteSDK.showLoginView(activity);
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        Log.d("Shengshi logout");

        // logoutCb takes this logout's result only; later SDK logouts go to the account listener.
        logoutCb = cb;
        SGameUniteSDK.logout();
    }

    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {

    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String serverId, String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        Log.d("Shengshi buy");

        // Sends realPayMoney, 10, the product name, the logged-in uid, role and server IDs, the
        // cached role and VIP levels, and orderId twice; cb gets 0 as soon as showPayment returns.
        SGameUniteSDK.showPayment(activity,realPayMoney,10,productName,userInfo.uid,roleId,serverId,roleLevel,vipLevel,orderId,orderId);
        cb.onFinished(0,null);
    }

    @Override
    public void uploadUserData(Activity context, JSONObject gameRoleInfo)
    {
        super.uploadUserData(context, gameRoleInfo);

        // only actions 1 and 3 are reported to the SDK
        switch (gameRoleInfo.optInt("action")){
            case 1:
            case 3:
                // optInt turns a missing or non-numeric level into 0, so the cached string becomes
                // "0" in that case.
                roleLevel = ""+gameRoleInfo.optInt("roleLevel");
                vipLevel = ""+gameRoleInfo.optInt("vipLevel");
                // Missing string fields are sent as empty strings via optString, and a missing
                // role_create_time is sent as "0".
                SGameUniteSDK.setRoleData(context,
                        gameRoleInfo.optString("roleID"),
                        gameRoleInfo.optString("roleName"),
                        ""+ gameRoleInfo.optInt("roleLevel"),
                        gameRoleInfo.optString("serverID"),
                        gameRoleInfo.optString("serverName"),
                        ""+gameRoleInfo.optLong("role_create_time"));
                break;
        }
    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb)
    {
        Log.d("Shengshi exit");



        // Both outcomes answer cb with code 25 and differ only in msg and content (32 when
        // exiting, 33 when continuing); if building the JSON throws, the error is only printed and
        // cb is not called.
        SGameUniteSDK.onExit(activity, new SDKInterface.SDKExitCallback() {
            @Override
            public void onExit(boolean isExit) {
                try {
                    JSONObject cbJSon = new JSONObject();
                    if (isExit) {
                        cbJSon.put("msg","退出游戏");
                        cbJSon.put("content",32);
                        cbJSon.put("extra","");
                        //退出游戏
                        cb.onFinished(25, cbJSon);
                    } else {
                        cbJSon.put("msg","继续游戏");
                        cbJSon.put("content",33);
                        cbJSon.put("extra","");
                        //继续保留关闭窗口，不退出，继续游戏
                        cb.onFinished(25, cbJSon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb)
    {
        Log.d("Shengshi onResume");

        super.onResume(activity, cb);
        // The base class handles resume first, then the SDK is told.
        SGameUniteSDK.onResume(activity);
    }

    @Override
    public void onPause(Activity activity)
    {
        Log.d("Shengshi onPause");

        super.onPause(activity);
        SGameUniteSDK.onPause(activity);
    }

    @Override
    public void onCreate(Activity activity)
    {
        super.onCreate(activity);
        SGameUniteSDK.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity)
    {
        super.onStart(activity);
        SGameUniteSDK.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity)
    {
        super.onRestart(activity);
        SGameUniteSDK.onRestart(activity);
    }

    @Override
    public void onStop(Activity activity)
    {
        super.onStop(activity);
        SGameUniteSDK.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity)
    {
        super.onDestroy(activity);
        SGameUniteSDK.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent)
    {
        super.onNewIntent(activity, intent);
        SGameUniteSDK.onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(activity, requestCode, resultCode, data);
        SGameUniteSDK.onActivityResult(activity, requestCode, resultCode, data);
    }
}
