/*
 * Plays the game side of the SDK end to end under Robolectric, taking the account and price from
 * system properties. After login it enters the game with a sample role and pays through PayHelper,
 * with the recorder as pay listener. It then exits by confirming the exit dialog.
 */
package com.obvadex.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.inner.GlobalState;
import com.obvadex.union.inner.PayHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's part: mvn -B test -Dtest=GameExample -Daccount=alice -Dprice=600
 */
public class GameExample extends SdkTestBase {

    @Test
    public void play() throws Exception {
        Activity activity = createdActivity();
        plugin().onResume(activity);

        login(activity, System.getProperty("account", "alice"));
        waitFor("login");

        RoleInfo role = PluginTest.role("12", "30", "r1", "Ann", "S12");
        plugin().onEnterGame(role);

        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId("A1");
        // Price is in fen, so the default of 600 is 6 yuan.
        payInfo.setPrice(Integer.parseInt(System.getProperty("price", "600")));
        payInfo.setPriceUnitDesc("元宝");
        GlobalState.setPayListener(recorder);
        PayHelper.getInstance().startPay(activity, payInfo);
        waitFor("pay");

        plugin().exit(activity, role, recorder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the exit confirmation.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
