package com.tapsdk.tapad.internal.ionia;

/** Receives an installed-app list answer. */
public interface AppListCallback {
    void onResult(AppListResponse response);
}
