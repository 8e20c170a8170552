package com.tapsdk.tapad.internal.runtime.download;

/**
 * How a ranged attempt ended: 1 the whole file is in the temp file (length bytes), 2 the server
 * cannot serve ranges so the task falls back to one stream, 3 cancelled or aborted, 4 failed with
 * errorCode and errorMessage.
 */
public final class AttemptResult {
    public final int status;
    public final long length;
    public final int errorCode;
    public final String errorMessage;

    public AttemptResult(int status, long length, int errorCode, String errorMessage) {
        this.status = status;
        this.length = length;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
