/*
 * Carries the result of a file system availability check: a flag and an optional error message,
 * both of which can be changed through the setters.
 */
package com.taptap.instantgame.capability.openapis.file;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CheckFileSystemResult {
    private boolean isAvailable;
    private String errorMsg;

    public CheckFileSystemResult(boolean isAvailable, String errorMsg) {
        this.isAvailable = isAvailable;
        this.errorMsg = errorMsg;
    }

    public final String getErrorMsg() {
        return this.errorMsg;
    }

    public final boolean isAvailable() {
        return this.isAvailable;
    }

    public final void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Each set bit in mask replaces an argument with its default: bit 1 sets isAvailable to false
     * and bit 2 sets errorMsg to null, so mask 3 resets both.
     */
    public CheckFileSystemResult(boolean isAvailable, String errorMsg, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : isAvailable, (mask & 2) != 0 ? null : errorMsg);
    }

    public CheckFileSystemResult() {
        this(false, null, 3, null);
    }
}
