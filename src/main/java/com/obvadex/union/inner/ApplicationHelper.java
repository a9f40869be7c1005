/*
 * Tracks live activities for the process through one shared instance. init registers lifecycle
 * callbacks on the Application. Each created activity is appended to the list and removed again
 * when it is destroyed, and each resumed activity becomes GlobalState's current activity. Nothing
 * is tracked until init has run, so it has to be called before the first activity is created.
 */
package com.obvadex.union.inner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 activity，并在 onResume 时更新当前 activity。
 */
public final class ApplicationHelper {

    private static final ApplicationHelper instance = new ApplicationHelper();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ApplicationHelper getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy, so callers that finish activities while looping should
     * copy it first, as AbsSdkPlugin does.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Pause and destroy leave this value unchanged, so GlobalState keeps the last
                // resumed activity.
                GlobalState.setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }
}
