/*
 * Runs one payment at a time. startPay stores the activity and order, then either sends the order
 * id straight to channel pay or has a background HandlerThread fetch pay data from the server. The
 * worker PayHandler and the main-thread uiHandler talk through message codes: 16 shows the
 * progress dialog, 19 hides it, 17 starts channel pay with the result, and 18 shows an error. The
 * requesting flag blocks a second server request until a 17 or 18 clears it; both of those also
 * drop the activity. payInfo stays set until the next startPay.
 */
package com.obvadex.union.inner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.base.BaseResponse;
import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.save.LocalSaveStore;
import com.obvadex.union.task.PayRequestBuilder;
import com.obvadex.union.utils.AppSetup;
import com.obvadex.union.utils.DeviceUtils;
import com.obvadex.union.utils.Logger;
import com.obvadex.union.utils.ToastUtils;

/**
 * 支付事务处理类
 */
public class PayHelper {

    /**
     * 当前的支付事务
     */
    private PayInfo payInfo;
    /**
     * 当前的activity（支付窗口）
     */
    private Activity activity;
    /**
     * 当前的等待进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 用来传递支付事务消息到子后台线程
     */
    private HandlerThread workThread;

    /**
     * 子后台线程的具体实现
     */
    private PayHandler workHandler;

    /**
     * 支付事务当前是否正在从服务器端获取支付信息
     */
    private boolean requesting;

