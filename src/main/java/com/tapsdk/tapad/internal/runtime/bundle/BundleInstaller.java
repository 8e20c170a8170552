package com.tapsdk.tapad.internal.runtime.bundle;

/** Hands one stored bundle's bytes to the runtime; true once the runtime has accepted them. */
public interface BundleInstaller {
    boolean install(byte[] bundleBytes, long version, int flags);
}
