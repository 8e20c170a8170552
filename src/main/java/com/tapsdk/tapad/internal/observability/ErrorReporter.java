package com.tapsdk.tapad.internal.observability;

import android.util.Log;

import java.util.Map;

/** Records a failure the SDK survived, with the fields that say where it came from. */
public final class ErrorReporter {
    private static final String TAG = "TapAdError";

    private ErrorReporter() {
    }

    public static void report(String event, Throwable error, Map<String, Object> fields) {
        Log.w(TAG, event + " " + fields, error);
    }
}
