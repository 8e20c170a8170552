package com.tapsdk.tapad.group;

/**
 * The ad networks the mediation routes to, by the id the runtime uses (ready_networks 1 to 5) and
 * the name their adapter classes carry (package.Tap + name + format + Loader).
 */
public enum AdNetworkType {
    AD_UNKOWN(0, ""),
    AD_TAP(1, "TapADN"),
    AD_TT(2, "CSJ"),
    AD_GDT(3, "GDT"),
    AD_IQY(4, "IQY"),
    AD_BD(5, "BD");

    private final int value;
    private final String name;

    AdNetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** AD_UNKOWN for an id no network has. */
    public static AdNetworkType getAdNetworkForValue(int value) {
        for (AdNetworkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AD_UNKOWN;
    }
}
