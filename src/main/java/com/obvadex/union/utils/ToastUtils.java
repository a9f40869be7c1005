/*
 * Shows a short toast using GlobalState's application context, posted through CallbackDispatcher.
 */
package com.obvadex.union.utils;

import android.widget.Toast;

import com.obvadex.union.inner.CallbackDispatcher;
import com.obvadex.union.inner.GlobalState;

public final class ToastUtils {

    /** 可在任意线程调用，提示总在主线程显示。 */
    public static void show(final String msg) {
        CallbackDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // GlobalState's context must already be set by the time this runs.
                Toast.makeText(GlobalState.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
