package com.obvadex.union;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnLoginListener;
import com.obvadex.union.api.OnLogoutListener;
import com.obvadex.union.api.OnPayListener;
import com.obvadex.union.impl.EGameMaiYouSDKPlugin;
import com.obvadex.union.inner.GlobalState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import egserver.EgServer;

/**
 * Starts the union server's stand-in on the port of EG_SERVER_URL before Robolectric creates
 * EgApplication, and records what the game's listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * The server returns this text from its push api; StartupTest waits for it as a toast.
     */
    static final String PUSH_MSG = "欢迎回来";
    static EgServer server;

    /**
     * Synchronized because listeners may add events from worker threads while await reads the
     * list.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    static final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 18666 must be the port of the server url that the SDK reads from the manifest, or
        // no request reaches this server.
        server = new EgServer(18666, PUSH_MSG);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static EGameMaiYouSDKPlugin plugin() {
        // The cast holds only while the plugin installed in GlobalState is this channel's plugin.
        return (EGameMaiYouSDKPlugin) GlobalState.getPlugin();
    }

    static Activity startActivity() {
        // events is static and shared by all tests, so it is cleared here. Otherwise a wait could
        // match an event left by an earlier test.
        events.clear();
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An activity that the game forwarded to plugin.onCreate. */
    static Activity createdActivity() {
        Activity activity = startActivity();
        plugin().onCreate(activity);
        return activity;
    }

    /** Types the account into the channel's login dialog. */
    static void login(Activity activity, String account) {
        // The listener is set before login, so a result that arrives at once is still recorded.
        GlobalState.setLoginListener(recorder);
        plugin().login(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper until an event starting with prefix arrives; worker threads go on meanwhile. */
    static String waitFor(String prefix) throws InterruptedException {
        return await(prefix, null);
    }

    static void waitForToast(String text) throws InterruptedException {
        await(null, text);
    }

    /**
     * Exactly one of prefix and toast is non-null in its callers. Each round idles the main looper
     * so posted callbacks run, checks for the toast, then scans events. It sleeps 20 ms, so 500
     * rounds give at least 10 s before fail. The first matching event in list order is returned
     * and not removed: waitFor("pay") matches "payFailed …" or "paySuccess …", and a repeated wait
     * returns an old event.
     */
    private static String await(String prefix, String toast) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (toast != null && ShadowToast.showedToast(toast)) {
                return toast;
            }
            // Iterating a synchronizedList needs its own lock, or a concurrent add could throw
            // ConcurrentModificationException.
            synchronized (events) {
                for (String event : events) {
                    if (prefix != null && event.startsWith(prefix)) {
                        return event;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("no " + (prefix != null ? prefix : "toast " + toast) + " in " + events);
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Matches a substring of any message logged under the tag.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each callback becomes an event string whose first word is the prefix that waitFor matches,
     * and is also printed to the test output.
     */
    static class Recorder implements OnLoginListener, OnPayListener, OnLogoutListener, OnExitListener {
        private void add(String event) {
            System.out.println("-- " + event);
            events.add(event);
        }

        @Override
        public void onLoginSuccess(Bundle info) {
            // Joins the bundle's user name, id, token, sid and time into one line, so a test can
            // check all of them in one compare.
            add("loginSuccess " + info.getString("key_user_name") + " " + info.getString("key_user_id")
                    + " token=" + info.getString("key_token") + " sid=" + info.getString("key_sid")
                    + " time=" + info.getString("key_unix_time"));
        }

        @Override
        public void onLoginFailed(String msg) {
            add("loginFailed " + msg);
        }

        @Override
        public void onPaySuccess(Bundle data) {
            add("paySuccess " + data.getString("key_order_id"));
        }

        @Override
        public void onPayFailed(String msg) {
            add("payFailed " + msg);
        }

        @Override
        public void onPayCancel() {
            add("payCancel");
        }

        @Override
        public void onLogout(Bundle data) {
            add("logout");
        }

        @Override
        public void onSdkExit() {
            add("sdkExit");
        }
    }
}
