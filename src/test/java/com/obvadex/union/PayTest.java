/*
 * Tests payment through PayHelper against the local EgServer and the channel SDK. Each test first
 * calls playing(), which brings an activity through onCreate and onEnterGame and registers the
 * recorder as pay listener. It then starts a pay and waits for a listener event or a toast. The
 * static MaiySDKManager.paid switches the channel's answer between failure and success.
 */
package com.obvadex.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.maiyou.maiysdk.Manager.MaiySDKManager;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.inner.CallbackDispatcher;
import com.obvadex.union.inner.GlobalState;
import com.obvadex.union.inner.PayHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PayTest extends SdkTestBase {

    /**
     * Server "12" and role "r1" match the role that playing() reports. The price is in the unit
     * the server divides by 100, so 600 is logged as money=6.00.
     */
    static PayInfo order(String orderId, int price) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setPrice(price);
        payInfo.setPriceUnitDesc("60元宝");
        payInfo.setServerId("12");
        payInfo.setRoleId("r1");
        return payInfo;
    }

    /**
     * Enters the game before any pay, so the role and server that pay needs are already known.
     */
    static Activity playing() {
        Activity activity = createdActivity();
        plugin().onEnterGame(PluginTest.role("12", "30", "r1", "Ann", "S12"));
        GlobalState.setPayListener(recorder);
        return activity;
    }

    @Test
    public void payUnpaidThenPaid() throws Exception {
        Activity activity = playing();
        PayInfo first = order("A1", 600);
        PayHelper.getInstance().startPay(activity, first);
        // The channel answers unpaid by default, so the listener hears a failure. The log line
        // proves that attach carries the server order id that the pay stored in first.
        assertEquals("payFailed 支付失败.", waitFor("pay"));
        assertTrue(logged("maiysdk", "showPay roleId=r1 money=6.00 serverId=12 productname=60元宝 productdesc=60元宝 attach="
                + first.getServerOrderId() + " "));

        // From here the channel answers paid. The finally block resets the static so other tests
        // see the default again.
        MaiySDKManager.paid = true;
        try {
            PayInfo second = order("A2", 600);
            PayHelper.getInstance().startPay(activity, second);
            assertEquals("paySuccess A2", waitFor("paySuccess"));
            // The server builds each order id from the time and a counter that rises on every pay,
            // so two pays never share an id.
            assertNotEquals(first.getServerOrderId(), second.getServerOrderId());
        } finally {
            MaiySDKManager.paid = false;
        }
    }

    @Test
    public void refusedOrders() throws Exception {
        Activity activity = playing();
        // An empty order id ends in the payInvalidOrder string as a toast.
        PayHelper.getInstance().startPay(activity, order("", 600));
        waitForToast("订单号无效");

        // The server refuses a price of 0; its message is shown and the next pay is taken.
        PayHelper.getInstance().startPay(activity, order("A3", 0));
        waitForToast("下单失败：金额或订单号无效");
        PayHelper.getInstance().startPay(activity, order("A4", 600));
        assertEquals("payFailed 支付失败.", waitFor("pay"));
    }

    @Test
    public void olderUsdkVersionTakesPriceInYuan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Meta data 110 replaces the 111 that StartupTest reads by default. Price 6 must still
        // reach the channel as money=6.00, so at this version it is taken as 6 yuan; as 6 fen, the
        // server's price/100 format would give 0.06.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("EG_USDK_VERSION", 110);
        PayHelper.getInstance().startPay(playing(), order("A5", 6));
        waitFor("pay");
        assertTrue(logged("maiysdk", "money=6.00 "));
    }

    @Test
    public void payCancelReachesListener() throws Exception {
        // No startActivity here, so events is cleared by hand so that only this call's event can
        // match.
        GlobalState.setPayListener(recorder);
        events.clear();
        CallbackDispatcher.notifyPayCancel();
        assertEquals("payCancel", waitFor("payCancel"));
    }
}
