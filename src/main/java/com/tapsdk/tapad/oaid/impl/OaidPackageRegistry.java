package com.tapsdk.tapad.oaid.impl;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The packages whose stored OAID data this process has handled (cleared or kept). */
public final class OaidPackageRegistry {
    private static final Set<String> PACKAGES = Collections.synchronizedSet(new LinkedHashSet<String>());

    private OaidPackageRegistry() {
    }

    public static void register(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            PACKAGES.add(packageName);
        }
    }

    public static boolean isRegistered(String packageName) {
        return PACKAGES.contains(packageName);
    }
}
