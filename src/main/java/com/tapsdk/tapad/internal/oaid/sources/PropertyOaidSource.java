package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidUtils;
import com.tapsdk.tapad.oaid.impl.OaidProperties;

import unnamed.SourceCallback;

/** The settings OAID: the value held in OaidProperties (none unless set there). */
public final class PropertyOaidSource implements OaidSource {
    @Override
    public void fetch(Context context, SourceCallback callback) {
        callback.onResult(getOaid());
    }

    @Override
    public String getOaid() {
        return OaidUtils.normalize(OaidProperties.oaid);
    }
}
