package com.tapsdk.tapad.internal.ionia;

/** A packet for the security module that is too short or missing, so it cannot be read. */
public final class PayloadFormatException extends IllegalArgumentException {
    public PayloadFormatException(String message) {
        super(message);
    }
}
