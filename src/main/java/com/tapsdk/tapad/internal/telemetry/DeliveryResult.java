package com.tapsdk.tapad.internal.telemetry;

/**
 * How one batch post went: status 0 a response came (any HTTP code), 1 another error, 2 no URL or
 * body, 3 a timeout; httpCode is -1 without a response.
 */
public final class DeliveryResult {
    public final int status;
    public final int httpCode;
    public final String body;

    public DeliveryResult(int status, int httpCode, String body) {
        this.status = status;
        this.httpCode = httpCode;
        this.body = body;
    }
}
