/*
 * TapError subclass for parse failures, built from a message or a cause.
 */
package com.taptap.compat.net.errors;

import unnamed.KeepName;

@KeepName
public final class TapParseError extends TapError {

    public TapParseError(String message) {
        super(message);
    }

    public TapParseError(Throwable cause) {
        super(cause);
    }
}
