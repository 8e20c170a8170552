/*
 * Wraps one target object and serves it through several callback methods, each of which casts
 * target to the type it needs. reportAppState turns an app-state event into a deferred heartbeat
 * task and a JSON analytics event, and drops events older than the bridge's foreground cutoff.
 * getOaid walks an ordered cascade of brand and system-property checks. At the first match it
 * reads a device id through a helper method, a bound vendor service or reflection, and returns an
 * empty string on any failure. onResult only releases a waiting latch.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter class serving several callback interfaces. The type of target has to match the
 * method called, or the cast inside it throws ClassCastException. kind records the creator's slot.
 */
public final class TaskAdapter implements OaidValueCallback, AppStateListener {
    public final int kind;
    /**
     * The cast type depends on the method called: NativeBridge for reportAppState, OaidHelper for
     * getOaid and CountDownLatch for onResult.
     */
    public final Object target;

    public TaskAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * dispatchDelayMs is compared against the bridge's cutoff and is then passed to the analytics
     * sink as the event's scheduling value.
     */
    public void reportAppState(AppStateEvent state, long dispatchDelayMs) {
        NativeBridge nativeBridge = (NativeBridge) this.target;
        if (state == null) {
            return;
        }
        // Once a cutoff is set, events whose value is below it are dropped before either sink sees
        // them; with cutoff 500, a value of 499 returns here and 500 goes on.
        if (nativeBridge.foregroundCutoffSet && dispatchDelayMs < nativeBridge.foregroundTimestamp) {
            return;
        }
        HeartbeatClient heartbeatScheduler = nativeBridge.heartbeatScheduler;
        if (heartbeatScheduler != null) {
            int eventType = state.eventType;
            // Only start, background and start-from-background events (types 1 to 3) reach the
            // heartbeat scheduler; type 4 heartbeats are sent only to analytics.
            if (eventType == 2 || eventType == 3 || eventType == 1) {
                // The flag is true unless the app is in background (appState 3), so an event with
                // appState 3 and eventType 2 enqueues false, stamped with both the monotonic clock
                // and the wall clock.
                heartbeatScheduler.enqueue(new DeferredTask2(heartbeatScheduler, state.appState != 3, SystemClock.elapsedRealtime(), System.currentTimeMillis()));
            }
        }
        AnalyticsClient analyticsClient = nativeBridge.analyticsSink;
        if (analyticsClient != null) {
            JSONObject args = new JSONObject();
            JSONObject event = new JSONObject();
            try {
                // An appState outside 1 to 3 makes throw null raise a NullPointerException; the
                // catch below takes only JSONException, so that error leaves this method and
                // nothing is sent.
                int appStateValue = state.appState;
                String appStateString;
                if (appStateValue == 1) {
                    appStateString = "active";
                } else if (appStateValue == 2) {
                    appStateString = "inactive";
                } else if (appStateValue == 3) {
                    appStateString = "background";
                } else {
                    throw null;
                }
                args.put("app_state", appStateString);
                args.put("app_state_seq", state.sequence);
                int heartbeatType = state.heartbeatType;
                // Zero means no heartbeat trigger, so the key is left out of args.
                if (heartbeatType != 0) {
                    args.put("heartbeat_type", AtomicHelpers.triggerName(heartbeatType));
                }
                // For example eventType 3 with appState 1 yields action app_start_from_background
                // with args app_state active.
                int eventType2 = state.eventType;
                String actionString;
                if (eventType2 == 1) {
                    actionString = "app_start";
                } else if (eventType2 == 2) {
                    actionString = "app_background";
                } else if (eventType2 == 3) {
                    actionString = "app_start_from_background";
                } else if (eventType2 == 4) {
                    actionString = "app_heartbeat";
                } else {
                    throw null;
                }
                event.put("action", actionString);
                event.put("extra", new JSONObject());
                event.put("args", args);
            } catch (JSONException e) {
                // the event is sent as far as it was built
            }
            // Runs even after a JSONException, so a partly filled event can still be scheduled.
            analyticsClient.scheduleEvent(event, dispatchDelayMs);
        }
    }

