/*
 * Exposes the game host to other processes only through call. onCreate, and each call made while a
 * context is available, initialize GameHostBridge with the application context. The method connect
 * returns a Bundle holding the host binder under the key host, and any other method is forwarded
 * to handleCommand. The query, insert, update, delete and getType methods only reject a null uri
 * and return null or 0.
 */
package com.taptap.lite.game;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import unnamed.Checks;
import unnamed.GameHostBridge;

/**
 * 跨进程 Provider：call("connect") 返回宿主 Binder，其余方法交给 {@link GameHostBridge} 处理。
 */
public final class LiteGameHostProvider extends ContentProvider {
    @Override
    public final boolean onCreate() {
        Context ctx = getContext();
        Context appCtx = ctx != null ? ctx.getApplicationContext() : null;
        if (appCtx != null) {
            // Skipped when no context is available; call repeats the initialization before it
            // touches the bridge.
            GameHostBridge bridge = GameHostBridge.INSTANCE;
            GameHostBridge.init(appCtx);
        }
        return true;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Checks.checkParameterNotNull(method, "method");
        Context ctx = getContext();
        Context appCtx = ctx != null ? ctx.getApplicationContext() : null;
        // Without an application context the caller gets a null Bundle.
        if (appCtx == null) {
            return null;
        }
        GameHostBridge bridge = GameHostBridge.INSTANCE;
        GameHostBridge.init(appCtx);
        if (method.equals("connect")) {
            Bundle bundle = new Bundle();
            // connect is matched case-sensitively and never reaches handleCommand.
            bundle.putBinder("host", GameHostBridge.hostBinder);
            return bundle;
        }
        return GameHostBridge.handleCommand(appCtx, method, arg, extras);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Checks.checkParameterNotNull(uri, "uri");
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        Checks.checkParameterNotNull(uri, "uri");
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Checks.checkParameterNotNull(uri, "uri");
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        Checks.checkParameterNotNull(uri, "uri");
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Checks.checkParameterNotNull(uri, "uri");
        return 0;
    }
}
