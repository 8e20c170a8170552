package com.tapsdk.tapad.internal.runtime;

/** A download execution plan of a version this host does not run. */
public final class PolicyRejectedException extends Exception {
    public PolicyRejectedException() {
        super("unsupported download execution plan");
    }
}
