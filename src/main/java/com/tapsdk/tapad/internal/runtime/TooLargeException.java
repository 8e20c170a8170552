package com.tapsdk.tapad.internal.runtime;

/** An asset that is, or grows, larger than its task allows. */
public final class TooLargeException extends Exception {
    public TooLargeException() {
        super("asset exceeds its size limit");
    }
}
