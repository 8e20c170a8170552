package com.tapsdk.tapad.internal.runtime.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;

/**
 * File checks and names for downloads.
 */
public final class DownloadPaths {

    private DownloadPaths() {
    }

    /** Where downloads go: the app's external files, else its internal files. */
    public static File primaryDir(Context context) {
        File external = context.getExternalFilesDir("tapad_download");
        return external != null ? external : internalDir(context);
    }

    /** Where a download may stand when the primary directory changed since (external storage gone or back). */
    public static File[] fallbackDirs(Context context) {
        File primary = primaryDir(context);
        File internal = internalDir(context);
        return primary.equals(internal) ? new File[0] : new File[]{internal};
    }

    /**
     * The file name an app-install ad's APK is saved under: package, app key and display name,
     * with characters unsafe in file names replaced by '_' and ".apk" added when missing.
     */
    public static String buildApkFileName(String packageName, String fileName, String appKey) {
        String name = (packageName + "_" + appKey + "_" + fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        return name.toLowerCase(java.util.Locale.US).endsWith(".apk") ? name : name + ".apk";
    }

    private static File internalDir(Context context) {
        return new File(context.getFilesDir(), "tapad_download");
    }

    /**
     * 0 when the file matches what the request demands; 1004 when its size differs from a given
     * expected size, 1005 when its MD5 differs from a given MD5. A file that cannot be read fails
     * whichever check was asked for.
     */
    public static int validate(DownloadRequest request, File file) {
        if (request.expectedSize > 0L && (file == null || file.length() != request.expectedSize)) {
            return 1004;
        }
        if (!request.md5.isEmpty()) {
            String actual = file == null ? null : md5Hex(file);
            if (actual == null || !actual.equalsIgnoreCase(request.md5.trim())) {
                return 1005;
            }
        }
        return 0;
    }

    public static String md5Hex(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception unreadable) {
            return null;
        }
    }

    /** A failed copy leaves no partial target behind. */
    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception failed) {
            to.delete();
            return false;
        }
    }

    /**
     * The URL's last path segment, e.g. "https://h/a/b/game.apk?x=1" gives "game.apk"; "download"
     * when there is none. Prepared paths are still checked to stay in the target directory.
     */
    public static String fileNameFromUrl(String url) {
        String name = null;
        try {
            String path = url == null ? null : new URI(url).getPath();
            if (path != null) {
                name = path.substring(path.lastIndexOf('/') + 1);
            }
        } catch (Exception invalid) {
            name = null;
        }
        return name == null || name.isEmpty() || ".".equals(name) || "..".equals(name) ? "download" : name;
    }
}
