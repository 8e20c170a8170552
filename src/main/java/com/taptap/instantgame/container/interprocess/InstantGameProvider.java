/*
 * Exposes a content provider whose working entry point is call: the method name picks a handler
 * from JsApiRegistry, and that handler gets the provider's context and the caller's bundle and
 * returns the reply bundle. The table-style operations insert, query, getType, update and delete
 * only check that the URI is non-null. They then return null or zero without reading or writing
 * any data.
 */
package com.taptap.instantgame.container.interprocess;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import unnamed.BundleCallHandler;
import unnamed.JsApiRegistry;
import kotlin.jvm.internal.Intrinsics;

public final class InstantGameProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        // Returning true reports a successful start, since the provider has no state to set up.
        return true;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle bundle) {
        Intrinsics.checkNotNullParameter(method, "method");
        BundleCallHandler handler = JsApiRegistry.getHandler(method);
        if (handler != null) {
            return handler.handleCall(getContext(), bundle);
        }
        // An unregistered method name gives the caller a null bundle instead of an exception, and
        // the arg string is never read.
        return null;
    }
}
