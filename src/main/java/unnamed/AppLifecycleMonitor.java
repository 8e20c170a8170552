/*
 * Keeps identity sets of started and resumed activities, and each callback that changes a set
 * calls dispatchState with the current sizes. reportState stamps each relay report with
 * elapsedRealtime and the same Binder token; a RemoteException drops the relay and schedules a
 * retry. bindRelay binds AppLifecycleRelayService through the shared RelayConnection and schedules
 * a retry when binding cannot start. Retries are posted to the main looper after 250 ms.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.taptap.lite.lifecycle.AppLifecycleRelayService;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Tracks started and resumed activities by identity and reports both counts after every real
 * change. When enabled, reports go to the bound relay; otherwise they go through AppStateDispatcher.
 */
public final class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public final Application application;
    public final boolean enabled;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Identity comparison counts each Activity instance once even if it overrides equals; a repeat
     * add returns false and sends no report.
     */
    public final Set<Activity> startedActivities = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    public final Set<Activity> resumedActivities = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    public final Binder token = new Binder();
    public final RelayConnection connection = new RelayConnection(this);

    /**
     * Set when bindRelay calls bindService; only a failed start clears it here, and while it is
     * set bindRelay returns early.
     */
    public boolean binding;
    public boolean retryScheduled;
    /**
     * Null until a relay is available; cleared on RemoteException.
     */
    public AppLifecycleRelay relay;

    public AppLifecycleMonitor(Application application, boolean enabled) {
        this.application = application;
        this.enabled = enabled;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities.add(activity)) {
            dispatchState();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedActivities.add(activity)) {
            dispatchState();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivities.remove(activity)) {
            dispatchState();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities.remove(activity)) {
            dispatchState();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        boolean changed = resumedActivities.remove(activity);
        // An activity destroyed without pause or stop leaves both sets here with one report; the
        // second remove runs whatever the first returned.
        changed |= startedActivities.remove(activity);
        if (changed) {
            dispatchState();
        }
    }

    public void dispatchState() {
        int startedCount = startedActivities.size();
        int resumedCount = resumedActivities.size();
        if (!enabled) {
            AppStateDispatcher dispatcher = AppStateDispatcher.instance;
            // AppStateReportTask takes the resumed count before the started count, which is the reverse of
            // reportState.
            dispatcher.dispatch(new AppStateReportTask(dispatcher, resumedCount, startedCount));
        } else {
            // false selects notifyState rather than register.
            reportState(startedCount, resumedCount, false);
        }
    }

    /**
     * removeCallbacks picks register over notifyState. With no relay, an enabled monitor
     * schedules a retry and a disabled one drops the report.
     */
    public void reportState(int startedCount, int resumedCount, boolean removeCallbacks) {
        // Taken before the relay check, so it marks when the report was made, not when the remote
        // call returns.
        long sentAtElapsedRealtime = SystemClock.elapsedRealtime();
        AppLifecycleRelay currentRelay = relay;
        if (currentRelay == null) {
            if (enabled) {
                scheduleRetry();
            }
            return;
        }
        try {
            if (removeCallbacks) {
                currentRelay.register(token, startedCount, resumedCount, sentAtElapsedRealtime);
            } else {
                currentRelay.notifyState(token, startedCount, resumedCount, sentAtElapsedRealtime);
            }
        } catch (RemoteException error) {
            // Later reports then take the retry path until a relay is set again.
            relay = null;
            scheduleRetry();
        }
    }

    public void scheduleRetry() {
        // Disabled monitors never retry, and while a retry is pending further failures post
        // nothing.
        if (!enabled || retryScheduled) {
            return;
        }
        retryScheduled = true;
        handler.postDelayed(new TaskRunner(this, 2), 250L);
    }

    public void bindRelay() {
        if (!enabled || binding || relay != null) {
            return;
        }
        binding = true;
        Intent intent = new Intent(application, AppLifecycleRelayService.class);
        boolean started;
        try {
            // bindService can throw, for example SecurityException; any RuntimeException counts as
            // a failed start.
            started = application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException error) {
            started = false;
        }
        if (!started) {
            // Clearing the flag lets a later bindRelay call try again.
            binding = false;
            scheduleRetry();
        }
    }

}
