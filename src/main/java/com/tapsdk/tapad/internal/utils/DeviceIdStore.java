package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device ids the SDK was allowed to read or was given, kept so later requests can send them: the
 * ad network's device id (from the core), android id and serial (stored only where the privacy
 * rules allowed reading them), and the security module's device token.
 */
public final class DeviceIdStore {
    private static final String PREFS = "tapad_device_ids";
    private static volatile DeviceIdStore instance;

    private final SharedPreferences prefs;

    private DeviceIdStore(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static DeviceIdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdStore.class) {
                if (instance == null) {
                    instance = new DeviceIdStore(context);
                }
            }
        }
        return instance;
    }

    public String getAdnDid() {
        return prefs.getString("adn_did", "");
    }

    public void setAdnDid(String adnDid) {
        prefs.edit().putString("adn_did", adnDid == null ? "" : adnDid).apply();
    }

    public String getAndroidId() {
        return prefs.getString("android_id", "");
    }

    public void saveAndroidId(String androidId) {
        prefs.edit().putString("android_id", androidId == null ? "" : androidId).apply();
    }

    public String getSerial() {
        return prefs.getString("serial", "");
    }

    public void saveSerial(String serial) {
        prefs.edit().putString("serial", serial == null ? "" : serial).apply();
    }

    public String getDeviceToken() {
        return prefs.getString("device_token", "");
    }

    public void saveDeviceToken(String token) {
        prefs.edit().putString("device_token", token == null ? "" : token).apply();
    }

    /** The channel id sent with security requests; nothing in the first commit stores one, so "". */
    public String getCachedIdentifier() {
        return prefs.getString("channel", "");
    }
}
