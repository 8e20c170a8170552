/*
 * TapError subclass for timeouts, built from either a message or a wrapped cause.
 */
package com.taptap.compat.net.errors;

import unnamed.KeepName;

@KeepName
public final class TapTimeoutError extends TapError {

    public TapTimeoutError(String message) {
        super(message);
    }

    public TapTimeoutError(Throwable cause) {
        super(cause);
    }
}
