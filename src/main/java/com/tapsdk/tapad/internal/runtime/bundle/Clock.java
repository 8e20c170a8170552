/*
 * Source of wall-clock milliseconds for the state store's timestamps and age checks.
 */
package com.tapsdk.tapad.internal.runtime.bundle;

public interface Clock {
    long currentTimeMillis();
}
