package com.tapsdk.tapad.internal.runtime;

/**
 * The request a bundle loader step takes (unnamed.BundleTask hands it to q); the first commit calls
 * nothing on it.
 */
public interface p {
}
