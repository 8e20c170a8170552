package com.tapsdk.tapad.oaid;

/**
 * Why an OAID fetch failed. Unchecked, since the MSA probe throws it from supported() and the
 * fetch paths hand it to IGetter.onOAIDGetError.
 */
public class OaidException extends RuntimeException {

    public OaidException(String message) {
        super(message);
    }

    public OaidException(Throwable cause) {
        super(cause);
    }
}
