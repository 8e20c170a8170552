package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

/**
 * A network's loader for one ad type, as the group loads a route through it.
 */
public interface RouteLoader {
    void load(Context context, AdRouteEntry route, DirichletAdRequest request, AdapterLoadCallback callback);
}
