/*
 * Reads the app's manifest meta-data and builds SDK objects from the class names it holds.
 * createSdkConfig fetches the bundle on every call. The two creators look up a class name in that
 * bundle and instantiate it by reflection; on any failure they log it and return null.
 */
package com.obvadex.union.inner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.link.ISdkApplication;
import com.obvadex.union.utils.Logger;

/**
 * 按 AndroidManifest 的 meta-data 创建插件和接入方 Application。
 */
final class SdkFactory {

    /**
     * The class needs a public no-argument constructor; an empty name means there are no host
     * Application callbacks.
     */
    static ISdkApplication createSdkApplication(Context context) {
        String name = createSdkConfig(context).getString("EG_SDK_APPLICATION");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return (ISdkApplication) Class.forName(name).newInstance();
        } catch (Exception e) {
            Logger.log("--createSdkApplication error: " + e);
            return null;
        }
    }

    static AbsSdkPlugin createPlugin(Context context) {
        String name = createSdkConfig(context).getString("EG_PLUGIN");
        try {
            // The plugin class needs a public constructor that takes a Context. A missing name
            // makes forName throw, which is caught and gives null.
            return (AbsSdkPlugin) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Logger.log("--createPlugin error: " + e);
            return null;
        }
    }

    static Bundle createSdkConfig(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
