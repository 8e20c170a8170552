/*
 * Declares the static native entry points of the nsh library, which the static block loads when
 * the class is first initialized; the private constructor blocks instances.
 */
package com.tapsdk.ionia.internal;

import android.content.Context;

/**
 * JNI bridge to libnsh.so.
 */
public final class IoniaRuntime {
    static {
        System.loadLibrary("nsh");
    }

    private IoniaRuntime() { }

    public static native int nativeInit(Context ctx, byte[] key, int strict);
    public static native void nativeRelease();
    public static native byte[] nativeExec(int cmd, byte[] req);

    public static native int nativeSoIntegrityStatus();
    public static native int nativeFallbackStatus();
}
