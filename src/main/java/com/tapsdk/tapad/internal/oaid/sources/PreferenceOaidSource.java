package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.provider.Settings;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidUtils;

import unnamed.SourceCallback;

/**
 * The OAID Huawei's ads service keeps in the global settings ("pps_oaid"); none while the user
 * limits ad tracking ("pps_track_limit").
 */
public final class PreferenceOaidSource implements OaidSource {
    public volatile String cachedOaid = "";

    @Override
    public void fetch(Context context, SourceCallback callback) {
        String oaid = "";
        try {
            String limited = Settings.Global.getString(context.getContentResolver(), "pps_track_limit");
            if (!"true".equalsIgnoreCase(limited)) {
                oaid = OaidUtils.normalize(Settings.Global.getString(context.getContentResolver(), "pps_oaid"));
            }
        } catch (RuntimeException unavailable) {
            oaid = "";
        }
        cachedOaid = oaid;
        callback.onResult(oaid);
    }

    @Override
    public String getOaid() {
        return cachedOaid;
    }
}
