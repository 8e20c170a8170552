package com.tencent.open.log;

import android.util.Log;

/**
 * Stand-in for the QQ Open SDK's log class (com.tencent.open.log.SLog), which is not served by any
 * registry: only the members the app calls, writing to Logcat.
 */
public final class SLog {
    private SLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
