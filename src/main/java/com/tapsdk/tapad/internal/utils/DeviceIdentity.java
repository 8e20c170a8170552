package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.UUID;

/**
 * The app install's own ids for ad requests and telemetry: a random id made once per install
 * (no hardware id goes into it) and the first install time. Kept in "tapad_device_info".
 */
public final class DeviceIdentity {
    private static final String PREFS = "tapad_device_info";
    private static volatile DeviceIdentity instance;

    public final Context context;
    /** Cached by callers once resolved; null until then. */
    public volatile Long firstInstallTime;

    private DeviceIdentity(Context context) {
        this.context = context;
    }

    public static DeviceIdentity getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdentity.class) {
                if (instance == null) {
                    Context app = context == null ? null : context.getApplicationContext();
                    instance = new DeviceIdentity(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** The install's id; the same for the life of the install. */
    public synchronized String getId() {
        return idFor("did");
    }

    public synchronized String getAppInstallId() {
        return idFor("app_install_id");
    }

    /** The ad network's local id for this install. */
    public synchronized String getAdnId() {
        return idFor("adn_id");
    }

    private String idFor(String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public InstallRecord readInstallRecord() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return new InstallRecord(info.firstInstallTime);
    }

    /** Stores now as the first install time ("fInstall") unless one is stored already. */
    public synchronized void initFirstInstallTime() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getLong("fInstall", 0L) <= 0L) {
            prefs.edit().putLong("fInstall", System.currentTimeMillis()).commit();
        }
    }
}
