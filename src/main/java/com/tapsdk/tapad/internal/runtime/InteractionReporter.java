package com.tapsdk.tapad.internal.runtime;

/**
 * Reports the download interactions the host API starts on the core's behalf, for a host API that
 * is given one; the runtime's own host API is made without.
 */
public interface InteractionReporter {
}
