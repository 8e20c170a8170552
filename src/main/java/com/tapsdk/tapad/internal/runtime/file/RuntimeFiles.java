package com.tapsdk.tapad.internal.runtime.file;

import android.content.Context;

import com.tapsdk.tapad.internal.runtime.download.DownloadPaths;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * The files the core may ask about: a path relative to one of the app's directories, which must
 * stay inside it.
 */
public final class RuntimeFiles {

    private RuntimeFiles() {
    }

    /** The directory of a scope: the app's cache or files directory; null for any other scope. */
    public static File scopeDir(Context context, String scope) {
        if ("cache".equals(scope)) {
            return context.getCacheDir();
        }
        if ("files".equals(scope)) {
            return context.getFilesDir();
        }
        return null;
    }

    /**
     * relPath under base (base itself for an empty path); null when there is no base or the path
     * leads out of it ("../", absolute paths, links).
     */
    public static File resolve(File base, String relPath) throws IOException {
        if (base == null) {
            return null;
        }
        if (relPath == null || relPath.isEmpty()) {
            return base;
        }
        File root = base.getCanonicalFile();
        File file = new File(root, relPath).getCanonicalFile();
        String rootPath = root.getPath() + File.separator;
        return file.getPath().startsWith(rootPath) ? file : null;
    }

    /**
     * The downloaded file of options' "url" (named as the downloader names it), in the download
     * directory or, where it moved, in a fallback one; null when it is in none.
     */
    public static File resolveCached(Context context, JSONObject options) throws IOException {
        String url = options.optString("url", "");
        if (url.isEmpty()) {
            return null;
        }
        String name = DownloadPaths.fileNameFromUrl(url);
        File file = resolve(DownloadPaths.primaryDir(context), name);
        if (file != null && file.exists()) {
            return file;
        }
        for (File root : DownloadPaths.fallbackDirs(context)) {
            File fallback = resolve(root, name);
            if (fallback != null && fallback.exists()) {
                return fallback;
            }
        }
        return null;
    }
}
