package com.tapsdk.tapad.internal.runtime.bundle;

/** Work on the bundle registry inside one transaction; its result is what execute returns. */
public interface BundleOperation {
    Object execute(RegistryTransaction transaction);
}
