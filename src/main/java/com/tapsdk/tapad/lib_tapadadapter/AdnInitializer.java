package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;

/**
 * Starts the ad network's init with the config the adapter built; false when it was not accepted.
 */
public interface AdnInitializer {
    boolean init(Context context, TapAdConfig config);
}
