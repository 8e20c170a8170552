package com.u3d.webglhost.log;

import android.util.Log;

/**
 * The host's logger. Lines below the level are dropped; the level uses android.util.Log's
 * priorities (2 verbose ... 6 error). Until TJHost.initLog sets a level, the host disables it.
 */
public final class ULog {
    private static volatile int level = Log.VERBOSE;
    private static volatile boolean initialized = false;
    private static volatile boolean enabled = true;
    private static volatile LogPrinter printer;

    private ULog() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void disable() {
        enabled = false;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
        initialized = true;
        enabled = true;
    }

    public static void setLevelAndPrinter(int newLevel, LogPrinter logPrinter) {
        printer = logPrinter;
        setLevel(newLevel);
    }

    private static void print(int priority, String tag, String message, Throwable tr) {
        if (!enabled || priority < level) {
            return;
        }
        String text = tr == null ? message : message + '\n' + Log.getStackTraceString(tr);
        LogPrinter p = printer;
        if (p != null) {
            p.println(priority, tag, text);
        } else {
            Log.println(priority, tag, text == null ? "null" : text);
        }
    }

    public static void verbose(String tag, String message) {
        print(Log.VERBOSE, tag, message, null);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable tr) {
        print(Log.DEBUG, tag, message, tr);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable tr) {
        print(Log.WARN, tag, message, tr);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable tr) {
        print(Log.ERROR, tag, message, tr);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable tr) {
        debug(tag, message, tr);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        error(tag, message, tr);
    }
}
