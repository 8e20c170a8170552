package com.tapsdk.tapad.group.adapter;

import android.view.ViewGroup;

/** A splash that the network draws into the given container. */
public interface AdapterHostedSplashSession extends AdapterSplashSession {
    void show(ViewGroup container);
}
