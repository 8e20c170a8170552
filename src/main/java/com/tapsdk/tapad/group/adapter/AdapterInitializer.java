package com.tapsdk.tapad.group.adapter;

import android.content.Context;

/** A network's initializer, named by the config and created by reflection. */
public interface AdapterInitializer {
    void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback);

    void updateGlobalSettings(AdapterInitConfig config, String firstSetting, String secondSetting);
}
