/*
 * Tests the channel plugin's lifecycle hooks: channel init on onCreate or on an early login, role
 * reports, the float ball on resume, the exit dialog, and recycling on destroy. Checks read the
 * "maiysdk" log tag, Robolectric's latest AlertDialog, and views found in the decor view by their
 * tag.
 */
package com.obvadex.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;

import com.obvadex.union.api.RoleInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class PluginTest extends SdkTestBase {

    /**
     * Arguments come in the order server id, level, role id, name, server name, which is not the
     * order of the logged report.
     */
    static RoleInfo role(String serverId, String level, String roleId, String roleName, String serverName) {
        RoleInfo role = new RoleInfo();
        role.setServerId(serverId);
        role.setRoleLevel(level);
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setServerName(serverName);
        return role;
    }

    @Test
    public void onCreateInitsChannelWithoutLogin() {
        createdActivity();
        assertNotNull(plugin().sdkmanager);
        // Init alone must not open the login dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginBeforeOnCreateInitsAndOpensLogin() {
        plugin().login(startActivity());
        assertNotNull(plugin().sdkmanager);
        // Login must init the channel by itself when onCreate has not run, then show the dialog
        // titled 登录.
        assertEquals("登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void roleReportsReachChannel() {
        createdActivity();
        plugin().onEnterGame(role("12", "30", "r1", "Ann", "S12"));
        assertTrue(logged("maiysdk", "roleId=r1 roleName=Ann roleLevel=30 serverId=12 serverName=S12"));
        // A server id that is not a number and empty names keep the previous values.
        plugin().onRoleInfoChange(role("x", "31", "", "", ""));
        // Only the level changes, from 30 to 31; the invalid server id and the empty strings were
        // ignored.
        assertTrue(logged("maiysdk", "roleId=r1 roleName=Ann roleLevel=31 serverId=12 serverName=S12"));
    }

    @Test
    public void floatBallOnResumeOnlyWhenLoggedIn() throws Exception {
        Activity activity = createdActivity();
        plugin().onResume(activity);
        // Without a login, onResume must not add the float ball.
        assertNull(activity.getWindow().getDecorView().findViewWithTag("maiy_floatball"));
        login(activity, "alice");
        waitFor("loginSuccess");
        // recycle removes any ball shown during login and clears the reference. The following
        // onResume alone must therefore add it again, which shows that onResume does this once
        // logged in.
        plugin().sdkmanager.recycle();
        plugin().onResume(activity);
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("maiy_floatball"));
    }

    @Test
    public void exitCancelThenConfirm() {
        Activity activity = createdActivity();
        plugin().exit(activity, null, recorder);
        // Cancelling reports nothing, leaves the activity running and does not kill the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work that the click posted to the main looper before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        plugin().exit(activity, null, recorder);
        // Confirming recycles the channel, finishes the activity, reports sdkExit and kills the
        // process. ShadowProcess only records the kill, so the test JVM goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logged("maiysdk", "recycle"));
        assertTrue(activity.isFinishing());
        assertEquals("[sdkExit]", events.toString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void onDestroyRecyclesOnlyOnceInited() {
        Activity activity = startActivity();
        plugin().onDestroy(activity);
        // Before onCreate the channel was never inited, so destroy must not recycle it.
        assertFalse(logged("maiysdk", "recycle"));
        plugin().onCreate(activity);
        plugin().onDestroy(activity);
        assertTrue(logged("maiysdk", "recycle"));
    }
}
