/*
 * Registers and removes back-gesture callbacks on an activity's OnBackInvokedDispatcher, which
 * exists from Android 13.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import java.util.Objects;

import unnamed.BackCallbackAdapter;
import unnamed.ParcelCompat;
import unnamed.ShaderEffects;

public abstract class BackInvokedHelper {
    public static Object registerBackCallback(BaseAdActivity activity, final Runnable callback) {
        Objects.requireNonNull(callback);
        BackCallbackAdapter callback1 = new BackCallbackAdapter(callback, 2);
        ParcelCompat.registerBackCallback(activity.getOnBackInvokedDispatcher(), callback1);
        // The returned adapter is the token the caller must pass to unregisterBackCallback to
        // remove the same callback.
        return callback1;
    }

    public static void unregisterBackCallback(BaseAdActivity activity, Object callback) {
        activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(ShaderEffects.asBackCallback(callback));
    }
}
