package com.u3d.webglhost.runtime.listener;

/**
 * The outcome of a TJGameHandle request (start, play, pause, stop).
 */
public interface OnTJHandleListener {
    void onSuccess();

    void onFailure(Throwable th);
}
