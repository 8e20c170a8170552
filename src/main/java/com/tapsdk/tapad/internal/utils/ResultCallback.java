package com.tapsdk.tapad.internal.utils;

/** The outcome of a background computation submitted to the SDK's pool. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onError(Exception exception);
}
