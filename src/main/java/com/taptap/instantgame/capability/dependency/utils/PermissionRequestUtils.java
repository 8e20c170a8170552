/*
 * Forwards permission checks and requests to a host requester set through init, and answers false
 * while none is set.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.host.IHostPermissionRequester;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * 权限申请工具
 */
public final class PermissionRequestUtils {
    public static final PermissionRequestUtils INSTANCE = new PermissionRequestUtils();

    private static IHostPermissionRequester permissionRequester = null;

    private PermissionRequestUtils() {
    }

    /**
     * 初始化权限申请工具
     */
    public final void init(IHostPermissionRequester requester) {
        permissionRequester = requester;
    }


    /**
     * 检查权限
     */
    public final boolean checkPermissions(Context context, String[] permissions) {

        // Before init, every permission counts as not granted.
        return permissionRequester != null ? permissionRequester.checkPermissions(context, permissions) : false;
    }

    public final void requestPermissions(Context context, String[] permissions, Function1 onResult) {
        Unit result = null;
        // With a requester, onResult is left for it to call. Without one, onResult gets false
        // immediately on the calling thread, so a waiting caller still gets an answer.
        if (permissionRequester != null) {
            permissionRequester.requestPermissions(context, permissions, onResult);
            result = Unit.INSTANCE;
        }
        if (result == null) {
            onResult.invoke(false);
        }
    }
}
