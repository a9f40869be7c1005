/*
 * Process-wide static state for the SDK: the application context, the loaded plugin, the manifest
 * meta-data bundle, the current activity, and the game's login and pay listeners. Setters run
 * during startup and lifecycle events, and the getters return whatever was last set. sdkConfig
 * starts as an empty Bundle, so the string config getters return null until setSdkConfig supplies
 * the meta-data.
 */
package com.obvadex.union.inner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obvadex.union.api.OnLoginListener;
import com.obvadex.union.api.OnPayListener;
import com.obvadex.union.link.AbsSdkPlugin;

/**
 * SDK 全局状态
 */
public final class GlobalState {

    /** 本 SDK 的版本 */
    private static final int USDK_VERSION = 111;

    private static boolean initialized;
    private static Context context;
    private static AbsSdkPlugin plugin;
    private static Bundle sdkConfig = new Bundle();
    private static Activity activity;
    private static OnLoginListener loginListener;
    private static OnPayListener payListener;

    /**
     * Reports success only when init is marked done and a plugin exists, so a failed plugin
     * creation leaves this false.
     */
    public static boolean isInitSuccess() {
        return initialized && plugin != null;
    }

    public static void setInitialized(boolean initialized) {
        GlobalState.initialized = initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalState.context = context;
    }

    public static AbsSdkPlugin getPlugin() {
        return plugin;
    }

    public static void setPlugin(AbsSdkPlugin plugin) {
        GlobalState.plugin = plugin;
    }

    public static void setSdkConfig(Bundle sdkConfig) {
        GlobalState.sdkConfig = sdkConfig;
    }

    public static String getChannelCode() {
        return sdkConfig.getString("EG_CHANNEL_CODE");
    }

    /**
     * String.valueOf accepts either a number or text. For example, meta-data 1001 stored as an
     * Integer becomes "1001" and parses to 1001L.
     */
    public static long getGameId() {
        // aapt stores a numeric meta-data value as a number.
        return Long.parseLong(String.valueOf(sdkConfig.get("EG_GAME_ID")));
    }

    public static String getServerUrl() {
        return sdkConfig.getString("EG_SERVER_URL");
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        GlobalState.activity = activity;
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(OnLoginListener loginListener) {
        GlobalState.loginListener = loginListener;
    }

    public static OnPayListener getPayListener() {
        return payListener;
    }

    public static void setPayListener(OnPayListener payListener) {
        GlobalState.payListener = payListener;
    }

    public static int getUsdkVersion() {
        return USDK_VERSION;
    }

    /** 游戏接入的 SDK 版本（EG_USDK_VERSION） */
    public static int getCpUsdkVersion(Context context) {
        // Reads the manifest again through SdkFactory instead of using sdkConfig, so it works
        // before init; a missing key gives 0.
        return SdkFactory.createSdkConfig(context).getInt("EG_USDK_VERSION");
    }

    public static int getLocalVersion(Context context) {
        return getCpUsdkVersion(context);
    }
}
