package com.tapsdk.tapad.internal;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/**
 * Whether the SDK's own ad network (ADN) has its publisher: the publisher settings the host put
 * into the runtime. The SDK's ad formats create no core instance before that.
 */
public final class AdnPublisherHolder {
    public static final AdnPublisherHolder INSTANCE = new AdnPublisherHolder();

    private volatile boolean initialized;

    private AdnPublisherHolder() {
    }

    /** True once a module is loaded and the runtime holds publisher settings; kept from then on. */
    public boolean ensureInitialized(Context context, DirichletRuntime runtime, WasmModule module) {
        if (initialized) {
            return true;
        }
        if (context == null || runtime == null || module == null) {
            return false;
        }
        String settings;
        try {
            settings = DirichletRuntime.getPublisherSettingsSnapshot();
        } catch (Throwable unavailable) {
            return false;
        }
        if (TextUtils.isEmpty(settings) || "{}".equals(settings.trim())) {
            return false;
        }
        initialized = true;
        return true;
    }
}
