/*
 * Delivers login and pay outcomes to the listeners the game registered in GlobalState, always by
 * posting to a Handler on the main Looper. Each notify method reads the listener on the calling
 * thread, logs and returns when none is set, and otherwise posts the call. Exceptions thrown by a
 * listener are caught and logged. Success callbacks clear their listener once it returns normally,
 * so one registration receives one success. Failure and cancel leave the listener set, so a later
 * attempt still reaches it.
 */
package com.obvadex.union.inner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvadex.union.api.OnLoginListener;
import com.obvadex.union.api.OnPayListener;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.save.LocalSaveStore;
import com.obvadex.union.utils.DeviceUtils;
import com.obvadex.union.utils.Logger;

/**
 * 回调转发器
 */
public final class CallbackDispatcher {

    /**
     * Created in the static initialiser, so posts from any thread run on the main thread.
     */
    private static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 用户登录成功，通知游戏SDK接入方
     */
    public synchronized static void notifyLoginSuccess(UserInfo userInfo) {
        Logger.log("--notifyLoginSuccess.");
        // userInfo must not be null: this check guards only the log, and the Bundle below is
        // always built from it.
        if (userInfo != null) {
            Logger.log("egsdk", userInfo.toString());
        }
        //通知sdk接入方登录成功
        final OnLoginListener listener = GlobalState.getLoginListener();
        if (listener == null) {
            Logger.log("--notifyLoginSuccess error: listener is null.");
            return;
        }
        final Bundle info = new Bundle();
        //key-val
        info.putString("key_sid", userInfo.getSid());
        info.putString("key_user_id", userInfo.getUserId());
        info.putString("key_token", userInfo.getToken());
        info.putString("key_user_name", userInfo.getUserName());
        info.putString("key_user_nickname", userInfo.getNickName());
        info.putString("key_unix_time", userInfo.getUnixTime());
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The login state is saved before the listener runs, so it is kept even if the
                    // listener throws.
                    LocalSaveStore.getInstance().setLoginState(true);
                    listener.onLoginSuccess(info);
                    GlobalState.setLoginListener(null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.log("--notifyLoginSuccess error: " + ex.getMessage());
                }
                // The float view is shown even when the listener threw, provided GlobalState holds
                // an activity.
                final Activity activity = GlobalState.getActivity();
                if(activity == null) return;
                DeviceUtils.showFloatView(activity);
            }
        });
    }

    /**
     * 用户登录失败
     */
    public synchronized static void notifyLoginFailed(final String msg) {
        Logger.log("--notifyLoginFailed. msg="+msg);
        final OnLoginListener listener = GlobalState.getLoginListener();
        if (listener == null) {
            Logger.log("--notifyLoginFailed error: listener is null.");
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onLoginFailed(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.log("--notifyLoginFailed error: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * 用户支付成功
     */
    public synchronized static void notifyPaySuccess() {
        Logger.log("--notifyPaySuccess.");
        //通知sdk接入方支付成功
        final OnPayListener listener = GlobalState.getPayListener();
        if (listener == null) {
            Logger.log("--notifyPaySuccess error: listener is null.");
            return;
        }
        //data
        final Bundle data = new Bundle();
        // The order id is read when the Bundle is built, not when the callback runs. It is "" when
        // PayHelper has no transaction.
        data.putString("key_order_id", PayHelper.getInstance().getOrderId());
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onPaySuccess(data);
                    GlobalState.setPayListener(null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户支付失败（已取消或其他错误）
     */
    public synchronized static void notifyPayFailed(final String msg) {
        Logger.log("--notifyPayFailed. msg="+msg);
        //通知sdk接入方支付失败
        final OnPayListener listener = GlobalState.getPayListener();
        if (listener == null) {
            Logger.log("--notifyPayFailed error: listener is null.");
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is not cleared, so a retry's success still reaches it.
                    listener.onPayFailed(msg);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public synchronized static void notifyPayCancel(){
        Logger.log("--notifyPayCancel.");
        //通知sdk接入方支付被用户取消
        final OnPayListener listener = GlobalState.getPayListener();
        if (listener == null) {
            Logger.log("--notifyPayCancel error: listener is null.");
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onPayCancel();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }



    public static void runOnMainThread(Runnable runnable) {
        // post returns at once. The runnable runs later, even when the caller is already on the
        // main thread.
        mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay){
        // delay is in milliseconds, as Handler.postDelayed expects.
        mainHandler.postDelayed(runnable, delay);
    }

}
