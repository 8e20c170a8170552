/*
 * Maps a permission scope string to the Android runtime permission names it needs, choosing names
 * by API level where the platform changed them.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class ScopePermissionMapper {
    public static final ScopePermissionMapper INSTANCE = new ScopePermissionMapper();

    private ScopePermissionMapper() {
    }

    /**
     * Unknown scopes give an empty array. scope.writePhotosAlbum also gives an empty array from
     * API 29 (Q), and WRITE_EXTERNAL_STORAGE below it. scope.bluetooth maps to BLUETOOTH_CONNECT
     * and BLUETOOTH_SCAN from API 31 (S), and to BLUETOOTH and BLUETOOTH_ADMIN before that.
     */
    public final String[] getScopePermissions(String scope) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        switch (scope) {
            case "scope.writePhotosAlbum":
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[0] : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            case "scope.bluetooth":
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"} : new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
            case "scope.record":
                return new String[]{"android.permission.RECORD_AUDIO"};
            case "scope.camera":
                return new String[]{"android.permission.CAMERA"};
            case "scope.userLocation":
                return new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            default:
                break;
        }
        return new String[0];
    }
}
