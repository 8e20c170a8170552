package com.melritec.nsh;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the app's own files read-only as `content://` URIs. A file is
 * named by absolute path and is only served when it lies under one of
 * the app's sandbox roots once symlinks and `..` are resolved.
 */
public final class FilesProvider extends ContentProvider {

    /** The file named by the URI, or null when it is not a file we may serve. */
    private File fileFor(Uri uri) {
        // uriFor stores the whole absolute path as one encoded segment, so the last segment
        // decodes back to the full path.
        String requested = uri.getLastPathSegment();
        if (requested == null) return null;
        // getContext() can be null before the provider is attached; servable then returns null.
        return servable(getContext(), new File(requested));
    }

    private static File[] roots(Context context) {
        return new File[]{
                context.getFilesDir(),
                context.getCacheDir(),
                context.getNoBackupFilesDir(),
                context.getExternalFilesDir(null),
                context.getExternalCacheDir()};
    }

    /**
     * The canonical file when it resolves under a sandbox root, else
     * null.
     */
    public static File servable(Context context, File file) {
        if (context == null) return null;
        return FileRoots.under(file, roots(context));
    }

    /** MIME type by extension, octet-stream when unknown. */
    public static String typeOf(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        // Lowercased so .PNG matches png. A name without a dot looks up "" and falls back to
        // octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    /** The content:// URI for a servable file, or null. */
    public static Uri uriFor(Context context, File file) {
        File canonical = servable(context, file);
        if (canonical == null) return null;
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageName() + ".files")
                .appendPath(canonical.getAbsolutePath())
                .build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileFor(uri);
        return file == null ? "application/octet-stream" : typeOf(getContext(), file);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only plain "r" is accepted; any write mode is refused as not found.
        if (!"r".equals(mode)) throw new FileNotFoundException(uri.toString());
        File file = fileFor(uri);
        // Directories and missing files under a root are refused as well.
        if (file == null || !file.isFile()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // Files outside the roots throw rather than returning null or an empty cursor.
        if (file == null) throw new SecurityException("not one of the app's files: " + uri);
        if (projection == null) projection = new String[]{
                android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Requested columns other than these two stay null.
            if (android.provider.OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = file.getName();
            else if (android.provider.OpenableColumns.SIZE.equals(projection[i])) row[i] = file.exists() ? file.length() : 0L;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; all writes throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
