package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/** Receives one mediation control request's outcome from the runtime bridge, exactly once. */
public interface MediationResultCallback {
    /** The core answered "ready" with the commands the request kind needs. */
    void onResult(JSONObject result);

    /** The core answered with another outcome; result is its whole answer, when there is one. */
    void onFailure(int code, String reason, JSONObject result);

    /** The request could not be answered (timeout, invalid answer, runtime unavailable). */
    void onError(int code, String reason);
}
