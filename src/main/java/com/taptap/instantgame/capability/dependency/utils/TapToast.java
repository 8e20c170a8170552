/*
 * Shows short toasts through the application context, from either text or a string resource id.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class TapToast {
    public static final TapToast INSTANCE = new TapToast();

    private TapToast() {
    }

    /**
     * A null or empty message shows nothing. The application context is used, and the toast is
     * short.
     */
    public static final void show(Context context, CharSequence msg) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (msg != null) {
            if (!(msg.length() > 0)) {
                msg = null;
            }
            if (msg != null) {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike the text overload, nothing is filtered here; the resource id goes straight to
     * Toast.makeText.
     */
    public static final void show(Context context, int res) {
        Intrinsics.checkNotNullParameter(context, "context");
        Toast.makeText(context.getApplicationContext(), res, Toast.LENGTH_SHORT).show();
    }
}
