package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidUtils;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.impl.MsaImpl;

import unnamed.SourceCallback;

/** The OAID of the device's MSA SDK, reached by reflection; without the SDK there is no id. */
public final class DeviceOaidSource implements OaidSource {
    public volatile String cachedOaid = "";

    @Override
    public void fetch(Context context, final SourceCallback callback) {
        MsaImpl msa = new MsaImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        try {
            msa.supported();
        } catch (RuntimeException absent) {
            callback.onResult("");
            return;
        }
        msa.doGet(new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                cachedOaid = OaidUtils.normalize(result);
                callback.onResult(cachedOaid);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                callback.onResult("");
            }
        });
    }

    @Override
    public String getOaid() {
        return cachedOaid;
    }
}
