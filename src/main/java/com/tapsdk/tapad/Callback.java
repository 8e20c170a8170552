package com.tapsdk.tapad;

import com.tapsdk.tapad.exceptions.AdException;

/** The outcome of a request to the ad SDK that returns nothing but success or an error. */
public interface Callback {
    void onSuccess();

    void onError(AdException exception);
}
