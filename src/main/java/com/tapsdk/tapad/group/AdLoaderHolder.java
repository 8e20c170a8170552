package com.tapsdk.tapad.group;

/**
 * A route of a load command with the loader made for it.
 */
public final class AdLoaderHolder {
    public final AdRouteEntry route;
    public final RouteLoader loader;

    public AdLoaderHolder(AdRouteEntry route, RouteLoader loader) {
        this.route = route;
        this.loader = loader;
    }
}
