package com.u3d.webglhost.runtime.event;

/**
 * The result of a start (1), play (2), pause (3) or stop (4) request, sent by the host on the
 * "GameHandleCallback" event. Code 0 is success.
 */
public class GameHandleCallback {
    public final int event;
    public final int code;
    public final String message;

    public GameHandleCallback(int event, int code, String message) {
        this.event = event;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
