/*
 * Forwards an Application's lifecycle into the SDK layer. The constructor prepares AppSetup and
 * creates the channel's ISdkApplication, and attachBaseContext and onConfigurationChanged pass
 * straight through to it. onCreate runs the full initialisation: GlobalState is filled with the
 * context, plugin and config before the channel hooks run, then local saves are loaded and push
 * messages are requested.
 */
package com.obvadex.union.inner;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.link.ISdkApplication;
import com.obvadex.union.save.LocalSaveStore;
import com.obvadex.union.utils.AppSetup;
import com.obvadex.union.utils.CheckUtils;
import com.obvadex.union.utils.DeviceUtils;
import com.obvadex.union.utils.Logger;

/**
 * 供代理 Application 的回调
 *
 */
public class ApplicationProxy {
    /**
     * Can be replaced through setApplication, which redoes AppSetup but does not recreate
     * sdkApplication.
     */
    private Application application;

    /** 接入方具体sdk的实现。*/
    private ISdkApplication sdkApplication;

    public ApplicationProxy(Application application) {
        this.application = application;
        AppSetup.init(this.application);
        // May be null. Every forwarding method checks it before use.
        sdkApplication = SdkFactory.createSdkApplication(this.application);
    }

    private static void requestPushMessage(){
        // Skipped when there is no network; nothing here retries later.
        if(CheckUtils.isNetworkAvailable(GlobalState.getContext())) {
            Logger.log("--requestPushMessage");
            DeviceUtils.requestPushMessage();
        }
    }

    void initEgApplication(){
        Log.d("egsdk", "EgApplication.initEgApplication.");

        //1、通用初始化
        ApplicationHelper.getInstance().init(application);

        //2、通道SDK初始化
        if(application == null) {
            throw new IllegalArgumentException("app is null.");
        }

        Log.d("egsdk", "--currentUsdkVer=" + GlobalState.getUsdkVersion()
                + ", cpUsdkVer=" + GlobalState.getCpUsdkVersion(application)
        );

        AbsSdkPlugin plugin = SdkFactory.createPlugin(application);

        // GlobalState is filled before onProxyCreate and onApplicationCreate run, so channel code
        // can read the context, plugin and config from it.
        GlobalState.setInitialized(true);
        GlobalState.setContext(application);
        GlobalState.setPlugin(plugin);
        GlobalState.setSdkConfig(SdkFactory.createSdkConfig(application));

        if (this.sdkApplication != null){
            sdkApplication.onProxyCreate();
        }

        if (plugin != null) {
            plugin.onApplicationCreate(application);
        }

        // The success check is only logged. Initialisation continues either way.
        Logger.log(GlobalState.isInitSuccess()
                ? "EgSDK.initEgApplication->sdk初始化成功."
                : "EgSDK.initEgApplication->sdk初始化失败."
        );

        //init local save
        LocalSaveStore.getInstance().load();

        //3、push推送
        requestPushMessage();

        DeviceUtils.onApplicationReady(application);

    }

    public void setApplication(Application application) {
        this.application = application;
        AppSetup.init(this.application);
    }

    public void attachBaseContext(Context base) {
        Log.d("egsdk", "EgApplication.attachBaseContext");
        if (this.sdkApplication != null){
            // Passes the stored application, not base, to the channel hook.
            sdkApplication.onProxyAttachBaseContext(application);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("egsdk", "EgApplication.onConfigurationChanged");
        if (this.sdkApplication != null){
            sdkApplication.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onCreate() {

        Log.d("egsdk", "EgApplication.onCreate");

        initEgApplication();
    }

}
