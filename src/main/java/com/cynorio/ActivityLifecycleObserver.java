/*
 * Holds the activity currently resumed: onActivityResumed replaces it, onActivityPaused clears it,
 * and the other callbacks leave it alone, so getFrontActivity returns null when none is held.
 */
package com.cynorio;

import android.app.Activity;

/**
 * Keeps the activity that is in front, for the socket client's messages.
 */
public class ActivityLifecycleObserver {
    private Activity frontActivity;

    public Activity getFrontActivity() {
        return frontActivity;
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        frontActivity = activity;
    }

    public void onActivityPaused(Activity activity) {
        // The identity check means a late pause of an older activity does not clear a newer one
        // that has already resumed.
        if (frontActivity == activity)
            frontActivity = null;
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
