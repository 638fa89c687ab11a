/*
 * Keeps one process-wide instance, built by the holder class the first time getInstance runs,
 * since a class is initialized only once; the application context and the activity both start null
 * and hold whatever their setters last stored, so readers such as SessionImpl must handle null.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context and the game's current activity for the SDK.
 */
public class ActivityManager {
    private Context applicationContext;
    private Activity activity;

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    private ActivityManager() { }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passes the activity's changed configuration (for example a new locale) on to the activity.
     */
    public void onConfigurationChanged() {
        // Without an activity this does nothing; otherwise the configuration passed is the one the
        // activity's resources hold at the moment of the call.
        if (activity != null) {
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
        }
    }
}
