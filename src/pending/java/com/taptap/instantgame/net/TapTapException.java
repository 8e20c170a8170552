package com.taptap.instantgame.net;

import unnamed.CommonUtils2;

/**
 * Extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
public class TapTapException extends Throwable {
    public TapTapException(String message) {
        super(message);
        CommonUtils2.checkParameterNotNull(message, "message");
    }
}
