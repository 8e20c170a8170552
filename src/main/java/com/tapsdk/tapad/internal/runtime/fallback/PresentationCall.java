/*
 * A single no-argument method that supplies a PresentationResult.
 */
package com.tapsdk.tapad.internal.runtime.fallback;

public interface PresentationCall {
    PresentationResult call();
}
