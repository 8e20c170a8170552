package com.melritec.nsh;

import java.io.File;
import java.io.IOException;

/**
 * Pure path rules behind FilesProvider.
 */
final class FileRoots {

    /**
     * The requested file IF it resolves (symlinks collapse, `..`
     * dies) under one of the given roots; otherwise null. The
     * containment test runs on canonical paths, so
     * `root/../other/secret` normalizes to `other/secret` and is
     * refused.
     */
    public static File under(File candidate, File[] roots) {
        String canonical;
        try {
            canonical = candidate.getCanonicalFile().getAbsolutePath();
        } catch (IOException refused) {
            return null;
        }
        for (File root : roots) {
            // Null roots are skipped; getExternalFilesDir and getExternalCacheDir return null when
            // external storage is unavailable.
            if (root == null) continue;
            String base;
            try {
                base = root.getCanonicalFile().getAbsolutePath();
            } catch (IOException skipped) {
                continue;
            }
            // The separator stops a sibling such as files-other from matching files. The root
            // itself never matches.
            if (canonical.startsWith(base + File.separator)) return new File(canonical);
        }
        return null;
    }

    private FileRoots() {
    }
}
