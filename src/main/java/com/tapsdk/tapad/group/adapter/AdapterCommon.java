package com.tapsdk.tapad.group.adapter;

import org.json.JSONObject;

/** Checks shared by the adapter configuration paths. */
public final class AdapterCommon {
    private AdapterCommon() {
    }

    /**
     * The runtime settings every adapter is configured from: effective_data must be a string and
     * is_personalized_ad_enabled a boolean, or the settings are refused.
     */
    public static void validate(JSONObject settings) {
        if (settings == null
                || !(settings.opt("effective_data") instanceof String)
                || !(settings.opt("is_personalized_ad_enabled") instanceof Boolean)) {
            throw new IllegalArgumentException("invalid runtime settings");
        }
    }
}
