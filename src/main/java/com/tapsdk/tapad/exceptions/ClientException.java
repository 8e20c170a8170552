package com.tapsdk.tapad.exceptions;

/** An ad request's failure as the SDK reports it: its error code and, when known, its request id. */
public class ClientException extends Exception {
    public final int code;
    public String requestId = "";

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }
}
