/*
 * Stand-in for the MaiYou channel SDK, which no registry serves: a plain login dialog, logged role
 * reports, a float ball button that logs out, and pay that answers unpaid unless a test sets paid.
 */
package com.maiyou.maiysdk.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.maiyou.maiysdk.interfaces.LoginErrorMsg;
import com.maiyou.maiysdk.interfaces.LogincallBack;
import com.maiyou.maiysdk.interfaces.OnLoginListener;
import com.maiyou.maiysdk.interfaces.OnPaymentListener;
import com.maiyou.maiysdk.interfaces.OnReportedDataListener;
import com.maiyou.maiysdk.interfaces.PaymentCallbackInfo;
import com.maiyou.maiysdk.interfaces.PaymentErrorMsg;
import com.maiyou.maiysdk.interfaces.PersonalCenterCallBack;
import com.maiyou.maiysdk.interfaces.ReportedDataCallback;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MaiySDKManager {

    private static final String TAG = "maiysdk";

    /** Only a test sets this; pay then answers paid. */
    public static boolean paid;

    private static MaiySDKManager instance;

    private Activity activity;
    private Button floatball;
    private PersonalCenterCallBack logoutCallBack;

    public static void init(Context context) {
        instance = null;
        getInstance(context);
    }

    public static MaiySDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new MaiySDKManager();
        }
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        return instance;
    }

    public void showLogin(Activity activity, final OnLoginListener listener) {
        this.activity = activity;
        final EditText account = new EditText(activity);
        account.setHint("账号");
        new AlertDialog.Builder(activity).setTitle("登录").setView(account)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogincallBack callBack = new LogincallBack();
                        callBack.altUsername = account.getText().toString();
                        callBack.logintime = System.currentTimeMillis() / 1000;
                        callBack.sign = md5(callBack.altUsername + callBack.logintime);
                        listener.loginSuccess(callBack);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.loginError(new LoginErrorMsg());
                    }
                })
                .show();
    }

    public void showPay(Activity activity, String roleId, String money, String serverId, String productname,
                        String productdesc, String attach, String sign, OnPaymentListener listener) {
        this.activity = activity;
        Log.d(TAG, "showPay roleId=" + roleId + " money=" + money + " serverId=" + serverId + " productname="
                + productname + " productdesc=" + productdesc + " attach=" + attach + " sign=" + sign);
        if (paid) {
            listener.paymentSuccess(new PaymentCallbackInfo());
        } else {
            listener.paymentError(new PaymentErrorMsg());
        }
    }

    public void setRoleDates(String roleId, String roleName, String roleLevel, String serverId, String serverName,
                             String ext1, String ext2, double amount, String ext3, OnReportedDataListener listener) {
        Log.d(TAG, "setRoleDates roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " serverName=" + serverName);
        listener.reporteSuccess(new ReportedDataCallback());
    }

    public void showFloatball() {
        if (floatball != null || activity == null) {
            return;
        }
        floatball = new Button(activity);
        floatball.setText("注销");
        floatball.setTag("maiy_floatball");
        floatball.setBackgroundColor(Color.rgb(46, 125, 50));
        floatball.setTextColor(Color.WHITE);
        floatball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutCallBack != null) {
                    logoutCallBack.getCallBack();
                }
            }
        });
        activity.addContentView(floatball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void recycle() {
        if (floatball != null && floatball.getParent() != null) {
            ((ViewGroup) floatball.getParent()).removeView(floatball);
        }
        floatball = null;
        Log.d(TAG, "recycle");
    }

    public void logout(PersonalCenterCallBack callBack) {
        this.logoutCallBack = callBack;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
