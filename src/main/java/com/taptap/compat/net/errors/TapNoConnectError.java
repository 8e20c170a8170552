/*
 * TapError subclass for a failed connection, built from a message or a wrapped cause.
 */
package com.taptap.compat.net.errors;

import unnamed.KeepName;

@KeepName
public final class TapNoConnectError extends TapError {

    public TapNoConnectError(String message) {
        super(message);
    }

    public TapNoConnectError(Throwable cause) {
        super(cause);
    }
}
