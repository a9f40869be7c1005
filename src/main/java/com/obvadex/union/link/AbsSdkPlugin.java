/*
 * Base class that every channel plugin extends. Subclasses implement login, pay, game entry, role
 * change and exit, and may override the lifecycle hooks, which do nothing by default. The
 * protected helpers connect a plugin to the rest of the SDK. Results go out through
 * CallbackDispatcher, login tokens are checked with the union server through HttpUtils, and the
 * verified user is kept in currentUser, which isLogin tests. The activity list comes from
 * ApplicationHelper and process control from android.os.Process.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnLogoutListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.base.BaseResponse;
import com.obvadex.union.inner.ApplicationHelper;
import com.obvadex.union.inner.CallbackDispatcher;
import com.obvadex.union.inner.GlobalState;
import com.obvadex.union.save.LocalSaveStore;
import com.obvadex.union.utils.HttpUtils;
import com.obvadex.union.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道插件基类，由 SdkFactory 按 EG_PLUGIN 创建。
 */
public abstract class AbsSdkPlugin {

    protected Context mContext;

    /**
     * Null until a subclass calls setCurrentUser; isLogin and getCurrentUser both read it.
     */
    private UserInfo currentUser;

    private OnLogoutListener onLogoutListener;

    public AbsSdkPlugin(Context context) {
        this.mContext = context;
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onEnterGame(RoleInfo roleInfo);

    public abstract void onRoleInfoChange(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    protected void notifyLoginSuccess(UserInfo userInfo) {
        CallbackDispatcher.notifyLoginSuccess(userInfo);
    }

    protected void notifyLoginFailed(String msg) {
        CallbackDispatcher.notifyLoginFailed(msg);
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    protected void setCurrentUser(UserInfo userInfo) {
        this.currentUser = userInfo;
    }

    /**
     * Prefixes the channel code. For example, channel "c1" and user "alice" give "c1_alice", and a
     * null name gives "c1_null".
     */
    protected String createUniqueKey(String userName) {
        return GlobalState.getChannelCode() + "_" + userName;
    }

    /**
     * 向服务器验证登录，服务器不可达时返回 null。
     */
    protected TokenVerifyResponse tokenVerify(Activity activity, String userId, Map<String, Object> param) {
        // Copies the caller's map so the original is left untouched; the three puts below replace
        // any keys of the same name.
        Map<String, Object> params = new HashMap<String, Object>(param);
        params.put("channel", GlobalState.getChannelCode());
        params.put("game_id", GlobalState.getGameId());
        params.put("userid", userId);
        String body = HttpUtils.post("login", params);
        // A non-null result can still be a refusal, so callers check isSuccess and getRespMsg.
        return body == null ? null : new TokenVerifyResponse(body);
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        // Stores the user type before building the user, so LocalSaveStore.load must have run
        // first, or its preferences are not open.
        LocalSaveStore.getInstance().setUserType(resp.getUserType());
        return new UserInfo(resp.getSid(), resp.getUserId(), resp.getToken(), resp.getUserName(),
                resp.getNickName(), resp.getUnixTime());
    }

    public OnLogoutListener getOnLogoutListener() {
        return onLogoutListener;
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        this.onLogoutListener = onLogoutListener;
    }

    protected void restartApp(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity. In
        // that case no activity starts, but the process is still killed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // drops the old activity stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        killProcess();
    }

    protected void notifyPaySuccess() {
        CallbackDispatcher.notifyPaySuccess();
    }

    protected void notifyPayFailed(String msg) {
        CallbackDispatcher.notifyPayFailed(msg);
    }

    public String getPayInfoJson() {
        return "";
    }

    /**
     * 渠道自有订单服务器时重写；返回 null 则由联运服务器下单。
     */
    public PayResponse requestPayData(PayInfo payInfo) {
        return null;
    }

    public boolean supportsDirectPay() {
        return false;
    }

    protected void runOnUiThread(Runnable runnable) {
        // Posts through CallbackDispatcher so that plugin code running on a worker thread can
        // reach the UI.
        CallbackDispatcher.runOnMainThread(runnable);
    }

    protected void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    protected void finishAllActivitys() {
        // Loops over a copy because the destroy callback removes entries from the shared list.
        for (Activity activity : new ArrayList<Activity>(ApplicationHelper.getInstance().getActivities())) {
            activity.finish();
        }
    }

    protected void killProcess() {
        Process.killProcess(Process.myPid());
    }

    public static class TokenVerifyResponse extends BaseResponse {

        public TokenVerifyResponse(String json) {
            super(json);
        }

        public String getSid() {
            // optString gives an empty string for a missing key, so these getters never return
            // null; getUserType gives 0 when the key is absent.
            return data.optString("sid");
        }

        public String getUserId() {
            return data.optString("user_id");
        }

        public String getToken() {
            return data.optString("token");
        }

        public String getUserName() {
            return data.optString("user_name");
        }

        public String getNickName() {
            return data.optString("nick_name");
        }

        public String getUnixTime() {
            return data.optString("unix_time");
        }

        public int getUserType() {
            return data.optInt("user_type");
        }
    }

    public static class PayResponse extends BaseResponse {

        public PayResponse(String json) {
            super(json);
        }

        /**
         * Fields of an order reply; each is an empty string when its key is missing.
         */
        public String getPayData() {
            return data.optString("pay_data");
        }

        public String getOrderId() {
            return data.optString("order_id");
        }

        public String getExt() {
            return data.optString("ext");
        }

        public String getFlagMsg() {
            return data.optString("flag_msg");
        }
    }
}
