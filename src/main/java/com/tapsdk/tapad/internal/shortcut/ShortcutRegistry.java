package com.tapsdk.tapad.internal.shortcut;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.runtime.RuntimeCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The pin requests waiting for an answer, by token; whoever removes a request answers it.
 */
public final class ShortcutRegistry {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final ConcurrentHashMap<String, ShortcutPinRequest> requests = new ConcurrentHashMap<>();

    private ShortcutRegistry() {
    }

    /** Removes the request for token and hands it result; false when it was answered already. */
    static boolean complete(String token, ShortcutResult result) {
        ShortcutPinRequest request = token == null ? null : requests.remove(token);
        if (request == null) {
            return false;
        }
        RuntimeCallback listener = request.listener;
        request.unregister();
        if (listener != null) {
            listener.onResult(result);
        }
        return true;
    }
}
