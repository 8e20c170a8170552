package com.tapsdk.tapad.internal.runtime;

/**
 * The bundle loader whose three steps unnamed.BundleTask runs under a bundle slot's lock (mode 0
 * e, 1 d, others f), each with the request BundleStepRequest; each returns the step's result.
 */
public interface BundleStepLoader {
    Object e(BundleStepRequest request);

    Object d(BundleStepRequest request);

    Object f(BundleStepRequest request);
}
