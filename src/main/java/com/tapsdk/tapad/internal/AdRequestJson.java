package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.AdRequest;

import org.json.JSONObject;

/** The request as the JSON object the core's "ad_load_instance" takes; none gives {}. */
public final class AdRequestJson {
    private AdRequestJson() {
    }

    public static JSONObject toJson(AdRequest request) {
        if (request == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(request.toString());
        } catch (Throwable unexpected) {
            return new JSONObject();
        }
    }
}
