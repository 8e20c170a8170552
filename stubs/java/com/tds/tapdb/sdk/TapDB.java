package com.tds.tapdb.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the TapDB analytics SDK (not served by any registry). The app reaches it by
 * reflection; the stand-in keeps the user, static properties and OAID handler it is given and
 * sends nothing anywhere.
 */
public final class TapDB {
    /** Supplies the device's OAID when the SDK asks for it. */
    public interface OaidHandler {
        String getOaid();
    }

    static volatile String user;
    static volatile JSONObject staticProperties = new JSONObject();
    static volatile OaidHandler oaidHandler;

    private TapDB() {
    }

    public static void setUser(String userId) {
        user = userId;
    }

    public static void clearUser() {
        user = null;
    }

    public static void registerStaticProperties(JSONObject properties) {
        staticProperties = properties == null ? new JSONObject() : properties;
    }

    public static void setExternalOaidHandler(OaidHandler handler, int timeoutSeconds, boolean required) {
        oaidHandler = handler;
    }
}
