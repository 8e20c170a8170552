/*
 * Guards calls into a live native registry: each call locks the NativeRegistry object, refuses
 * with -9502 if it is marked released, and otherwise forwards to the bridge with its pointer.
 */
package com.tapsdk.tapad.group.config;

/** The calls a live native registry takes; each answers with the steps that follow. */
public final class NativeHandle {
    public final NativeRegistry registry;

    public NativeHandle(NativeRegistry registry) {
        this.registry = registry;
    }

    public ResponseBatch reset() throws RegistryException {
        // The released check and the native call happen under a single lock, so code that sets
        // released while holding that lock cannot interleave with them.
        synchronized (registry) {
            if (registry.released) {
                throw new RegistryException(-9502);
            }
            return AdapterRegistryNativeBridge.reset(registry.nativePtr);
        }
    }

    public ResponseBatch applyInitResult(int initToken, boolean succeeded) throws RegistryException {
        synchronized (registry) {
            if (registry.released) {
                throw new RegistryException(-9502);
            }
            return AdapterRegistryNativeBridge.applyInitResult(registry.nativePtr, initToken, succeeded);
        }
    }
}
