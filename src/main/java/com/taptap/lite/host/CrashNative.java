package com.taptap.lite.host;

/**
 * Best-effort native crash capture. A missing/corrupt library or a signal-install
 * failure must never break the app: every entry point swallows its failure.
 */
abstract class CrashNative {
    public static final int flags = 0;

    static {
        try {
            // If loading fails, the natives stay unlinked. install then returns false and disable
            // does nothing, through their catches.
            System.loadLibrary("litecrash");
        } catch (Throwable ignored) {
            // Native capture is optional.
        }
    }

    public static synchronized boolean install(String crashFilePath) {
        try {
            // Synchronized with disable so install and disable never overlap. A null path is
            // passed as an empty string rather than null.
            return nativeInstall(crashFilePath == null ? "" : crashFilePath);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static synchronized void disable() {
        try {
            nativeDisable();
        } catch (Throwable ignored) {
        }
    }

    private static native boolean nativeInstall(String crashFilePath);

    private static native void nativeDisable();
}