    /**
     * Bound to the main Looper so that dialogs, toasts and channel pay start on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Shows the dialog only if it exists and is hidden. startPay creates it before any
                // request starts.
                case 16:
                    //显示进度框
                    if(progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case 17:
                    //准备渠道支付
                    boolean isPayError = true;
                    // If the activity, payInfo or result is missing, isPayError stays true and the
                    // generic error is shown with "(internal error)".
                    if (activity != null && payInfo != null && msg.obj != null){

                        // A PayResponse comes from the server path. A String comes from the
                        // direct-pay path and is used unchanged as the pay data.
                        if (msg.obj instanceof AbsSdkPlugin.PayResponse){
                            AbsSdkPlugin.PayResponse response = (AbsSdkPlugin.PayResponse) msg.obj;

                            payInfo.setServerPayData(response.getPayData());
                            payInfo.setServerOrderId(response.getOrderId());
                            payInfo.setServerExt(response.getExt());
                            payInfo.setFlagMsg(response.getFlagMsg());
                            Logger.log("--serverPayData=" + payInfo.getServerPayData());
                            DeviceUtils.startChannelPay(activity, payInfo);
                            isPayError = false;
                        } else if (msg.obj instanceof String){
                            String egOrderId = (String) msg.obj;
                            payInfo.setServerPayData(egOrderId);
                            Logger.log("--eg_serverPayData=" + payInfo.getServerPayData());
                            DeviceUtils.startChannelPay(activity, payInfo);
                            isPayError = false;
                        }
                    }
                    if(isPayError){
                        ToastUtils.show(GlobalState.getContext().getString(AppSetup.StringRes.payError) + "(internal error)");
                    }
                    // Clearing the activity and the flag lets the next startPay send a new
                    // request.
                    activity = null;
                    requesting = false;
                    break;
                case 18:
                    //提示支付失败
                    String lastError = GlobalState.getContext().getString(AppSetup.StringRes.payError);
                    // A non-empty server message replaces the generic error. A null obj, sent when
                    // the request returned null, fails instanceof and keeps the generic text.
                    if (msg.obj instanceof AbsSdkPlugin.PayResponse){
                        AbsSdkPlugin.PayResponse response = (AbsSdkPlugin.PayResponse) msg.obj;
                        if (!TextUtils.isEmpty(response.getRespMsg())) {
                            lastError = response.getRespMsg();
                        }
                    }
                    ToastUtils.show(lastError);
                    activity = null;
                    requesting = false;
                    break;
                case 19:
                    //隐藏进度框
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        // Dropping the dialog makes the next startPay build a fresh one for its
                        // own activity.
                        progressDialog = null;
                    }
                    break;
            }
        }
    };

    private static PayHelper instance;

    /**
     * 获取单例
     * @return
     */
    public static synchronized PayHelper getInstance(){
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    private PayHelper() {
        // The worker thread starts once and is never quit. Every server request runs on it, one
        // after another.
        workThread = new HandlerThread("PayHelper:" + getClass().getSimpleName());
        workThread.start();
        workHandler = new PayHandler(workThread.getLooper());
    }

    /**
     * 发起支付，接收从游戏方SDK充值按钮点击时传来的支付事务，并开始支付流程
     * @param activity 宿主窗口
     * @param payInfo 支付事务
     */
    public synchronized void startPay(Activity activity, PayInfo payInfo) {
        if (activity == null){
            ToastUtils.show("activity is null.");
            return;
        }
        if (payInfo == null){
            ToastUtils.show("payInfo is null.");
            return;
        }
        if (TextUtils.isEmpty(payInfo.getOrderId())){
            ToastUtils.show(activity.getString(AppSetup.StringRes.payInvalidOrder));
            return;
        }
        Logger.log("--payInfo=" + payInfo.toString());
        this.activity = activity;
        this.payInfo = payInfo;
        // Stored in GlobalState so that CallbackDispatcher can show the float view on this
        // activity after login.
        GlobalState.setActivity(activity);

        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(this.activity.getString(AppSetup.StringRes.payLoading));

        int localVersion = GlobalState.getLocalVersion(GlobalState.getContext());
        // Below local version 111 the price is multiplied by 100, so 6 becomes 600. This changes
        // the caller's PayInfo object itself, because payInfo is the same reference.
        if(localVersion < 111){

            this.payInfo.setPrice(payInfo.getPrice() * 100);
        }

        /**
         * 当前通道支持独立拉起时，直接向游戏方SDK转发
         */
        if(DeviceUtils.supportsDirectPay(GlobalState.getPlugin())) {

            // Direct pay sends the order id as a String, skipping the server request, the progress
            // dialog and the requesting flag.
            uiHandler.obtainMessage(17, this.payInfo.getOrderId()).sendToTarget();

        }else{

            /**
             * 当服务器端正在接收eg渠道订单信息申请时，直接提示用户。
             */
            if (requesting) {
                ToastUtils.show(activity.getString(AppSetup.StringRes.payLoading));
                return;
            }

            requesting = true;
            // PayHandler picks up code 32 on the worker thread.
            workHandler.sendEmptyMessage(32);
        }


    }

    /**
     * 当前支付事务的订单号，没有支付事务时返回空串
     */
    public synchronized String getOrderId() {
        // CallbackDispatcher.notifyPaySuccess reads this when it reports the order id.
        if (payInfo != null) {
            return payInfo.getOrderId();
        }
        return "";
    }


    /**
     * 向服务器端申请支付数据，用于调起app支付。
     *
     * @return
     */
    private AbsSdkPlugin.PayResponse requestServerPayData() {
        AbsSdkPlugin.PayResponse resp = null;
        String payInfoJson = "";

        /**
         * 具体渠道SDK接口，向服务器发出支付请求
         */
        AbsSdkPlugin plugin = GlobalState.getPlugin();
        // The channel plugin is tried first, and its response is returned only on success.
        // Otherwise the generic request below runs, carrying the plugin's pay JSON, which is ""
        // when there is no plugin.
        if (plugin != null) {
            payInfoJson = plugin.getPayInfoJson();
            resp = plugin.requestPayData(payInfo);

            if (resp != null && resp.isSuccess()) {
                return resp;
            }
        }

        /**
         * 渠道请求未成功时，向服务器申请订单信息。
         */
        String channelCode = GlobalState.getChannelCode();
        long gameId = GlobalState.getGameId();
        int price = payInfo.getPrice();
        String priceUnitDesc = payInfo.getPriceUnitDesc();
        String orderId = payInfo.getOrderId();
        String serverId = payInfo.getServerId();
        String roleId = payInfo.getRoleId();
        String roleName = payInfo.getRoleName();
        String ext1 = payInfo.getExt1();
        String ext2 = payInfo.getExt2();
        String serverName = payInfo.getServerName();
        Context context = GlobalState.getContext();

        int userType = LocalSaveStore.getInstance().getUserType();
        // Device facts are sent as 1 for true and 0 for false.
        int alipayInstalled = DeviceUtils.isAppInstalled(context,"com.eg.android.AlipayGphone")?1:0;
        int wechatInstalled = DeviceUtils.isAppInstalled(context,"com.tencent.mm")?1:0;
        int emulator = DeviceUtils.isEmulator()?1:0;

        // Runs on the worker thread, so a slow request does not block the UI.
        return new PayRequestBuilder().request(channelCode, gameId, price, priceUnitDesc, orderId, serverId, roleId, roleName, serverName, ext1, ext2, payInfoJson,userType,alipayInstalled,wechatInstalled,emulator);
    }


    /**
     * 支付事务的后台子线程实现。
     * 实现据服务器端获取支付信息，并将其转递回到UI主线程。
     */
    private class PayHandler extends Handler {

        PayHandler(Looper looper){
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 32 is handled; any other code is ignored.
            if (msg.what == 32) {
                if (payInfo == null){
                    return;
                }
                //执行{@link #requestServerPayData()}方法申请服务器端订单信息
                uiHandler.sendEmptyMessage(16);
                BaseResponse resp = requestServerPayData();
                //申请结束
                uiHandler.sendEmptyMessage(19);
                // A null or unsuccessful response goes to 18; only a success reaches channel pay.
                if (resp == null || !resp.isSuccess()) {
                    uiHandler.obtainMessage(18, resp).sendToTarget();
                } else {
                    uiHandler.obtainMessage(17, resp).sendToTarget();
                }
            }
        }
    }

}
