/*
 * Decides, for one ad network, whether its mediation adapter can be used, and records the findings
 * in an AdapterOptions. detect looks up the network's descriptor, finds the adapter's initializer
 * class and the network SDK's probe class through the given ClassLoaderSource, and then asks the
 * initializer's static methods for versions, a capability mask and platform support. Those methods
 * are reached by reflection through call and callString, and any failure reads as null. Version
 * strings are turned into comparable integers by versionCode.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

import java.lang.reflect.Method;

/**
 * The networks the mediation knows and where their adapters are. Detection looks the adapter's
 * initializer and the network SDK up by class name, and asks the initializer's static
 * dirichlet* methods (where it has them) for versions and support; a missing class or method
 * counts as absent or unsupported, never as present.
 */
public final class AdapterRegistry {
    /**
     * Lists AD_IQY and AD_BD, but descriptors has no entry for them, so detect reports those two
     * as adapter_missing.
     */
    public static final AdNetworkType[] networkTypes = {
            AdNetworkType.AD_TAP, AdNetworkType.AD_TT, AdNetworkType.AD_GDT, AdNetworkType.AD_IQY, AdNetworkType.AD_BD
    };

    private static final AdapterDescriptor[] descriptors = {
            new AdapterDescriptor(AdNetworkType.AD_TAP, "com.tapsdk.tapad.lib_tapadadapter",
                    "com.tapsdk.tapad.lib_tapadadapter.TapTapADNManagerHolder", "com.tapsdk.tapad.TapAdNative"),
            new AdapterDescriptor(AdNetworkType.AD_TT, "com.tapsdk.tapad.lib_csjadapter",
                    "com.tapsdk.tapad.lib_csjadapter.TapCSJManagerHolder", "com.bytedance.sdk.openadsdk.TTAdSdk"),
            new AdapterDescriptor(AdNetworkType.AD_GDT, "com.tapsdk.tapad.lib_gdtadapter",
                    "com.tapsdk.tapad.lib_gdtadapter.TapGDTManagerHolder", "com.qq.e.comm.managers.GDTAdSdk"),
    };

    private AdapterRegistry() {
    }

    /** Null for a network this build has no adapter for. */
    public static AdapterDescriptor getDescriptor(AdNetworkType type) {
        // Linear scan over the descriptors, comparing by identity; the first match wins.
        for (AdapterDescriptor descriptor : descriptors) {
            if (descriptor.networkType == type) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * @param readPartnerVersion whether to ask the adapter for the running SDK's version, which
     *                           touches the network SDK itself
     */
    public static AdapterOptions detect(AdNetworkType type, ClassLoaderSource source, boolean readPartnerVersion) {
        AdapterOptions options = new AdapterOptions();
        options.networkType = type;
        // Set even when the descriptor or adapter is missing, so callers can tell a
        // detected-but-unavailable network from one never checked.
        options.registryDetected = true;
        AdapterDescriptor descriptor = getDescriptor(type);
        if (descriptor == null) {
            options.unavailableReason = "adapter_missing";
            return options;
        }
        // Both lookups run before the adapter check, so sdkFound is filled in even when the method
        // returns early for a missing adapter.
        Class<?> initializer = source.find(descriptor.initClassName);
        options.adapterFound = initializer != null;
        options.sdkFound = source.find(descriptor.sdkProbeClassName) != null;
        if (!options.adapterFound) {
            options.unavailableReason = "adapter_missing";
            return options;
        }
        options.adapterClassName = descriptor.initClassName;
        // A missing method, a non-String return or a thrown exception all yield null, which is
        // stored as an empty name and version code 0.
        String pinned = callString(initializer, "dirichletPinnedPartnerVersion");
        options.adapterVersionName = pinned == null ? "" : pinned;
        options.adapterVersionCode = versionCode(options.adapterVersionName);
        options.minVersion = options.adapterVersionCode;
        // The live version is asked for only when requested and the SDK class exists; otherwise
        // the pinned version stands in, so versionSupported then just means that a pinned version
        // exists and is non-empty.
        String actual = readPartnerVersion && options.sdkFound ? callString(initializer, "dirichletActualPartnerVersion") : pinned;
        options.versionFound = actual != null && !actual.isEmpty();
        options.sdkVersionName = actual == null ? "" : actual;
        options.sdkVersionCode = versionCode(options.sdkVersionName);
        // Supported means a non-empty version was found and it matches the pin exactly as a
        // string; with no pin, any found version passes.
        options.versionSupported = options.versionFound && (pinned == null || pinned.equals(actual));
        Object mask = call(initializer, "dirichletCapabilityMask");
        Object platform = call(initializer, "dirichletPlatformSupported");
        // The mask must be a non-zero Integer and the platform answer must be Boolean.TRUE; a
        // missing method fails both.
        options.featureEnabled = mask instanceof Integer && (Integer) mask != 0 && Boolean.TRUE.equals(platform);
        // Reasons are checked in priority order, so a missing SDK hides a version mismatch. When
        // every check passes, no reason is assigned.
        if (!options.sdkFound) {
            options.unavailableReason = "sdk_missing";
        } else if (!options.versionSupported) {
            options.unavailableReason = "version_mismatch";
        } else if (!Boolean.TRUE.equals(platform)) {
            options.unavailableReason = "platform_unsupported";
        }
        return options;
    }

    private static Object call(Class<?> owner, String methodName) {
        try {
            // getMethod sees public methods only; invoke with a null target works for static
            // methods, and anything it throws is caught as absent.
            Method method = owner.getMethod(methodName);
            return method.invoke(null);
        } catch (Throwable absent) {
            return null;
        }
    }

    private static String callString(Class<?> owner, String methodName) {
        Object value = call(owner, methodName);
        return value instanceof String ? (String) value : null;
    }

    /** "7.8.1.5" reads as 7080105: two decimal digits for each part after the first. */
    static int versionCode(String versionName) {
        if (versionName == null || versionName.isEmpty()) {
            return 0;
        }
        int code = 0;
        String[] parts = versionName.split("\\.");
        for (int i = 0; i < parts.length && i < 4; i++) {
            int part;
            try {
                // Drops everything from the first non-digit onward, so "2-beta" reads as 2; an
                // empty part fails to parse and counts as 0.
                part = Integer.parseInt(parts[i].replaceAll("[^0-9].*$", ""));
            } catch (NumberFormatException notNumber) {
                part = 0;
            }
            code = i == 0 ? part : code * 100 + Math.min(part, 99);
        }
        // Pads short versions to four parts, so "4.5" gives 405 and then 4050000. With four or
        // more parts this loop does nothing, and parts past the fourth are ignored.
        for (int i = parts.length; i < 4; i++) {
            code *= 100;
        }
        return code;
    }
}
