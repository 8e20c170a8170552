package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

/**
 * GDTSDK banner AdLoader: the mediation finds it by name for a GDT banner route; each load is one
 * {@link TapGDTBannerSession}, whose UnifiedBannerView needs the Activity it shows in.
 */
public final class TapGDTBannerLoader implements AdapterBannerLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> callback) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        if (!(context instanceof Activity)) {
            callback.onFailure(-1, "gdt banner needs an activity");
            return;
        }
        new TapGDTBannerSession((Activity) context, request, callback).load(callback);
    }
}
