/*
 * Declares the Activity lifecycle callbacks a page listener receives; onNewIntent takes a Bundle
 * rather than an Intent. DefaultImpls holds static empty bodies that sub-interfaces and
 * implementers forward to when they have nothing to do for a callback.
 */
package com.taptap.instantgame.capability.dependency.page;

import android.os.Bundle;

public interface IActivityLifecycleListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Bundle savedInstanceState);

    /**
     * Every body is empty. The listener argument is there so helpers in sub-interfaces can
     * delegate here with the same shape.
     */
    final class DefaultImpls {

        public static void onCreate(IActivityLifecycleListener activityLifecycleListener, Bundle bundle) {
        }

        public static void onStart(IActivityLifecycleListener activityLifecycleListener) {
        }

        public static void onResume(IActivityLifecycleListener activityLifecycleListener) {
        }

        public static void onPause(IActivityLifecycleListener activityLifecycleListener) {
        }

        public static void onStop(IActivityLifecycleListener activityLifecycleListener) {
        }

        public static void onDestroy(IActivityLifecycleListener activityLifecycleListener) {
        }

        public static void onNewIntent(IActivityLifecycleListener activityLifecycleListener, Bundle bundle) {
        }
    }
}
