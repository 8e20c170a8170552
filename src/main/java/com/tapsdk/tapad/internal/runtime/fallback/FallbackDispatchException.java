package com.tapsdk.tapad.internal.runtime.fallback;

import unnamed.CodeUtils;

/** Failure of a fallback Rust dispatch. */
public final class FallbackDispatchException extends Exception {
    /**
     * @param rustCode Rust status code.
     */
    public FallbackDispatchException(int rustCode) {
        super(CodeUtils.concatInt("fallback Rust dispatch failed: ", rustCode));
    }

    public FallbackDispatchException(Throwable cause) {
        // A wrapped cause reports code -1 in place of a status code.
        super("fallback Rust dispatch failed: -1", cause);
    }
}
