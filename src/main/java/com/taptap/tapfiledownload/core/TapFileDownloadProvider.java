/*
 * A content provider that stores and serves no data: onCreate reports success, and queries,
 * inserts, updates, deletes and type lookups all return an empty result after checking uri.
 */
package com.taptap.tapfiledownload.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class TapFileDownloadProvider extends ContentProvider {
    @Override
    public final boolean onCreate() {
        Context context = this.getContext();
        if (context != null) {
            context.getApplicationContext();
        }

        return true;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // checkNotNullParameter throws if uri is null; otherwise zero rows are reported as
        // deleted.
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
