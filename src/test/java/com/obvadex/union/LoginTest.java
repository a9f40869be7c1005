/*
 * Robolectric tests for login and logout against the test server from SdkTestBase. They cover
 * repeated logins with two accounts, three kinds of login failure, and logout through the float
 * ball with and without a listener.
 */
package com.obvadex.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginAsAliceThenBob() throws Exception {
        Activity activity = createdActivity();
        login(activity, "alice");
        String alice = waitFor("loginSuccess");
        assertTrue(alice, alice.matches("loginSuccess alice maiyou_alice token=\\S+ sid=\\S+ time=\\d+"));
        login(activity, "bob");
        // Waiting for the bob prefix keeps alice's earlier event from matching again.
        String bob = waitFor("loginSuccess bob");
        assertTrue(bob, bob.matches("loginSuccess bob maiyou_bob token=\\S+ sid=\\S+ time=\\d+"));
        // Index 3 is the token= field, so the two logins must yield different tokens.
        assertNotEquals(alice.split(" ")[3], bob.split(" ")[3]);

        // A successful login persists login_state, and the float view shows the latest user.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("eg_local_save", Context.MODE_PRIVATE)
                .getBoolean("login_state", false));
        View decor = activity.getWindow().getDecorView();
        assertEquals("bob", ((TextView) decor.findViewWithTag("eg_float_view")).getText().toString());
        assertNotNull(decor.findViewWithTag("maiy_floatball"));
    }

    @Test
    public void loginFailures() throws Exception {
        Activity activity = createdActivity();
        // An empty account fails verification, and the same message also appears as a toast.
        login(activity, "");
        String refused = waitFor("loginFailed");
        assertEquals("loginFailed 登录验证失败：账号为空或签名错误", refused);
        waitForToast(refused.substring("loginFailed ".length()));

        events.clear();
        plugin().login(activity);
        // Cancelling the plugin's login dialog reports its own failure message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("loginFailed 登录失败...", waitFor("loginFailed"));

        events.clear();
        // With the server stopped, the login request cannot complete and a different message is
        // reported; the finally block restarts the server for later tests.
        server.stop();
        try {
            login(activity, "alice");
            assertEquals("loginFailed 登录失败.", waitFor("loginFailed"));
        } finally {
            startServer();
        }
    }

    @Test
    public void logoutFromFloatBall() throws Exception {
        Activity activity = createdActivity();
        login(activity, "alice");
        waitFor("loginSuccess");
        // With the recorder as logout listener, the float-ball click delivers a logout event.
        plugin().setOnLogoutListener(recorder);
        activity.getWindow().getDecorView().findViewWithTag("maiy_floatball").performClick();
        waitFor("logout");

        // With no listener the launch activity is started again in a new task.
        Context app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = app.getPackageManager();
        // Registering a launcher activity lets getLaunchIntentForPackage return an intent for the
        // restart.
        shadowOf(pm).addActivityIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        plugin().setOnLogoutListener(null);
        activity.getWindow().getDecorView().findViewWithTag("maiy_floatball").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // restartApp adds CLEAR_TASK and then kills the process, which ShadowProcess records.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
