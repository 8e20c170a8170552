/*
 * Decides whether TapDB reporting is disabled for a run.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import kotlin.jvm.internal.Intrinsics;
import java.util.Locale;

import unnamed.StringUtils;

public final class TapDBRuntimeModePolicy {
    public static final TapDBRuntimeModePolicy INSTANCE = new TapDBRuntimeModePolicy();

    private TapDBRuntimeModePolicy() {
    }

    public final boolean isDisabled(boolean isDebug, boolean isAutoTest, boolean isGameDebug, boolean isGameTool, boolean isSceTestMode, String envType) {
        // Any test, debug or tool flag disables it, as does envType "debug" or "test" after
        // trimming and lower-casing. isDebug only counts when envType is null or empty, so "
        // Release " overrides it.
        String lowerCase = envType != null ? StringUtils.trim(envType).toString().toLowerCase(Locale.ROOT) : null;
        return isAutoTest || isGameDebug || isGameTool || isSceTestMode || Intrinsics.areEqual(lowerCase, "debug") || Intrinsics.areEqual(lowerCase, "test") || ((lowerCase == null || lowerCase.length() == 0) && isDebug);
    }
}
