package com.tapsdk.tapad.group.adapter;

import android.app.Activity;

/** An interstitial that the network shows in its own screen. */
public interface AdapterHostedInterstitialSession extends AdapterInterstitialSession {
    void show(Activity activity);
}
