/*
 * Device and UI helpers for the SDK: a background push-message check, the float view that shows
 * the logged-in user, channel pay delegation, and package and emulator checks. The push request
 * reads the channel and game id from GlobalState and shows any non-empty reply message through
 * ToastUtils. The float view reads the current user from GlobalState's plugin.
 */
package com.obvadex.union.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.base.BaseResponse;
import com.obvadex.union.inner.GlobalState;
import com.obvadex.union.link.AbsSdkPlugin;

import java.util.HashMap;
import java.util.Map;

public final class DeviceUtils {

    private static final String FLOAT_VIEW_TAG = "eg_float_view";

    /** 后台线程向服务器请求推送消息，非空时提示。 */
    public static void requestPushMessage() {
        // Runs on a new thread because Android refuses network I/O on the main thread; ToastUtils
        // then moves the message back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("channel", GlobalState.getChannelCode());
                params.put("game_id", GlobalState.getGameId());
                String body = HttpUtils.post("push", params);
                if (body == null) {
                    return;
                }
                // A failed or unparsable reply has an empty data object, so msg is empty and
                // nothing is shown.
                String msg = new BaseResponse(body).getData().optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        }).start();
    }

    public static void onApplicationReady(Application application) {
        Logger.log("--device: model=" + Build.MODEL + ", emulator=" + isEmulator());
    }

    /** 联运悬浮窗：显示当前登录用户名，每个 activity 只添加一次。 */
    public static void showFloatView(Activity activity) {
        // Looking the view up by tag lets repeat calls reuse it and only refresh its text.
        TextView view = (TextView) activity.getWindow().getDecorView().findViewWithTag(FLOAT_VIEW_TAG);
        if (view == null) {
            view = new TextView(activity);
            view.setTag(FLOAT_VIEW_TAG);
            view.setBackgroundColor(Color.DKGRAY);
            view.setTextColor(Color.WHITE);
            view.setPadding(16, 8, 16, 8);
            activity.addContentView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Needs a plugin with a logged-in user, because getCurrentUser is null before login.
        view.setText(GlobalState.getPlugin().getCurrentUser().getUserName());
    }

    public static boolean supportsDirectPay(AbsSdkPlugin plugin) {
        return plugin != null && plugin.supportsDirectPay();
    }

    public static void startChannelPay(Activity activity, PayInfo payInfo) {
        GlobalState.getPlugin().pay(activity, payInfo);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic package info, and a not-found package counts as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmulator() {
        // Matches known emulator fingerprint and model strings; a device that matches none counts
        // as real.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }
}
