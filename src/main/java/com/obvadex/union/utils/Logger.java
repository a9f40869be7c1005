/*
 * Debug logging through android Log, with a fixed tag unless a tag is passed in.
 */
package com.obvadex.union.utils;

import android.util.Log;

public final class Logger {

    private static final String TAG = "egsdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
