/*
 * Connects the channel SDK reached through MaiySDKManager to the AbsSdkPlugin contract. Lifecycle
 * calls initialise that SDK, login opens its login screen, and pay and the role reports pass
 * cached role data to it. onCreate sets isOnCreated before doSDKInit, so init there does not open
 * login; a login call made before any init runs init and then goes straight on to login. A
 * successful SDK login is verified by tokenCheck on a new thread, which ends in notifyLoginSuccess
 * or notifyLoginFailed. serverId, roleId, roleName, serverName and roleLevel are written by
 * onEnterGame and onRoleInfoChange and read by pay and the role reports.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.maiyou.maiysdk.Manager.MaiySDKManager;
import com.maiyou.maiysdk.interfaces.LoginErrorMsg;
import com.maiyou.maiysdk.interfaces.LogincallBack;
import com.maiyou.maiysdk.interfaces.OnLoginListener;
import com.maiyou.maiysdk.interfaces.OnPaymentListener;
import com.maiyou.maiysdk.interfaces.OnReportedDataListener;
import com.maiyou.maiysdk.interfaces.PaymentCallbackInfo;
import com.maiyou.maiysdk.interfaces.PaymentErrorMsg;
import com.maiyou.maiysdk.interfaces.PersonalCenterCallBack;
import com.maiyou.maiysdk.interfaces.ReporteErrorMsg;
import com.maiyou.maiysdk.interfaces.ReportedDataCallback;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameMaiYouSDKPlugin extends AbsSdkPlugin {

    /**
     * Stays null until doSDKInit runs. pay, onEnterGame, onRoleInfoChange and onResume use it
     * without a check, so init must come first.
     */
    public MaiySDKManager sdkmanager;

    /**
     * Only doSDKInit sets this to true, and nothing sets it back. It guards the login path and the
     * recycle calls in onDestroy and exit.
     */
    private boolean isInited;
    /**
     * True once onCreate has run. doSDKInit reads it to decide whether to go on into login.
     */
    private boolean isOnCreated;

    //##################################################
    // 支付和角色上报中需要的变量
    //##################################################
    private int serverId = 1;
    private int roleLevel = 1;
    /**
     * Field initialisers run in order, so serverId is already 1 here. roleName, roleId and
     * serverName therefore each start as "1", and they are not recomputed when serverId changes
     * later.
     */
    private String roleName = serverId + "";
    private String roleId = serverId + "";
    private String serverName = serverId + "";


    public EGameMaiYouSDKPlugin(Context context) {
        super(context);
    }

    /**
     * Nothing happens at application creation. SDK init waits for the first Activity.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // Must be set before doSDKInit so that init from here does not also open login.
        this.isOnCreated = true;
        doSDKInit(activity);

    }

    @Override
    public void login(Activity activity) {
        // If init has not run, doSDKInit runs it. When onCreate has not set isOnCreated yet,
        // doSDKInit also chains into doSDKLogin.
        if (isInited){
            doSDKLogin(activity);
        } else {
            doSDKInit(activity);
        }
    }

    @Override
    public void pay(final Activity activity, PayInfo payParams) {
        // Holds the server's pay data, which PayHelper sets from the server response before
        // channel pay starts.
        String data = payParams.getServerPayData();
        if (TextUtils.isEmpty(data)) {
            notifyPayFailed("支付失败...");
            return;
        }
        // 解析服务器返回的支付数据
        try {
            JSONObject job = new JSONObject(data);
            // money is required: getString throws when it is missing, and the catch turns that
            // into a pay failure. The other fields default to "". For example, {"money":"6"} pays
            // with an empty name, description, attach and sign.
            String money = job.getString("money");
            String productname = job.optString("productname", "");
            String productdesc = job.optString("productdesc", "");
            String attach = job.optString("attach", "");
            String sign = job.optString("sign", "");
            // Pays as the role and server cached from the last role report, not those in
            // payParams. serverId is sent as decimal text, so 1 becomes "1".
            sdkmanager.showPay(activity, roleId, money, "" + serverId, productname, productdesc, attach, sign, new OnPaymentListener() {

                @Override
                public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                    notifyPaySuccess();
                }

                @Override
                public void paymentError(PaymentErrorMsg errorMsg) {
                    // The three failure messages differ only in their trailing dots, which tell
                    // empty data, an SDK error and a parse error apart.
                    notifyPayFailed("支付失败.");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed("支付失败..");
        }
    }

    @Override
    public void onEnterGame(RoleInfo gameInfo) {
        //角色信息上报
        try {
            // A missing or non-numeric value keeps the previous serverId. For example, "s3" throws
            // and leaves 1 in place.
            serverId = Integer.valueOf(gameInfo.getServerId());
        } catch (Exception ignore) {
        }

        try {
            roleLevel = Integer.valueOf(gameInfo.getRoleLevel());
        } catch (Exception ignore) {
        }

        // An empty roleId keeps the cached one. An empty roleName falls back to the cached name,
        // or to roleId if that is also empty. serverName falls back the same way, ending at
        // serverId as text.
        roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        roleName = TextUtils.isEmpty(gameInfo.getRoleName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : gameInfo.getRoleName();
        serverName = TextUtils.isEmpty(gameInfo.getServerName()) ?  (TextUtils.isEmpty(serverName) ? serverId + "": serverName) : gameInfo.getServerName();

        Log.i("egsdk", "roleid=" + roleId + ",serverid=" + serverId + ",rolename=" + roleName + ",servername=" + serverName);


        // Level and server id are sent as strings. The remaining arguments are fixed at "" and
        // 0.0, and both report outcomes are ignored.
        sdkmanager.setRoleDates(roleId, roleName, roleLevel + "", serverId + "", serverName, "", "", 0.0, "", new OnReportedDataListener() {
            @Override
            public void reporteSuccess(ReportedDataCallback callback) {
            }

            @Override
            public void reporteError(ReporteErrorMsg errorMsg) {
            }
        });
    }

    /**
     * Repeats onEnterGame's merge and report step for step, so a change to one should be made to
     * the other.
     */
    @Override
    public void onRoleInfoChange(RoleInfo gameInfo) {
        //角色信息上报
        try {
            serverId = Integer.valueOf(gameInfo.getServerId());
        } catch (Exception ignore) {
        }

        try {
            roleLevel = Integer.valueOf(gameInfo.getRoleLevel());
        } catch (Exception ignore) {
        }

        roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        roleName = TextUtils.isEmpty(gameInfo.getRoleName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : gameInfo.getRoleName();
        serverName = TextUtils.isEmpty(gameInfo.getServerName()) ?  (TextUtils.isEmpty(serverName) ? serverId + "": serverName) : gameInfo.getServerName();

        Log.i("egsdk", "roleid=" + roleId + ",serverid=" + serverId + ",rolename=" + roleName + ",servername=" + serverName);


        sdkmanager.setRoleDates(roleId, roleName, roleLevel + "", serverId + "", serverName, "", "", 0.0, "", new OnReportedDataListener() {
            @Override
            public void reporteSuccess(ReportedDataCallback callback) {
            }

            @Override
            public void reporteError(ReporteErrorMsg errorMsg) {
            }
        });
    }

    @Override
    public void onResume(Activity activity) {
        // The float ball is shown only to a logged-in user. tokenCheck shows it right after a
        // successful login.
        if (isLogin()){
            sdkmanager.showFloatball();
        }
        super.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Recycles only when init has run; before that sdkmanager is still null.
        if (isInited) {
            sdkmanager.recycle();
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        // On confirm, the order is: release the SDK, finish every activity, tell the listener,
        // then kill the process. onSdkExit therefore runs before the process ends.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("是否确定退出游戏？");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isInited) {
                    sdkmanager.recycle();
                }
                finishAllActivitys();
                if (listener != null) {
                    listener.onSdkExit();
                }
                killProcess();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // **************************************************************** Internal Methods.

    /**SDK初始化
     * Called by {@link #onCreate(Activity)} or {@link #login(Activity)}.
     */
    private void doSDKInit(Activity activity){
        // The static init runs before getInstance fetches the manager that every other method
        // uses.
        MaiySDKManager.init(activity);

        sdkmanager = MaiySDKManager.getInstance(activity);
        this.isInited = true;

        // Reached from login before onCreate, this continues into login. Reached from onCreate, it
        // stops after init.
        if (!isOnCreated){
            doSDKLogin(activity);
        }
    }


    /**
     * Called by {@link #login(Activity)} or {@link #doSDKInit(Activity)}.
     */
    private void doSDKLogin(final Activity activity) {
        // A login success only supplies the username, login time and signature. The user counts as
        // logged in only after tokenCheck has verified them.
        sdkmanager.showLogin(activity, new OnLoginListener() {

            @Override
            public void loginSuccess(LogincallBack logincallback) {
                Log.i("egsdk", "username = " + logincallback.altUsername + ", logintime = " + logincallback.logintime);
                // token 验证
                try {
                    // tokenCheck only starts a thread and returns, so this catch sees only errors
                    // raised while starting it. Failures inside the thread are reported there.
                    tokenCheck(activity, logincallback.altUsername, logincallback.logintime, logincallback.sign);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败：服务器异常...");
                }
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                notifyLoginFailed("登录失败...");
            }
        });
    }


    /**登录token验证
     * Called by {@link #doSDKLogin(Activity)}.
     */
    private void tokenCheck(Activity activity, final String userName, final long loginTime, final String sign) {
        // Verification runs on a separate thread, and every outcome is reported from that thread
        // through notifyLoginSuccess or notifyLoginFailed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 用户登录验证，需要网络权限。
                    String userid = createUniqueKey(userName);
                    // Hashtable rejects null values, so a null username or sign throws here. The
                    // outer catch reports that as a login failure.
                    Hashtable<String, Object> param = new Hashtable<String, Object>();
                    param.put("username", userName);
                    param.put("logintime", loginTime + "");
                    param.put("loginsign", sign);

                    TokenVerifyResponse checkResp = tokenVerify(activity, userid, param);

                    // A null response and an unsuccessful one both fail the login. Only an
                    // unsuccessful response also shows its message to the user.
                    if (checkResp != null) {
                        if (checkResp.isSuccess()) {/*验证成功*/

                            UserInfo userInfo = createUsdkUserInfo(checkResp);

                            // The current user is stored before the game is notified. The logout
                            // callback is registered afterwards.
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);

                            setMyLogoutListener();//tip 获取登出回调

                            // This is a worker thread, so the float ball is posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sdkmanager.showFloatball();
                                }
                            });
                        } else {/*验证失败*/
                            showMsg(checkResp.getRespMsg());
                            notifyLoginFailed(checkResp.getRespMsg());
                        }

                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        }
        ).start();


    }


    /**
     * Registers a callback through sdkmanager.logout. When the SDK fires it, the game's logout
     * listener gets an empty Bundle; if no listener is set, the app is restarted instead.
     */
    private void setMyLogoutListener() {

        sdkmanager.logout(new PersonalCenterCallBack() {  // 根据 sdk的 页面逻辑 添加登出回调

            @Override
            public void getCallBack() {
                if (getOnLogoutListener() != null) {
                    getOnLogoutListener().onLogout(new Bundle());
                    return;
                }
                restartApp(mContext);
            }

        });
    }


}
