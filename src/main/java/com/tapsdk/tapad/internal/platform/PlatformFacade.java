package com.tapsdk.tapad.internal.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The app's foreground activity, tracked from the SDK's init on, for ads that need the screen the
 * user is on (window watching, screenshots). Held weakly.
 */
public final class PlatformFacade implements Application.ActivityLifecycleCallbacks {
    public static final PlatformFacade INSTANCE = new PlatformFacade();

    private volatile WeakReference<Activity> current = new WeakReference<>(null);
    private boolean attached;

    private PlatformFacade() {
    }

    /** Starts tracking once per process; a context without an Application tracks nothing. */
    public synchronized void attach(Context context) {
        if (attached || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            attached = true;
        }
    }

    /** The activity last resumed and not yet destroyed, or null. */
    public static Activity currentActivity() {
        return INSTANCE.current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}
