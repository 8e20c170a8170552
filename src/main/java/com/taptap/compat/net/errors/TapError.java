/*
 * Base Throwable for the network error types, built from a message, a cause, or nothing.
 */
package com.taptap.compat.net.errors;

import unnamed.KeepName;

@KeepName
public class TapError extends Throwable {

    public TapError(String message) {
        super(message);
    }

    public TapError(Throwable cause) {
        super(cause);
    }

    public TapError() {
    }
}
