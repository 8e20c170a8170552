package com.tapsdk.tapad.internal;

/** Codes of the SDK's own request failures; the core's answers carry their own. */
public final class ErrorCodes {
    /** A failure the SDK reports without a code of the core's. */
    public static final int DEFAULT_CODE = -1;

    private ErrorCodes() {
    }
}
