package com.tds.tapdb.sdk;

import android.content.Context;

import unnamed.TapDbRegion;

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

    /**
     * The field the app reads to learn that the SDK's classes load. It is not a constant, so the
     * read loads the class rather than being folded into the caller.
     */
    public static String p = "";

    /**
     * The region the SDK was initialised for; the app reads it to pick its report host. The
     * stand-in is initialised for no other region, so it stays CN.
     */
    public static TapDbRegion v = TapDbRegion.CN;

    /**
     * The SDK's event tracker: g(type, name, properties) queues one event (type 1 a named event,
     * 2-7 the user and device property updates). The stand-in sends nothing.
     */
    public static final Tracker r = new Tracker();

    public static final class Tracker {
        public void g(int type, String name, JSONObject properties) {
        }
    }

    static volatile String user;
    static volatile JSONObject staticProperties = new JSONObject();
    static volatile OaidHandler oaidHandler;
    static volatile String unifiedId;
    static volatile String unifiedIdSource;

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

    /** Sets user properties only where they are not set yet; the stand-in keeps nothing. */
    public static void userInitialize(JSONObject properties) {
    }

    /** Overwrites user properties; the stand-in keeps nothing. */
    public static void userUpdate(JSONObject properties) {
    }

    /**
     * Takes the device's unified id and where it came from (UnifiedIdResultReceiver: the TapTap
     * app woken or its service asked directly); the stand-in keeps them.
     */
    public static void a(Context context, String id, String source) {
        unifiedId = id;
        unifiedIdSource = source;
    }
}
