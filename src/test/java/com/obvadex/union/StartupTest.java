/*
 * Checks what application start does: GlobalState filled from manifest meta data and string
 * resources, the push message shown as a toast, no push request when offline, and the hooks passed
 * to an integrator class named in meta data. The first two rely on the start that Robolectric runs
 * before each test. The last two build a new ApplicationProxy over the Robolectric application.
 */
package com.obvadex.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.obvadex.union.inner.ApplicationProxy;
import com.obvadex.union.inner.GlobalState;
import com.obvadex.union.link.ISdkApplication;
import com.obvadex.union.utils.AppSetup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class StartupTest extends SdkTestBase {

    @Test
    public void startFillsGlobalStateFromManifest() {
        Application app = RuntimeEnvironment.getApplication();
        // Init already ran when Robolectric created the application, and its success is logged
        // under egsdk.
        assertTrue(GlobalState.isInitSuccess());
        assertTrue(logged("egsdk", "sdk初始化成功"));
        assertEquals("maiyou", GlobalState.getChannelCode());
        assertEquals(1001L, GlobalState.getGameId());
        // 111 is the version read from the manifest; PayTest overrides it with 110 to reach the
        // yuan case.
        assertEquals(111, GlobalState.getCpUsdkVersion(app));
        assertEquals("支付失败，请稍后重试", app.getString(AppSetup.StringRes.payError));
        assertEquals("订单号无效", app.getString(AppSetup.StringRes.payInvalidOrder));
        assertEquals("正在获取支付信息…", app.getString(AppSetup.StringRes.payLoading));
    }

    @Test
    public void pushMessageIsShownAsToast() throws Exception {
        // The server answers the push request with PUSH_MSG, and start shows it as a toast.
        waitForToast(PUSH_MSG);
    }

    @Test
    public void noPushRequestWhenOffline() {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network, start must still log init success but skip the push request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Cleared so that only lines from the new proxy below are checked.
        ShadowLog.clear();
        new ApplicationProxy(app).onCreate();
        assertTrue(logged("egsdk", "sdk初始化成功"));
        assertFalse(logged("egsdk", "--requestPushMessage"));
    }

    @Test
    public void integratorApplicationGetsTheHooks() {
        Application app = RuntimeEnvironment.getApplication();
        // Names the class whose hooks the proxy must call; IntegratorApplication below records
        // them.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("EG_SDK_APPLICATION", IntegratorApplication.class.getName());
        // calls is static, so it is cleared and only this test's hooks count.
        IntegratorApplication.calls.clear();
        ApplicationProxy proxy = new ApplicationProxy(app);
        proxy.attachBaseContext(app);
        proxy.onConfigurationChanged(new Configuration());
        proxy.onCreate();
        // Each hook must reach the integrator once, in the order the proxy received them.
        assertEquals("[attach, configuration, create]", IntegratorApplication.calls.toString());
    }

    /**
     * Records each hook by name in call order, so the test can compare the whole sequence as one
     * string.
     */
    public static class IntegratorApplication implements ISdkApplication {
        static final List<String> calls = new ArrayList<String>();

        @Override
        public void onProxyCreate() {
            calls.add("create");
        }

        @Override
        public void onProxyAttachBaseContext(Context base) {
            calls.add("attach");
        }

        @Override
        public void onProxyConfigurationChanged(Configuration newConfig) {
            calls.add("configuration");
        }
    }
}
