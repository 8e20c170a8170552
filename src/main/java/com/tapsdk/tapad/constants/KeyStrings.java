package com.tapsdk.tapad.constants;

/** Builds a registry key from a bundle id and a field suffix. */
public final class KeyStrings {
    private KeyStrings() {
    }

    public static String join(StringBuilder builder, String bundleId, String suffix) {
        return builder.append(bundleId).append(suffix).toString();
    }
}
