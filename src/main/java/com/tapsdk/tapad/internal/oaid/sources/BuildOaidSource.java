package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.os.Build;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidUtils;

import java.lang.reflect.Method;

import unnamed.SourceCallback;

/**
 * The OAID a device build exposes in its framework: Xiaomi's id provider
 * (com.android.id.impl.IdProviderImpl.getOAID), by reflection; other builds have none.
 */
public final class BuildOaidSource implements OaidSource {
    public volatile String cachedOaid = "";

    @Override
    public void fetch(Context context, SourceCallback callback) {
        String oaid = "";
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
                Method getOaid = provider.getMethod("getOAID", Context.class);
                oaid = OaidUtils.normalize((String) getOaid.invoke(provider.newInstance(), context));
            } catch (Throwable absent) {
                oaid = "";
            }
        }
        cachedOaid = oaid;
        callback.onResult(oaid);
    }

    @Override
    public String getOaid() {
        return cachedOaid;
    }
}
