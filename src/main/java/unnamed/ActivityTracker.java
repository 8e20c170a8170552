package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the process, so the crash reporter knows whether the app is in
 * the foreground. ThemisProvider registers it at start-up.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public int activityCount;
    public boolean inForeground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        inForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop without a matching start (registered late) must not push the count below zero.
        if (activityCount > 0) {
            activityCount--;
        }
        inForeground = activityCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
