package com.obvadex.union.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.obvadex.union.inner.ApplicationProxy;

/**
 * The Application that Android creates; everything is handed on to ApplicationProxy.
 */
public class EgApplication extends Application {

    private ApplicationProxy proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The proxy reads resources and meta-data, so it is made once the base context is attached.
        proxy = new ApplicationProxy(this);
        proxy.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(newConfig);
    }
}
