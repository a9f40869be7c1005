/*
 * Persists login state and user type in a private preferences file, and also caches the user type
 * in memory. load must run first, after GlobalState has a context, because it opens the
 * preferences that both setters write to. Writes use apply, so they reach disk in the background;
 * the user type defaults to 0.
 */
package com.obvadex.union.save;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvadex.union.inner.GlobalState;

/**
 * 本地存档：登录状态和用户类型。
 */
public final class LocalSaveStore {

    private static final LocalSaveStore instance = new LocalSaveStore();

    private SharedPreferences prefs;
    private int userType;

    public static LocalSaveStore getInstance() {
        return instance;
    }

    public void load() {
        prefs = GlobalState.getContext().getSharedPreferences("eg_local_save", Context.MODE_PRIVATE);
        userType = prefs.getInt("user_type", 0);
    }

    public void setLoginState(boolean loginState) {
        prefs.edit().putBoolean("login_state", loginState).apply();
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
        prefs.edit().putInt("user_type", userType).apply();
    }
}
