/*
 * Catch-all TapError subclass, built from either a message or a wrapped cause.
 */
package com.taptap.compat.net.errors;

import unnamed.KeepName;

@KeepName
public final class TapOtherError extends TapError {

    public TapOtherError(String message) {
        super(message);
    }

    public TapOtherError(Throwable cause) {
        super(cause);
    }
}
