/*
 * Keeps one TapAdNative per Context in a weak map and initializes the ad SDK from an
 * AdapterInitConfig. getOrCreateAdNative registers an activity-lifecycle callback on the
 * Application at most once. It also removes entries whose Activity is destroyed before it looks up
 * or creates an instance. All map access is synchronized on the map itself, and disposal goes
 * through disposeAdNative, which tolerates null and swallows any Throwable.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.MultiCallback;

public class TapTapADNManagerHolder implements AdapterInitializer {
    private static volatile boolean activityCleanupRegistered = false;
    private static void ensureActivityCleanupRegistered(Context context) {
        // Uses double-checked locking: the volatile flag lets later calls return without taking
        // the lock. If the application context is not an Application, nothing is registered and
        // the flag stays false, so every later call checks again.
        if (activityCleanupRegistered || context == null) return;
        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof Application)) return;
        Application app = (Application) applicationContext;
        synchronized (TapTapADNManagerHolder.class) {
            if (!activityCleanupRegistered) {
                app.registerActivityLifecycleCallbacks(new ActivityCleanupCallbacks());
                activityCleanupRegistered = true;
            }
        }
    }
    /**
     * Keys are held weakly, so an entry also disappears when its Context is garbage-collected;
     * such entries are dropped without dispose being called.
     */
    public static WeakHashMap<Context, TapAdNative> tapAdNativeMap = new WeakHashMap<>();

    public static void requestPermissionIfNecessary(Context context) {
        TapAdManager.get().requestPermissionIfNecessary(context, true);
    }

    public static TapAdNative getOrCreateAdNative(Context context) {
        if (context == null) return null;
        ensureActivityCleanupRegistered(context);
        synchronized (tapAdNativeMap) {
            releaseDestroyedActivitiesLocked();
            TapAdNative adNative = tapAdNativeMap.get(context);
            if (adNative == null) {
                adNative = TapAdManager.get().createAdNative(context);
                tapAdNativeMap.put(context, adNative);
            }
            return adNative;
        }
    }

    static void releaseAdNative(Context context) {
        if (context == null) return;
        TapAdNative adNative;
        synchronized (tapAdNativeMap) {
            // Only the removal is locked. dispose runs outside the lock, so a slow dispose does
            // not block other users of the map.
            adNative = tapAdNativeMap.remove(context);
        }
        disposeAdNative(adNative);
    }

    /**
     * Callers must already hold the tapAdNativeMap lock. Only Activity keys whose isDestroyed() is
     * true are removed, while Application or other Contexts stay. Each entry is removed through
     * the iterator before dispose, which keeps the iteration valid.
     */
    private static void releaseDestroyedActivitiesLocked() {
        Iterator<Map.Entry<Context, TapAdNative>> iterator = tapAdNativeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Context, TapAdNative> entry = iterator.next();
            Context key = entry.getKey();
            boolean destroyed = key instanceof Activity && ((Activity) key).isDestroyed();
            if (destroyed) {
                TapAdNative adNative = entry.getValue();
                iterator.remove();
                disposeAdNative(adNative);
            }
        }
    }

    private static void disposeAdNative(TapAdNative adNative) {
        if (adNative == null) return;
        try { adNative.dispose(); } catch (Throwable ignore) {}
    }

    @Override
    public void initialize(Context context,
                           AdapterInitConfig config,
                           AdapterInitCallback callback) {
        // The three-argument form uses a MultiCallback as the AdnInitializer.
        initialize(
                context,
                config,
                callback,
                new MultiCallback(19)
        );
    }

    public void initialize(Context context,
                           AdapterInitConfig config,
                           AdapterInitCallback callback,
                           AdnInitializer initializer) {
        ensureActivityCleanupRegistered(context);
        // Long.parseLong throws NumberFormatException for a null or non-numeric media id, before
        // either callback is called.
        final boolean scheduled = initializer.init(context, new TapAdConfig.Builder()
                .withMediaId(Long.parseLong(config.getMediaId()))
                .withMediaName(config.getMediaName())
                .withMediaKey(config.getMediaKey())
                .enableDebug(config.isDebug())
                .withMediaVersion("1")
                .withGameChannel(config.getGameChannel())
                .withTapClientId(config.getTapClientId())
                .withCustomController(config.getRawPrivacyController())
                .withAggregationChannel("dirichlet")
                .withData(config.getData())
                .shakeEnabled(config.isEnableShake())
                .build());
        // Success is reported as soon as init returns true, without waiting for any later result.
        // A false result gives failure code 3001.
        if (!scheduled) {
            callback.onFailure(3001, "ADN initialization was not accepted");
            return;
        }
        callback.onSuccess();
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String paidValue, String limitSensitivePersonalInfo) {

    }

    /**
     * The actual and pinned partner versions return the same string.
     */
    public static String dirichletActualPartnerVersion() { return "5.3.4.5"; }

    public static String dirichletPinnedPartnerVersion() { return "5.3.4.5"; }

    public static int dirichletPartnerVersionRule() { return 1; }

    public static int dirichletAdapterVersionRule() { return 1; }

    public static int dirichletCapabilityMask() { return 63; }

    public static boolean dirichletPlatformSupported() { return true; }
}
