package com.u3d.webglhost.version;

import com.u3d.webglhost.runtime.TJHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class VersionInfo {
    private VersionInfo() {
    }

    public static String getCommitId() {
        return TJHost.getCommitId();
    }

    public static String getGitCommitId() {
        return TJHost.getCommitId();
    }

    /**
     * A time stamp for file names, e.g. "_20240131_235959"; digits limits the random tail that
     * keeps two files of the same second apart.
     */
    public static String fileNameSuffix(int digits) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
        String tail = Long.toString(System.nanoTime() % (long) Math.pow(10, Math.min(digits, 18)));
        return "_" + time + "_" + tail;
    }
}
