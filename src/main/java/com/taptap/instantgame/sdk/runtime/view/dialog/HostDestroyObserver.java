/*
 * Lifecycle observer that handles only the destroy callback of the owner it is registered with.
 */
package com.taptap.instantgame.sdk.runtime.view.dialog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class HostDestroyObserver implements DefaultLifecycleObserver {
    @Override
    public final void onDestroy(LifecycleOwner owner) {
        throw null;
    }
}
