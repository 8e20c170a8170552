/*
 * Tracks which activities are started and reports the app's foreground state to Themis.
 * onActivityStarted records the activity, cancels the pending delayed task and marks the app
 * foreground under Themis.FOREGROUND_LOCK. onActivityStopped removes the activity. When no
 * activity remains, it may mark the app background at once, and it schedules the delayed task 250
 * ms later. Destroyed activities are also dropped from the map.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.themis.lite.Themis;

import java.util.IdentityHashMap;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by identity, so activities that override equals stay distinct. The Boolean value is
     * only a marker, and an empty map means no started activity remains.
     */
    public final IdentityHashMap foregroundActivities = new IdentityHashMap();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ThemisTaskRunner delayedStopTask = new ThemisTaskRunner(this, 1);

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        this.foregroundActivities.remove(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        try {
            IdentityHashMap identityHashMap = this.foregroundActivities;
            Boolean marker = Boolean.TRUE;
            identityHashMap.put(activity, marker);
            // Cancelling here means a start within 250 ms of the last stop keeps the delayed task
            // from running.
            this.handler.removeCallbacks(this.delayedStopTask);
            synchronized (Themis.FOREGROUND_LOCK) {
                Themis.s_activityStartObserved = true;
                Themis.updateAppForeground(true);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so it never propagates out of the lifecycle
            // callback.
            e.printStackTrace();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        IdentityHashMap identityHashMap = this.foregroundActivities;
        try {
            identityHashMap.remove(activity);
            if (identityHashMap.isEmpty()) {
                // Background is reported at once only if this stop is not part of a configuration
                // change and Themis.readProcessForeground is false. Otherwise only the delayed
                // task follows.
                if (activity != null && !activity.isChangingConfigurations() && !Themis.readProcessForeground()) {
                    Themis.updateAppForeground(false);
                }
                Handler handler = this.handler;
                ThemisTaskRunner delayedRemoveTask = this.delayedStopTask;
                handler.removeCallbacks(delayedRemoveTask);
                // Removing before posting keeps at most one pending copy of the task.
                handler.postDelayed(delayedRemoveTask, 250L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
