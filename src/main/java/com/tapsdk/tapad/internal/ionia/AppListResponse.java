package com.tapsdk.tapad.internal.ionia;

import java.util.List;

/** An installed-app list answer: status 1 when the list was read, and its apps. */
public final class AppListResponse {
    public final int status;
    public final List<AppInfo> apps;

    public AppListResponse(int status, List<AppInfo> apps) {
        this.status = status;
        this.apps = apps;
    }
}
