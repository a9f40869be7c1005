/*
 * Resolves SDK string resource ids by name into static fields when init runs.
 */
package com.obvadex.union.utils;

import android.app.Application;

/**
 * 按名称查找 SDK 的字符串资源。
 */
public final class AppSetup {

    public static final class StringRes {
        public static int payError;
        public static int payInvalidOrder;
        public static int payLoading;
    }

    public static void init(Application application) {
        // getIdentifier returns 0 for a missing name, and these fields are also 0 before init, so
        // init must run before any id is used.
        StringRes.payError = stringId(application, "eg_pay_error");
        StringRes.payInvalidOrder = stringId(application, "eg_pay_invalid_order");
        StringRes.payLoading = stringId(application, "eg_pay_loading");
    }

    private static int stringId(Application application, String name) {
        return application.getResources().getIdentifier(name, "string", application.getPackageName());
    }
}
