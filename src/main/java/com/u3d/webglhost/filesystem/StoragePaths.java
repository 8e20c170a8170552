/*
 * Builds fixed subdirectory paths under two base directories, both resolved once when the class is
 * first initialized. They are read from AppContextHolder.appContext, which must already be set by
 * then. The external base is the parent of the app's external cache directory and is empty when
 * storage is not mounted or that directory is unavailable. The internal base is the app's data
 * directory. None of the getters creates a directory; they only concatenate strings.
 */
package com.u3d.webglhost.filesystem;

import android.os.Environment;

import com.u3d.webglhost.util.AppContextHolder;

import java.io.File;

/**
 * 项目存储路径常量类
 *
 */
public class StoragePaths {
    /**
     * Resolved at class initialization and never refreshed, so a later mount or unmount of
     * external storage is not picked up.
     */
    private static final String externalDir = getExternalStorageDir();
    private static final String internalDir = getInternalStorageDir();

    private static String getInternalStorageDir() {
        File dataDir = AppContextHolder.appContext.getDataDir();
        return dataDir == null ? "" : dataDir.getAbsolutePath();
    }

    /**
     * Example: an external cache dir of /storage/emulated/0/Android/data/app/cache yields
     * /storage/emulated/0/Android/data/app, so getTempDir returns
     * /storage/emulated/0/Android/data/app/temp.
     */
    private static String getExternalStorageDir() {
        String path = "";
        String storeState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storeState)) {
            File externalCacheDir = AppContextHolder.appContext.getExternalCacheDir();
            if (externalCacheDir != null) {
                File parentDir = externalCacheDir.getParentFile();
                if (parentDir != null) {
                    path = parentDir.getAbsolutePath();
                }
            }
        }
        return path;
    }

    /**
     * With an empty base this and the other getters return root-level paths such as "/profile".
     */
    public static String getProfileDir() {
        StringBuilder sb = new StringBuilder()
                .append(externalDir)
                .append("/profile");
        return sb.toString();
    }

    public static String getTempDir() {
        StringBuilder sb = new StringBuilder()
                .append(externalDir)
                .append("/temp");
        return sb.toString();
    }

    public static String getFontDir() {
        StringBuilder sb = new StringBuilder()
                .append(externalDir)
                .append("/font");
        return sb.toString();
    }

    public static String getInternalTempDir() {
        StringBuilder sb = new StringBuilder()
                .append(internalDir)
                .append("/temp");
        return sb.toString();
    }

    /**
     * Builds the same string as getProfileDir.
     */
    public static String getExternalProfileDir() {
        StringBuilder sb = new StringBuilder()
                .append(externalDir)
                .append("/profile");
        return sb.toString();
    }

    public static String getUsrDir() {
        StringBuilder sb = new StringBuilder()
                .append(internalDir)
                .append("/usr");
        return sb.toString();
    }

    public static String getStoreDir(){
        StringBuilder sb = new StringBuilder()
                .append(internalDir)
                .append("/store");
        return sb.toString();
    }
}
