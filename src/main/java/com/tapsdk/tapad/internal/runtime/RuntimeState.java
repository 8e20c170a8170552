package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.TapAdCustomController;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the SDK may collect now. The publisher's privacy controller decides each kind of data;
 * the core's privacy collection (from its platform effects) can only narrow that further, and
 * withdraws all collection when it says "enabled": false. Every change bumps generation, so
 * values cached under an older generation are dropped, and runs the listeners.
 */
public final class RuntimeState {
    public static final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    public static final AtomicLong generation = new AtomicLong(1L);
    /** The controller of the running init; null before init, so nothing is collected then. */
    public static volatile TapAdCustomController privacyController;
    /** The core's privacy collection, or null while it has sent none. */
    public static volatile JSONObject collection;

    private RuntimeState() {
    }

    /** Clears the core's collection (and, with clearController, the controller) for a new init. */
    public static void reset(JSONObject initialCollection, boolean clearController) {
        collection = initialCollection;
        if (clearController) {
            privacyController = null;
        }
        generation.incrementAndGet();
    }

    /**
     * Takes the core's privacy collection; a null or unreadable one (fromPlatformEffects false)
     * withdraws the core's narrowing. Listeners run after the change.
     */
    public static void updatePrivacy(JSONObject privacyCollection, boolean fromPlatformEffects) {
        collection = privacyCollection;
        generation.incrementAndGet();
        for (Runnable listener : listeners) {
            try {
                listener.run();
            } catch (Throwable ignored) {
            }
        }
    }

    public static long currentGeneration() {
        return generation.get();
    }

    public static boolean isCurrentGeneration(long startedAt) {
        return generation.get() == startedAt;
    }

    /** The key values are cached under: they stand only for this generation. */
    public static Object getKey() {
        return Long.valueOf(generation.get());
    }

    /** False once the core has withdrawn collection. */
    public static boolean isPrivacyEnabled() {
        JSONObject current = collection;
        return current == null || current.optBoolean("enabled", true);
    }

    /** Whether the core's collection lets the SDK gather this kind of data. */
    private static boolean coreAllows(String kind) {
        JSONObject current = collection;
        return current == null || (current.optBoolean("enabled", true) && current.optBoolean(kind, true));
    }

    /** The caller's own permission for a device id, within what the core allows. */
    public static boolean isAllowed(boolean callerAllows) {
        return callerAllows && coreAllows("android_id");
    }

    /** Whether device ids may be gathered or stored at all. */
    public static boolean isAllowed() {
        return privacyController != null && isPrivacyEnabled();
    }

    public static boolean isOaidAllowed() {
        TapAdCustomController controller = privacyController;
        return controller != null && controller.isCanUseOaid() && coreAllows("oaid");
    }

    public static boolean allowLocation() {
        TapAdCustomController controller = privacyController;
        return controller != null && controller.isCanUseLocation() && coreAllows("location");
    }

    public static boolean allowInstalledPackages() {
        TapAdCustomController controller = privacyController;
        return controller != null && controller.alist() && coreAllows("installed_packages");
    }

    public static boolean allowWifiBssid() {
        TapAdCustomController controller = privacyController;
        return controller != null && controller.isCanUseWifiState() && controller.isCanUseBssid() && coreAllows("wifi_bssid");
    }

    public static boolean allowWifiSsid() {
        TapAdCustomController controller = privacyController;
        return controller != null && controller.isCanUseWifiState() && controller.isCanUseSsid() && coreAllows("wifi_ssid");
    }

    public static boolean allowSensors() {
        TapAdCustomController controller = privacyController;
        return controller != null && controller.isCanUseSensor() && coreAllows("sensors");
    }

    /** Security signals (Ionia) ride on the same consent as any collection. */
    public static boolean isSecurityAvailable() {
        return isAllowed() && coreAllows("security");
    }
}
