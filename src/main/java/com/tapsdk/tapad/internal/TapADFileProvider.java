/*
 * Gives apps granted access read-only content URIs for SDK files. getUriForFile builds such URIs,
 * and attachInfo checks the manifest entry and creates the ContentFileProvider that maps URIs back
 * to files. query, getType and openFile each check that the URI belongs to this provider, map it
 * to a file, and answer with name and size, a MIME type, or a read-only descriptor. Insert,
 * delete, update and any non-read mode throw.
 */
package com.tapsdk.tapad.internal;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public final class TapADFileProvider extends ContentProvider {
    /**
     * Columns answered when a query passes no projection.
     */
    public static final String[] DEFAULT_PROJECTION = {
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE};

    /**
     * authority stays null until attachInfo runs; resolver is volatile, so query, getType and
     * openFile see the value set there.
     */
    public String authority;
    public volatile ContentFileProvider resolver;

    /**
     * Creates a scoped content URI for a file owned by this SDK.
     */
    public static Uri getUriForFile(final Context context, final String authority, final File file) {
        // Arguments are checked first, so a null context or file, or an empty authority, fails
        // here rather than inside ContentFileProvider.
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (TextUtils.isEmpty(authority)) {
            throw new IllegalArgumentException("authority is empty");
        }
        if (file == null) {
            throw new NullPointerException("file");
        }
        return ContentFileProvider.create(context).getUriForFile(file, authority);
    }

    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        // After the base call, the manifest entry must name an authority, stay unexported and
        // allow URI grants, or attaching fails with an exception.
        super.attachInfo(context, info);
        if (info == null || TextUtils.isEmpty(info.authority)) {
            throw new IllegalArgumentException("TapADFileProvider requires one authority");
        }
        if (info.exported) {
            throw new SecurityException("TapADFileProvider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("TapADFileProvider must grant URI permissions");
        }
        this.authority = info.authority;
        this.resolver = ContentFileProvider.create(context);
    }

    @Override
    public boolean onCreate() {
        // Setup is done in attachInfo after the base call returns, so nothing happens here.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final ContentFileProvider fileProvider = resolver;
        if (fileProvider == null) {
            throw new IllegalStateException("Provider is not attached");
        }
        // checkUri runs before the file lookup, so a foreign URI throws SecurityException before
        // any path is resolved.
        final File file = fileProvider.getFileForUri(checkUri(uri));
        final String[] requested = projection == null ? DEFAULT_PROJECTION : projection;
        final String[] columns = new String[requested.length];
        final Object[] values = new Object[requested.length];
        int writeIndex = 0;
        // Only display name and size are supported. Other requested columns are dropped, and order
        // follows the projection; for example, a projection of _data and size yields a cursor with
        // only the size column.
        for (final String column : requested) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[writeIndex] = OpenableColumns.DISPLAY_NAME;
                values[writeIndex++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns[writeIndex] = OpenableColumns.SIZE;
                values[writeIndex++] = file.length();
            }
        }
        // The arrays are trimmed to the columns actually written, and the cursor holds one row.
        final String[] exactColumns = new String[writeIndex];
        final Object[] exactValues = new Object[writeIndex];
        System.arraycopy(columns, 0, exactColumns, 0, writeIndex);
        System.arraycopy(values, 0, exactValues, 0, writeIndex);
        final MatrixCursor cursor = new MatrixCursor(exactColumns, 1);
        cursor.addRow(exactValues);
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        final ContentFileProvider fileProvider = resolver;
        if (fileProvider == null) {
            throw new IllegalStateException("Provider is not attached");
        }
        final String name = fileProvider.getFileForUri(checkUri(uri)).getName();
        // The extension is the text after the last dot, lower-cased with the root locale, so
        // report.PDF looks up pdf. A name with no dot, one ending in a dot, or an extension
        // MimeTypeMap does not know gives application/octet-stream.
        final int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot + 1 < name.length()) {
            final String extension = name.substring(dot + 1)
                    .toLowerCase(Locale.ROOT);
            final String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
            if (mime != null) return mime;
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode)
            throws FileNotFoundException {
        // Only the exact mode r is accepted; w, rw and null are all refused.
        if (!"r".equals(mode)) {
            throw new SecurityException("TapADFileProvider is read-only");
        }
        final ContentFileProvider fileProvider = resolver;
        if (fileProvider == null) {
            throw new IllegalStateException("Provider is not attached");
        }
        final File file = fileProvider.getFileForUri(checkUri(uri));
        // Directories, missing files and unreadable files give FileNotFoundException instead of a
        // descriptor.
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("File is not readable: " + file);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("TapADFileProvider is read-only");
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("TapADFileProvider is read-only");
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("TapADFileProvider is read-only");
    }

    public final Uri checkUri(final Uri uri) {
        // A URI must use the content scheme and this provider's own authority; anything else,
        // including null, is a SecurityException.
        if (uri == null
                || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !authority.equals(uri.getAuthority())) {
            throw new SecurityException("URI does not belong to TapADFileProvider");
        }
        return uri;
    }
}
