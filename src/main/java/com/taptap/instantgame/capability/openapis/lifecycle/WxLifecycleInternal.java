/*
 * Keeps two lists of no-argument callbacks, one run on show and one on hide. Callers add callbacks
 * with registerOnShow or registerOnHide, onShow and onHide run every callback of that kind in the
 * order added, and the clear methods drop all callbacks of one kind.
 */
package com.taptap.instantgame.capability.openapis.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WxLifecycleInternal {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so registering or clearing during an
     * onShow/onHide pass does not change the callbacks that pass runs.
     */
    private final CopyOnWriteArrayList<Function0<Unit>> onShowListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Function0<Unit>> onHideListeners =
            new CopyOnWriteArrayList<>();


    public final void clearOnHide() {
        onHideListeners.clear();
    }

    public final void clearOnShow() {
        onShowListeners.clear();
    }

    public final void onHide() {
        for (Function0<Unit> listener : onHideListeners) {
            // Each callback runs in its own try, so one that throws is caught and the remaining
            // callbacks still run; the failure value built from the Throwable is discarded.
            try {
                listener.invoke();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    public final void onShow() {
        for (Function0<Unit> listener : onShowListeners) {
            try {
                listener.invoke();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
    }

    public final void registerOnHide(Function0<Unit> listener) {
        onHideListeners.add(listener);
    }

    public final void registerOnShow(Function0<Unit> listener) {
        onShowListeners.add(listener);
    }
}
