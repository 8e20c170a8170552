/*
 * Holds one pending pin request: its context, token, listener, timeout task and result receiver.
 * registerReceiver listens only for result broadcasts whose data URI path is exactly "/" plus the
 * token, so each request sees only its own result. unregister cancels the timeout on
 * ShortcutRegistry's handler, removes the receiver once and drops the listener.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PatternMatcher;

import com.tapsdk.tapad.internal.runtime.RuntimeCallback;

import unnamed.NotificationMediaHelper;

public final class ShortcutPinRequest {

    public final Context context;

    public final String token;

    public RuntimeCallback listener;

    public ShortcutPinTimeoutTask timeoutTask;

    public ShortcutPinResultReceiver resultReceiver;

    public boolean registered;

    public ShortcutPinRequest(Context context, String token, RuntimeCallback listener) {
        this.context = context;
        this.token = token;
        this.listener = listener;
    }

    public static void registerReceiver(ShortcutPinRequest request, String token) {
        request.resultReceiver = new ShortcutPinResultReceiver();
        IntentFilter filter = new IntentFilter("com.tapsdk.tapad.internal.shortcut.action.STANDARD_RESULT");
        filter.addDataScheme("tapad-shortcut-pin");
        filter.addDataAuthority("result", null);
        filter.addDataPath("/".concat(token), PatternMatcher.PATTERN_LITERAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationMediaHelper.registerExportedReceiver(request.context, request.resultReceiver, filter);
        } else {
            request.context.registerReceiver(request.resultReceiver, filter);
        }
        // Set only after registration returned; if registration throws, the flag stays false and
        // unregister will not try to remove the receiver.
        request.registered = true;
    }

    public final void unregister() {
        if (timeoutTask != null) {
            ShortcutRegistry.handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (registered && resultReceiver != null) {
            try {
                context.unregisterReceiver(resultReceiver);
            } catch (Throwable ignored) {
                // ignored
            }
            // Cleared even when unregistering failed, so a repeated unregister call does nothing.
            registered = false;
            resultReceiver = null;
        }
        listener = null;
    }
}
