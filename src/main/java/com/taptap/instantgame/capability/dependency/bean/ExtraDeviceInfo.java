/*
 * Holds fps and totalPssMb values plus device, OS and SDK descriptions, and converts to and from
 * JSON through one shared Gson instance. The two-argument constructor fills the descriptive fields
 * from android.os.Build through the mask constructor, while the five-argument one stores what it
 * is given. Companion.fromJson reads back what toString writes and returns null instead of
 * throwing.
 */
package com.taptap.instantgame.capability.dependency.bean;

import android.os.Build;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.ApiMarker;

@ApiMarker
public final class ExtraDeviceInfo {

    /**
     * Shared by toString and Companion.fromJson; Gson skips static fields, so neither this field
     * nor Companion appears in the JSON.
     */
    private static final Gson json = new Gson();

    public static final Companion Companion = new Companion(null);

    private final Integer fps;
    private final Integer totalPssMb;
    private final String device;
    private final String osVersion;
    private final String sdkVersion;

    /** Device, OS and SDK version from this device and build. */
    public ExtraDeviceInfo(Integer fps, Integer totalPssMb) {
        // Mask 28 is 4+8+16: device, osVersion and sdkVersion get build values, while fps and
        // totalPssMb pass through because no bit is tested for them.
        this(fps, totalPssMb, null, null, null, 28, null);
    }

    public ExtraDeviceInfo(Integer fps, Integer totalPssMb,
                           String device, String osVersion, String sdkVersion) {
        this.fps = fps;
        this.totalPssMb = totalPssMb;
        this.device = device;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
    }

    public final String getDevice() {
        return device;
    }

    public final Integer getFps() {
        return fps;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final String getSdkVersion() {
        return sdkVersion;
    }

    public final Integer getTotalPssMb() {
        return totalPssMb;
    }

    @Override
    public String toString() {
        return json.toJson(this);
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final ExtraDeviceInfo fromJson(String jsonStr) {
            if (jsonStr == null) return null;
            try {
                // Gson builds the object without calling these constructors, so keys missing from
                // the JSON leave fields null instead of taking the Build defaults.
                return getJson().fromJson(jsonStr, ExtraDeviceInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public final Gson getJson() {
            return ExtraDeviceInfo.json;
        }
    }

    public ExtraDeviceInfo(Integer fps, Integer totalPssMb,
                           String device,
                           String osVersion,
                           String sdkVersion, int mask, DefaultConstructorMarker marker) {
        // The device string is brand, model and then the device name in parentheses, separated by
        // spaces; the sdkVersion bit supplies a fixed literal.
        this(fps, totalPssMb,
                (mask & 4) != 0 ?
                        Build.BRAND + " " + Build.MODEL + " (" + Build.DEVICE + ")"
                        : device,
                (mask & 8) != 0 ? Build.VERSION.RELEASE : osVersion, (mask & 16) != 0 ? "2.19.0" : sdkVersion);
    }
}
