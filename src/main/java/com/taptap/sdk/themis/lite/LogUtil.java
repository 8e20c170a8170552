/*
 * Sends info and error logs under one tag, but only after init has seen a context whose
 * application carries the debuggable flag. Before init, or after init gets a null context, both
 * log methods print nothing.
 */
package com.taptap.sdk.themis.lite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    private static final String TAG = "Themis.java";
    private static boolean isDebug = false;

    public static void init(Context context) {

        if (context == null) {
            return;
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // Nothing sets the flag back to false, so a later init with a non-debuggable
                // context leaves logging on.
                isDebug = true;
            }
        }
    }

    public static void log(String message) {
        if (isDebug) {
            Log.i(TAG, message);
        }
    }

    public static void err(String message) {
        if (isDebug) {
            Log.e(TAG, message);
        }
    }
}
