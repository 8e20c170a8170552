/*
 * Wraps the native adapter registry's entry points, handing JSON bytes in and out through
 * ResponseCodec. createRegistry encodes the adapters, creates the native registry and decodes its
 * first batch. reset and applyInitResult drive an existing registry by its pointer, and
 * releaseRegistry frees it. Failures from a native call are turned into RegistryException.
 */
package com.tapsdk.tapad.group.config;

import java.util.List;

/**
 * JNI face of the runtime's shared adapter registry, which decides per network whether to
 * initialize it. A missing native library (UnsatisfiedLinkError) is -9502, registry unavailable.
 */
public final class AdapterRegistryNativeBridge {
    private AdapterRegistryNativeBridge() {
    }

    private static native long nativeCreate(byte[] adapters);

    private static native byte[] nativeInitialBatch(long registry);

    private static native byte[] nativeReset(long registry);

    private static native byte[] nativeApplyInitResult(long registry, int initToken, boolean succeeded);

    private static native void nativeRelease(long registry);

    /**
     * Encoding runs before any native call, so an encoding failure leaves nothing to free.
     */
    public static NativeRegistry createRegistry(List<AdapterFlags> adapters) throws RegistryException {
        byte[] payload = ResponseCodec.encodeAdapters(adapters);
        long pointer;
        byte[] initial;
        try {
            pointer = nativeCreate(payload);
            if (pointer == 0L) {
                throw new RegistryException(-9502);
            }
            initial = nativeInitialBatch(pointer);
        } catch (RegistryException e) {
            throw e;
        } catch (Throwable e) {
            throw new RegistryException(e);
        }
        // When the first batch cannot be decoded, no NativeRegistry holds the pointer, so it is
        // released here before the error propagates.
        try {
            return new NativeRegistry(pointer, ResponseCodec.decodeBatch(initial));
        } catch (RegistryException e) {
            releaseRegistry(pointer);
            throw e;
        }
    }

    public static ResponseBatch reset(long registry) throws RegistryException {
        byte[] answer;
        try {
            answer = nativeReset(registry);
        } catch (Throwable e) {
            throw new RegistryException(e);
        }
        return ResponseCodec.decodeBatch(answer);
    }

    public static ResponseBatch applyInitResult(long registry, int initToken, boolean succeeded) throws RegistryException {
        byte[] answer;
        try {
            answer = nativeApplyInitResult(registry, initToken, succeeded);
        } catch (Throwable e) {
            throw new RegistryException(e);
        }
        return ResponseCodec.decodeBatch(answer);
    }

    /**
     * Swallows every Throwable, including a missing native library, so release never throws to its
     * caller.
     */
    public static void releaseRegistry(long registry) {
        try {
            nativeRelease(registry);
        } catch (Throwable ignored) {
        }
    }
}
