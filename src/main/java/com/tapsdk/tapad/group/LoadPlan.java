package com.tapsdk.tapad.group;

import java.util.List;

/** The runtime's load command for one request: its id and the routes to load. */
public final class LoadPlan {
    public final String requestId;
    public final List<AdRouteEntry> routes;

    public LoadPlan(String requestId, List<AdRouteEntry> routes) {
        this.requestId = requestId;
        this.routes = routes;
    }
}
