/*
 * Wraps the host's ITapEnv in a singleton that also implements ITapEnv, so callers can query it
 * before or after the host registers. init stores the delegate and then sets a volatile flag.
 * Until then, the string getters return "" and the boolean ones return false, each logging.
 * getRequestUriPrefix derives a path prefix from isOverseaLite.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.host.ITapEnv;

import unnamed.ContainerLog;
import kotlin.jvm.internal.Intrinsics;

public final class TapEnvUtil implements ITapEnv {
    public static final TapEnvUtil INSTANCE = new TapEnvUtil();
    private static final String TAG = "TapEnvUtil";
    private static volatile boolean initialized;
    private static ITapEnv tapEnv;

    private TapEnvUtil() {
    }

    /**
     * Logs an error on every call while no delegate is set, so each public method logs on each
     * uninitialized use.
     */
    private final ITapEnv getTapEnv() {
        if (tapEnv == null) {
            ContainerLog.Logger2.e(TAG, "tapEnv is not initialized");
        }
        return tapEnv;
    }

    @Override
    public String getHostAppId() {
        String orDefault;
        ITapEnv env = getTapEnv();
        // A missing delegate and a null value from it both give "", so callers never get null.
        return (env == null || (orDefault = env.getHostAppId()) == null) ? "" : orDefault;
    }

    @Override
    public String getLanguage() {
        String orDefault;
        ITapEnv env = getTapEnv();
        return (env == null || (orDefault = env.getLanguage()) == null) ? "" : orDefault;
    }

    /**
     * Returns "/mi" in oversea-lite mode and "" otherwise. Before init this counts as not
     * oversea-lite.
     */
    public final String getRequestUriPrefix() {
        return isOverseaLite() ? "/mi" : "";
    }

    @Override
    public String getTapVersion() {
        String orDefault;
        ITapEnv env = getTapEnv();
        return (env == null || (orDefault = env.getTapVersion()) == null) ? "" : orDefault;
    }

    /**
     * tapEnv is written before the volatile flag, so a thread that reads isInitialized() as true
     * also sees the delegate.
     */
    public final void init(ITapEnv tapEnv) {
        Intrinsics.checkNotNullParameter(tapEnv, "tapEnv");
        TapEnvUtil.tapEnv = tapEnv;
        initialized = true;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isNightMode() {
        // When uninitialized, this logs the getTapEnv error twice plus this warning, then returns
        // false.
        if (getTapEnv() == null) {
            ContainerLog.Logger2.w(TAG, "tapEnv is not initialized, return false for isNightMode() by default");
        }
        ITapEnv env = getTapEnv();
        if (env != null) {
            return env.isNightMode();
        }
        return false;
    }

    @Override
    public boolean isOverseaLite() {
        if (getTapEnv() == null) {
            ContainerLog.Logger2.w(TAG, "tapEnv is not initialized, return false for isOverseaLite() by default");
        }
        ITapEnv env = getTapEnv();
        if (env != null) {
            return env.isOverseaLite();
        }
        return false;
    }
}
