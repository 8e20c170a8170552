/*
 * Work run by BundleSlot.withSlotLock while its locks are held; the result is passed back.
 */
package com.tapsdk.tapad.internal.runtime.bundle;

public interface Operation {
    Object run();
}