    public String getOaid() {
        boolean globalRom;
        String string;
        OaidHelper oaid = (OaidHelper) this.target;
        // The whole cascade sits in one try that catches Throwable, so reflection misses, binding
        // errors and helper failures all end as an empty string.
        try {
            // Branches are checked in order and the first match returns, so a device that matches
            // several brand tests is handled only by the earliest one.
            if (OaidHelper.isBrandMatch("LENOVO") || OaidHelper.matchesIgnoreCase(Build.BRAND, "ZUK") || OaidHelper.toLowerSafe(Build.MANUFACTURER).contains("moto") || OaidHelper.toLowerSafe(Build.BRAND).contains("moto") || OaidHelper.matchesIgnoreCase(Build.BRAND, "MOTOROLA")) {
                if (oaid.isPackageInstalled("com.zui.deviceidservice")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
                    return oaid.bindForId(intent, new MultiCallback(21));
                }
                // A matching device without the id service package gets no id, and later branches
                // are not tried.
                return "";
            }
            if (OaidHelper.isBrandMatch("MEIZU") || OaidHelper.toLowerSafe(Build.DISPLAY).contains("flyme")) {
                return oaid.getMeizuOaid();
            }
            if (OaidHelper.isBrandMatch("NUBIA")) {
                return oaid.getNubiaOaid();
            }
            // This branch is taken only when none of the four checks for this brand family match;
            // any one of them leads to the else block below.
            if (!OaidHelper.isBrandMatch("XIAOMI") && !OaidHelper.matchesIgnoreCase(Build.BRAND, "REDMI") && !OaidHelper.isBrandMatch("BLACKSHARK") && OaidHelper.getSystemProperty("ro.miui.ui.version.name").isEmpty()) {
                if (OaidHelper.isBrandMatch("SAMSUNG")) {
                    if (!oaid.isPackageInstalled("com.samsung.android.deviceidservice")) {
                        return "";
                    }
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"));
                    return oaid.bindForId(intent, new MultiCallback(20));
                } else if (OaidHelper.isBrandMatch("VIVO") || !OaidHelper.getSystemProperty("ro.vivo.os.version").isEmpty()) {
                    return oaid.getVivoOaid();
                } else {
                    if (OaidHelper.isBrandMatch("ASUS")) {
                        if (!oaid.isPackageInstalled("com.asus.msa.SupplementaryDID")) {
                            return "";
                        }
                        Intent intent2 = new Intent("com.asus.msa.action.ACCESS_DID");
                        intent2.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
                        return oaid.bindForId(intent2, new MultiCallback(25));
                    }
                    // When the bind here returns empty, control falls through to the next check,
                    // which also matches this brand and retries through getHuaweiOaid.
                    if (OaidHelper.isBrandMatch("HONOR") && !OaidHelper.isBrandMatch("HUAWEI")) {
                        if (oaid.isPackageInstalled("com.hihonor.id")) {
                            Intent intent3 = new Intent("com.hihonor.id.HnOaIdService");
                            intent3.setPackage("com.hihonor.id");
                            string = oaid.bindForId(intent3, new IdServiceCallback(oaid, 1));
                        } else {
                            string = "";
                        }
                        if (!string.isEmpty()) {
                            return string;
                        }
                    }
                    if (OaidHelper.isBrandMatch("HUAWEI") || OaidHelper.isBrandMatch("HONOR")) {
                        return oaid.getHuaweiOaid();
                    }
                    // Stays false unless the reflective call returns a non-empty value; any
                    // exception leaves it false.
                    boolean hasOsBrand = false;
                    try {
                        Object osBrand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand", new Class[0]).invoke(null, new Object[0]);
                        hasOsBrand = osBrand != null && !osBrand.toString().isEmpty();
                    } catch (Throwable th) {
                        // BuildEx is only present on Huawei system builds
                    }
                    // The system is treated as the vendor's own build when any one of the
                    // reflected brand and the two version properties is non-empty, and that case
                    // goes to getHuaweiOaid.
                    if (!hasOsBrand && OaidHelper.getSystemProperty("ro.build.version.emui").isEmpty() && OaidHelper.getSystemProperty("ro.build.version.magic").isEmpty()) {
                        if (OaidHelper.isBrandMatch("OPPO") || OaidHelper.matchesIgnoreCase(Build.BRAND, "REALME") || !OaidHelper.getSystemProperty("ro.build.version.opporom").isEmpty() || OaidHelper.isBrandMatch("ONEPLUS")) {
                            String heytapOaid = oaid.getHeytapOaid();
                            // The second helper is consulted only when the first returns an empty
                            // string.
                            return heytapOaid.isEmpty() ? oaid.getOplusOaid() : heytapOaid;
                        } else if (OaidHelper.toLowerSafe(Build.MANUFACTURER).contains("cool") || OaidHelper.toLowerSafe(Build.BRAND).contains("cool") || OaidHelper.toLowerSafe(Build.MODEL).contains("cool") || oaid.isPackageInstalled("com.coolpad.deviceidsupport")) {
                            // Entry can come from a name match alone, so the package is checked
                            // again before binding.
                            if (!oaid.isPackageInstalled("com.coolpad.deviceidsupport")) {
                                return "";
                            }
                            Intent intent4 = new Intent();
                            intent4.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"));
                            return oaid.bindForId(intent4, new IdServiceCallback(oaid, 0));
                        } else if (OaidHelper.matchesIgnoreCase(OaidHelper.getSystemProperty("ro.odm.manufacturer"), "PRIZE")) {
                            Context context = oaid.context;
                            if (context == null) {
                                return "";
                            }
                            Object systemService = context.getSystemService("keyguard");
                            if (!(systemService instanceof KeyguardManager)) {
                                return "";
                            }
                            KeyguardManager keyguardManager = (KeyguardManager) systemService;
                            // getDeclaredMethod throws NoSuchMethodException when the method is
                            // absent, and the outer catch turns that into an empty string.
                            Method isSupportedMethod = keyguardManager.getClass().getDeclaredMethod("isSupported", new Class[0]);
                            Object supported = isSupportedMethod;
                            // A first invoke that fails with IllegalAccessException is retried
                            // once after setAccessible(true); other exceptions go to the outer
                            // catch.
                            try {
                                supported = isSupportedMethod.invoke(keyguardManager, new Object[0]);
                            } catch (IllegalAccessException e) {
                                isSupportedMethod.setAccessible(true);
                                supported = isSupportedMethod.invoke(keyguardManager, new Object[0]);
                            }
                            // Anything other than Boolean.TRUE, including null or a non-boolean
                            // result, stops the lookup with an empty string.
                            if (!Boolean.TRUE.equals(supported)) {
                                return "";
                            }
                            Method obtainOaidMethod = ((KeyguardManager) systemService).getClass().getDeclaredMethod("obtainOaid", new Class[0]);
                            try {
                                systemService = obtainOaidMethod.invoke(systemService, new Object[0]);
                            } catch (IllegalAccessException e2) {
                                obtainOaidMethod.setAccessible(true);
                                systemService = obtainOaidMethod.invoke(systemService, new Object[0]);
                            }
                            // systemService now holds the value returned by obtainOaid, not the
                            // service object.
                            if (systemService == null) {
                                return "";
                            }
                            return systemService.toString();
                        } else if (!OaidHelper.getSystemProperty("ro.build.freeme.label").isEmpty()) {
                            if (!oaid.isPackageInstalled("com.android.creator")) {
                                return "";
                            }
                            Intent intent5 = new Intent("android.service.action.msa");
                            intent5.setPackage("com.android.creator");
                            return oaid.bindForId(intent5, new MultiCallback(22));
                        } else if (OaidHelper.getSystemProperty("ro.build.uiversion").isEmpty() || !oaid.isPackageInstalled("com.qiku.id")) {
                            return "";
                        } else {
                            Intent intent6 = new Intent("qiku.service.action.id");
                            intent6.setPackage("com.qiku.id");
                            return oaid.bindForId(intent6, new MultiCallback(24));
                        }
                    } else {
                        return oaid.getHuaweiOaid();
                    }
                }
            } else {
                // globalRom is true when the GMS version property is set, or when the region is not "CN"
                // and mod_device ends with "_global". In that case no id is returned.
                if (OaidHelper.getSystemProperty("ro.com.google.gmsversion").isEmpty()) {
                    if (OaidHelper.matchesIgnoreCase(OaidHelper.getSystemProperty("ro.miui.region"), "CN")) {
                        globalRom = false;
                    } else {
                        globalRom = OaidHelper.toLowerSafe(OaidHelper.getSystemProperty("ro.product.mod_device")).endsWith("_global");
                    }
                } else {
                    globalRom = true;
                }
                if (globalRom) {
                    return "";
                }
                return oaid.getIdProviderOaid();
            }
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * The error text is ignored; each call lowers the latch count by one, whether or not the
     * lookup succeeded.
     */
    @Override
    public void onResult(String error) {
        ((CountDownLatch) this.target).countDown();
    }
}
