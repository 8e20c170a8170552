/*
 * As Application activity lifecycle callbacks, it reacts only to an activity's destruction,
 * passing that activity to TapTapADNManagerHolder.releaseAdNative. Every other lifecycle event is
 * ignored.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Releases an activity's ad loader when the activity is destroyed.
 */
final class ActivityCleanupCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
        TapTapADNManagerHolder.releaseAdNative(activity);
    }
}
