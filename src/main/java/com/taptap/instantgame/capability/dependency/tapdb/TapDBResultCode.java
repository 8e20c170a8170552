/*
 * Integer result codes: zero means success, and the page listener's register picks OK, UNAVAILABLE
 * or DISABLED.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

public final class TapDBResultCode {
    public static final TapDBResultCode INSTANCE = new TapDBResultCode();

    public static final int OK = 0;

    public static final int UNAVAILABLE = 1001;

    public static final int DISABLED = 1002;

    public static final int INVALID_ARGUMENT = 1003;

    public static final int PERSISTENCE_FAILED = 1004;

    private TapDBResultCode() {
    }
}
