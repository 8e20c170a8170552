package com.melritec.nsh;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The media read roots: at most {@link #MAX_ROOTS} absolute, existing directories,
 * each path at most {@link #MAX_PATH_BYTES} UTF-8 bytes long.
 */
final class MediaRoots {
    static final int MAX_ROOTS = 32;
    static final int MAX_PATH_BYTES = 4096;

    private MediaRoots() {}

    /** The checked absolute paths of the roots. A null array gives no roots. */
    public static String[] checked(File[] roots) {
        // A null array gives no roots, but a null element inside an array throws.
        if (roots == null) return new String[0];
        // The count is checked before any file system access.
        if (roots.length > MAX_ROOTS)
            throw new IllegalArgumentException(
                    "at most " + MAX_ROOTS + " media read roots, not " + roots.length);
        String[] paths = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            File root = roots[i];
            if (root == null) throw new IllegalArgumentException("media read root " + i + " is null");
            if (!root.isAbsolute())
                throw new IllegalArgumentException("media read root " + i + " is not absolute: " + root);
            if (!root.isDirectory())
                throw new IllegalArgumentException(
                        "media read root " + i + " is not an existing directory: " + root);
            String path = root.getAbsolutePath();
            // The limit is in UTF-8 bytes, not chars. For example, 2048 two-byte characters
            // already reach 4096.
            if (path.getBytes(StandardCharsets.UTF_8).length > MAX_PATH_BYTES)
                throw new IllegalArgumentException("media read root " + i + " is too long");
            paths[i] = path;
        }
        return paths;
    }
}
