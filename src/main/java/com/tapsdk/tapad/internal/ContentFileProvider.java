/*
 * Translates between files on disk and content URIs whose first path segment names a registered
 * root directory. addRoot stores each root in canonical form under a route name, and create
 * registers whichever of the app's storage directories exist. getUriForFile canonicalizes an
 * existing regular file, picks the deepest root that contains it and appends the remaining path as
 * URI segments. getFileForUri walks the segments back from the named root and rejects any result
 * that canonicalizes outside it.
 */
package com.tapsdk.tapad.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps files under configured canonical roots to content URIs of the form
 * content://<authority>/<root>/<relative-path>, and resolves such URIs back to files.
 * Only existing regular files inside a configured root are served.
 */
public final class ContentFileProvider {
    /**
     * Maps route name to canonical root directory in insertion order. Re-adding a route name
     * replaces its directory but keeps its original position, and that order decides ties in
     * getUriForFile.
     */
    public final LinkedHashMap<String, File> rootDirs = new LinkedHashMap<>();

    /**
     * Create a provider for the app's internal and external storage directories
     * and the external storage root.
     */
    public static ContentFileProvider create(Context context) {
        ContentFileProvider provider = new ContentFileProvider();
        // These storage getters can return null, for example when external storage is unavailable;
        // addRoot skips null, so such roots are simply absent.
        provider.addRoot(context.getExternalFilesDir(null), "external_files");
        provider.addRoot(context.getExternalCacheDir(), "external_cache");
        provider.addRoot(Environment.getExternalStorageDirectory(), "external_root");
        provider.addRoot(context.getFilesDir(), "internal_files");
        provider.addRoot(context.getCacheDir(), "internal_cache");
        return provider;
    }

    public Uri getUriForFile(
            File file,
            String authority
    ) {
        File canonical;
        try {
            canonical = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to canonicalize file", e);
        }
        if (!canonical.isFile()) {
            throw new IllegalArgumentException("Only existing regular files can be shared");
        }

        Map.Entry<String, File> selectedRoot = null;
        for (Map.Entry<String, File> entry : rootDirs.entrySet()) {
            String rootPath = entry.getValue().getPath();
            String filePath = canonical.getPath();
            // Appending the separator stops sibling directories from matching: with root /a/b, the
            // file /a/bc/x fails the prefix /a/b/ and is not inside.
            boolean contains = filePath.equals(rootPath)
                    || filePath.startsWith(rootPath.endsWith(File.separator)
                            ? rootPath
                            : rootPath + File.separator);
            if (contains && (selectedRoot == null
                    || entry.getValue().getPath().length() > selectedRoot.getValue().getPath().length())) {
                selectedRoot = entry;
            }
        }
        if (selectedRoot == null) {
            throw new IllegalArgumentException("File is outside configured roots");
        }

        String rootPath = selectedRoot.getValue().getPath();
        String relativePath = canonical.getPath().substring(rootPath.length());
        if (relativePath.startsWith(File.separator)) {
            relativePath = relativePath.substring(1);
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(selectedRoot.getKey());

        if (!relativePath.isEmpty()) {
            String[] segments = relativePath.split("/");
            for (String segment : segments) {
                builder.appendPath(segment);
            }
        }

        return builder.build();
    }

    public void addRoot(File directory, String routeName) {
        if (directory == null) {
            return;
        }
        try {
            // Storing the canonical form means the prefix tests in both lookup methods compare
            // resolved paths with no . or .. parts.
            rootDirs.put(routeName, directory.getCanonicalFile());
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "Unable to canonicalize root " + routeName, e);
        }
    }

    /**
     * Resolve a content URI back to a canonical file path under a configured root.
     * Throws SecurityException for any URI that cannot be safely mapped.
     */
    public File getFileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A URI must name a root and at least one entry below it, so a URI naming only the root is
        // rejected.
        if (segments.size() < 2) {
            throw new SecurityException("Malformed file URI");
        }

        String routeName = segments.get(0);
        File baseDir = rootDirs.get(routeName);
        if (baseDir == null) {
            throw new SecurityException("Unknown file root");
        }

        File file = baseDir;
        for (int i = 1; i < segments.size(); i++) {
            file = new File(file, segments.get(i));
        }

        File canonical;
        try {
            // Canonicalizing resolves .. segments, so internal_files/../x lands in the root's
            // parent and fails the containment test below.
            canonical = file.getCanonicalFile();
        } catch (IOException e) {
            throw new SecurityException("Unable to canonicalize URI path", e);
        }

        String rootPath = baseDir.getPath();
        String filePath = canonical.getPath();
        boolean contained = filePath.equals(rootPath)
                || filePath.startsWith(rootPath.endsWith(File.separator)
                        ? rootPath
                        : rootPath + File.separator);
        if (!contained) {
            throw new SecurityException("Path escapes configured root");
        }
        return canonical;
    }

}
