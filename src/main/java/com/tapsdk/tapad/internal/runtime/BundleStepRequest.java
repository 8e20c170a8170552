package com.tapsdk.tapad.internal.runtime;

/**
 * The request a bundle loader step takes (unnamed.BundleTask hands it to a BundleStepLoader);
 * nothing is called on it.
 */
public interface BundleStepRequest {
}
