package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/**
 * The media's global settings (putMediaGlobalSettings): kept by the runtime, which takes a
 * setting only with a non-empty key, and sent whole with the runtime's start.
 */
public final class MediaGlobalSettings {
    private MediaGlobalSettings() {
    }

    /** Stores the setting in the runtime; false (and nothing passed on) when it is refused. */
    public static boolean put(String key, String value) {
        return key != null && !key.isEmpty() && DirichletRuntime.putPublisherSetting(key, value);
    }

    public static JSONObject globalSettings() {
        try {
            String snapshot = DirichletRuntime.getPublisherSettingsSnapshot();
            return snapshot == null ? new JSONObject() : new JSONObject(snapshot);
        } catch (Throwable unreadable) {
            return new JSONObject();
        }
    }

    public static JSONObject emptyObject() {
        return new JSONObject();
    }
}
