package com.tapsdk.tapad.internal.ionia;

/** Receives a security permission evaluation. */
public interface PermissionCallback {
    void onResult(SecurityResult result);
}
