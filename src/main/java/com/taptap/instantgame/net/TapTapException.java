/*
 * Throwable subclass carrying a message, which is checked for null after the superclass
 * constructor has run.
 */
package com.taptap.instantgame.net;

import kotlin.jvm.internal.Intrinsics;

public class TapTapException extends Throwable {
    public TapTapException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
