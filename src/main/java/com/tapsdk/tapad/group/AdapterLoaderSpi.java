package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

/**
 * Builds the request a network's loader takes for its ad type from a route and the publisher's
 * request, and loads it.
 */
public interface AdapterLoaderSpi {
    void load(Context context, AdRouteEntry route, DirichletAdRequest request, AdapterLoadCallback callback);
}
