package com.tapsdk.tapad.exceptions;

/** An ad SDK request's failure as its callback receives it: a code and a message. */
public class AdException extends Exception {
    public final int code;

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
