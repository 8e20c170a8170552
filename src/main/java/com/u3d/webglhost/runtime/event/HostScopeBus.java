package com.u3d.webglhost.runtime.event;

import android.os.Handler;
import android.os.Looper;

import com.u3d.webglhost.bus.EventBusFactory;

/**
 * Events that live as long as one game: "HostScope" says whether a game scope is open, and
 * posts made through post() are dropped when the scope ends.
 */
public final class HostScopeBus {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private HostScopeBus() {
    }

    public static void sendEvent(boolean active) {
        EventBusFactory.getEventOfType("HostScope", Boolean.class).postValue(active);
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
        sendEvent(false);
    }
}
