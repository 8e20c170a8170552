package com.tapsdk.tapad.internal.ionia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The stored Ionia security packages: the current one (current.ionia, current_version) and an
 * update staged by some process (candidate.ionia, staged_version, staged_process). A promoted
 * candidate becomes current and raises the rollback floor to its version, so no older package or
 * built-in default is taken after it; a rejected one is dropped.
 */
public final class BundleStore {
    /** This process's name, as staged_process records it. */
    public static final String processName = currentProcessName();

    public final File dir;
    public final SharedPreferences prefs;

    public BundleStore(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dir = new File(app.getNoBackupFilesDir(), "dirichlet/ionia");
        prefs = app.getSharedPreferences("tapad_ionia_bundles", Context.MODE_PRIVATE);
    }

    /** The file's bytes, or null when it is missing, empty or unreadable. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile() || file.length() <= 0 || file.length() > Integer.MAX_VALUE) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream input = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = input.read(data, offset, data.length - offset);
                if (read < 0) {
                    return null;
                }
                offset += read;
            }
            return data;
        } catch (IOException unreadable) {
            return null;
        }
    }

    /** The current package when one is recorded at or above the floor and readable. */
    public synchronized StagedBundle loadCurrent() {
        long current = prefs.getLong("current_version", 0L);
        if (current <= 0L || current < prefs.getLong("rollback_floor", 0L)) {
            return null;
        }
        byte[] data = readBytes(new File(dir, "current.ionia"));
        return data == null ? null : new StagedBundle(data, current, false);
    }

    public synchronized void promote(long version) {
        if (version <= 0L || prefs.getLong("staged_version", 0L) != version) {
            return;
        }
        File candidate = new File(dir, "candidate.ionia");
        File current = new File(dir, "current.ionia");
        if (!candidate.renameTo(current)) {
            return;
        }
        long floor = Math.max(prefs.getLong("rollback_floor", 0L), version);
        prefs.edit()
                .putLong("current_version", version)
                .putLong("rollback_floor", floor)
                .remove("staged_version")
                .remove("staged_process")
                .commit();
    }

    public synchronized void reject(long version) {
        if (version <= 0L) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong("staged_version", 0L) == version) {
            new File(dir, "candidate.ionia").delete();
            editor.remove("staged_version").remove("staged_process");
        }
        if (prefs.getLong("current_version", 0L) == version) {
            new File(dir, "current.ionia").delete();
            editor.remove("current_version");
        }
        editor.commit();
    }

    private static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            return name == null ? "" : name;
        }
        try (FileInputStream input = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = input.read(buffer);
            int end = 0;
            while (end < Math.max(length, 0) && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8);
        } catch (IOException unreadable) {
            return "";
        }
    }
}
