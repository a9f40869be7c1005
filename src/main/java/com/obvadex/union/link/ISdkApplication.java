/*
 * Host Application hooks forwarded by the proxy and created by SdkFactory from EG_SDK_APPLICATION.
 */
package com.obvadex.union.link;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 接入方的 Application 回调，由 EG_SDK_APPLICATION 指定。
 */
public interface ISdkApplication {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
