/*
 * Runs an in-app update flow whose state is stored in the "app-update-transfer" preferences.
 * runAction builds a key from the normalized URL, the requested version and the installed version
 * code, and compares it with the stored key to decide whether to reuse, restart or clear a
 * transfer. A transfer is either a system DownloadManager entry, whose id is stored under
 * "download", or the static ApkUpdater task writing into a per-transfer folder under the cache
 * directory. Finished packages are checked against the installed package before installOrRequest
 * hands them to the system installer or asks for install permission first. The static currentTask
 * and scanned fields are shared across instances and read under a lock on the class.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.taptap.lite.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.HttpUrl;

public final class AppUpdateManager {
    /**
     * In-process download task shared by all instances; runAction and resetIfOutdated only replace
     * or cancel it while holding the class lock.
     */
    public static ApkUpdater currentTask;
    /**
     * Set after the first stale-file sweep, so removeStaleFiles deletes leftovers at most once per
     * process.
     */
    public static boolean scanned;

    /**
     * Held weakly so a closed page is not kept alive; startOnUiThread fails once it has been
     * collected.
     */
    public final WeakReference activityRef;
    public final Context appContext;
    /**
     * Supplies the installed package info and reads package info from APK files for version
     * checks.
     */
    public final DelegatingHolder packageReader;
    /**
     * Collects DownloadManager status, copy time and verify time; its snapshot is attached to
     * results as downloadStats.
     */
    public final DownloadStats stats;
    public File updateDir;
    public SharedPreferences prefs;
    public DownloadManager downloadManager;

    public AppUpdateManager(MainActivity activity) {
        stats = new DownloadStats();
        activityRef = new WeakReference(activity);
        appContext = activity.getApplicationContext();
        packageReader = new DelegatingHolder(this, 3);
    }

    /**
     * On API 28 and above the full 64-bit code is used; older releases mask versionCode to its
     * unsigned 32-bit value, so -1 becomes 4294967295.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : (long)packageInfo.versionCode & 4294967295L;
    }

    /**
     * Deletes the directory's contents but keeps the directory itself; a null listing (missing or
     * unreadable directory) does nothing, and failed deletes are ignored.
     */
    public static void clearDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only descend into real directories, never through symbolic links.
                if (file.getCanonicalFile().equals(file.getAbsoluteFile()) && file.isDirectory()) {
                    clearDirectory(file);
                }
                file.delete();
            }
        }
    }

    /**
     * True when the in-process task is running or the stored DownloadManager id is pending,
     * running or paused. Any RuntimeException while querying counts as no active download.
     */
    public static boolean hasActiveDownload(Context context) {
        if (context == null) {
            return false;
        } else {
            // Uses the application context so preferences and the system service come from the
            // app-wide context.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }

            synchronized(AppUpdateManager.class) {
                if (currentTask != null && currentTask.isRunning()) {
                    return true;
                } else {
                    try {
                        SharedPreferences preferences = context.getSharedPreferences("app-update-transfer", 0);
                        long downloadId = preferences != null ? preferences.getLong("download", -1L) : -1L;
                        // A negative id, including the -1 default, means no system download was
                        // recorded.
                        if (downloadId < 0L) {
                            return false;
                        }

                        DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
                        if (downloadManager == null) {
                            return false;
                        }

                        Cursor cursor = downloadManager.query((new DownloadManager.Query()).setFilterById(downloadId));
                        boolean active = false;

                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                                // Pending, running or paused.
                                active = status == 1 || status == 2 || status == 4;
                            }
                        } catch (Throwable throwable) {
                            try {
                                cursor.close();
                            } catch (Throwable suppressed) {
                                throwable.addSuppressed(suppressed);
                            }

                            throw throwable;
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        if (active) {
                            return true;
                        }
                    } catch (RuntimeException ignored) {
                    }

                    return false;
                }
            }
        }
    }

    public static JSONObject statusJson(String kind) throws JSONException {
        return (new JSONObject()).put("kind", kind);
    }

    /**
     * Example: 30 of 120 bytes gives progress 0.25; the ratio is capped at 1.0, and a zero or
     * negative total makes both totalBytes and progress JSON null.
     */
    public static JSONObject progressJson(long bytesDownloaded, long totalBytes) throws JSONException {
        return statusJson("downloading").put("bytesDownloaded", bytesDownloaded).put("totalBytes", totalBytes > 0L ? totalBytes : JSONObject.NULL).put("progress", totalBytes > 0L ? Math.min((double)1.0F, (double)bytesDownloaded / (double)totalBytes) : JSONObject.NULL);
    }

    // Accepts only https URLs without credentials and strips their query and fragment.
    public static String normalizeUrl(String url) {
        String normalized = url == null ? "" : url.trim();
        if (normalized.length() >= 9 && normalized.regionMatches(true, 0, "https://", 0, 8)) {
            int hostEnd = normalized.length();

            for(int i = 8; i < normalized.length(); ++i) {
                char ch = normalized.charAt(i);
                if (ch == '/' || ch == '?' || ch == '#' || ch == '\\') {
                    hostEnd = i;
                    break;
                }
            }

            String host = normalized.substring(8, hostEnd);
            // An empty host or an '@' in the raw host part is rejected before parsing, so input
            // carrying user info never reaches HttpUrl.
            if (!host.isEmpty() && host.indexOf(64) < 0) {
                HttpUrl parsed = HttpUrl.parse(normalized);

                if (parsed != null && "https".equals(parsed.scheme()) && !parsed.host().isEmpty() && parsed.username().isEmpty() && parsed.password().isEmpty()) {
                    HttpUrl.Builder builder = parsed.newBuilder();
                    builder.query(null);
                    builder.fragment(null);
                    return builder.build().toString();
                } else {
                    throw new IllegalArgumentException("更新链接无效");
                }
            } else {
                throw new IllegalArgumentException("更新链接无效");
            }
        } else {
            throw new IllegalArgumentException("更新链接无效");
        }
    }

    /**
     * Sums file lengths recursively, skipping entries whose canonical path differs from their
     * absolute path, so symbolic links are not followed or counted; a missing directory gives 0.
     */
    public static long directorySize(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return 0L;
        } else {
            long size = 0L;

            for (File file : files) {
                if (file.getCanonicalFile().equals(file.getAbsoluteFile())) {
                    if (file.isDirectory()) {
                        size += directorySize(file);
                    } else if (file.isFile()) {
                        size += Math.max(0L, file.length());
                    }
                }
            }

            return size;
        }
    }

    /**
     * Throws unless the update has the same package name, a trimmed versionName exactly equal to
     * expectedVersion and a strictly higher version code; a null update reads as an empty version
     * and fails, and expectedVersion must not be null.
     */
    public static void verifyUpdatePackage(PackageInfo current, PackageInfo update, String expectedVersion) {
        String updateVersion = update != null && update.versionName != null ? update.versionName.trim() : "";
        if (current == null || update == null || current.packageName == null || !current.packageName.equals(update.packageName) || !expectedVersion.equals(updateVersion) || getVersionCode(update) <= getVersionCode(current)) {
            throw new IllegalArgumentException("更新包版本不匹配");
        }
    }

    public final File getUpdateDir() {
        if (updateDir == null) {
            updateDir = new File(appContext.getCacheDir(), "app-update");
        }

        return updateDir;
    }

    public final SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("app-update-transfer", 0);
        }

        return prefs;
    }

    /**
     * Example: id 42 maps to "update-42.apk" in the update directory.
     */
    public final File getApkFile(long downloadId) {
        return new File(getUpdateDir(), "update-" + downloadId + ".apk");
    }

    /**
     * Cancels the in-process task, or when there is none deletes the recorded transfer folder,
     * then deletes both APK names, removes the DownloadManager entry for non-negative ids and
     * wipes all preferences. Throws IllegalStateException if a file survives deletion or the
     * commit fails.
     */
    public final void clearTransfer(long downloadId) {
        SharedPreferences preferences = getPrefs();
        File updateDir = getUpdateDir();
        String transfer = preferences.getString("transfer", null);
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        } else if (transfer != null) {
            ApkUpdater.deleteRecursively(new File(updateDir, transfer));
        }

        // Both names sit directly in the update directory, not inside a transfer folder.
        File[] files = new File[]{this.getApkFile(downloadId), new File(updateDir, "update.apk")};

        for(File file : files) {
            if (file.exists() && !file.delete()) {
                throw new IllegalStateException("无法清理旧安装包");
            }
        }

        if (downloadId >= 0L) {
            if (downloadManager == null) {
                downloadManager = (DownloadManager)appContext.getSystemService("download");
            }

            downloadManager.remove(downloadId);
        }

        if (!preferences.edit().clear().commit()) {
            throw new IllegalStateException("无法清理下载记录");
        }
    }

    /**
     * Removes whatever TransferFileFilter accepts from the update directory, given the recorded
     * transfer id.
     */
    public final void removeStaleFiles() {
        if (!scanned) {
            String transferId = getPrefs().getString("transfer", null);
            File[] entries = getUpdateDir().listFiles(new TransferFileFilter(transferId));
            if (entries != null) {
                for (File entry : entries) {
                    ApkUpdater.deleteRecursively(entry);
                }
            }

            scanned = true;
        }
    }

    /**
     * versionCode is the installed version code as text and must parse as a long when a mismatch
     * is found. A stored key built for another installed version clears the transfer unless the
     * downloaded APK is newer; then only the key's last line is replaced, e.g. "u\n2.0\n10" with
     * "11" and an APK at 12 becomes "u\n2.0\n11".
     */
    public final void resetIfOutdated(String versionCode) {
        synchronized(AppUpdateManager.class) {
            removeStaleFiles();
            SharedPreferences preferences = getPrefs();
            String savedKey = preferences.getString("key", "");
            // An empty key means nothing was stored.
            if (!savedKey.isEmpty() && !savedKey.endsWith("\n" + versionCode)) {
                long downloadId = preferences.getLong("download", -1L);
                if (downloadId >= 0L) {
                    File apkFile = this.getApkFile(downloadId);
                    PackageInfo apkPackageInfo = apkFile.isFile() ? this.packageReader.readArchivePackageInfo(apkFile) : null;
                    if (apkPackageInfo != null && getVersionCode(apkPackageInfo) > Long.parseLong(versionCode)) {
                        preferences.edit().putString("key", savedKey.substring(0, savedKey.lastIndexOf(10) + 1) + versionCode).commit();
                        return;
                    }
                }

                this.clearTransfer(downloadId);
            }
        }
    }

    /**
     * Posts a task built from the activity and intent to the UI thread and waits for it; an
     * Exception thrown there is rethrown unwrapped, so callers can catch ActivityNotFoundException
     * directly.
     */
    public final void startOnUiThread(Intent intent) throws Exception {
        Activity activity = (Activity)this.activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("页面已关闭");
        } else {
            FutureTask task = new FutureTask(new TaskCallable(1, activity, intent));
            activity.runOnUiThread(task);

            try {
                task.get();
            } catch (ExecutionException exception) {
                if (exception.getCause() instanceof Exception) {
                    throw (Exception)exception.getCause();
                }

                throw exception;
            }

        }
    }

    /**
     * Handles transfers that have no DownloadManager id. A transfer id and key are created and
     * committed together only for "download". An existing verified update.apk goes straight to
     * installOrRequest; otherwise an ApkUpdater task is started or polled, and its getApkEtag
     * value, when non-null, is reported as the failure message.
     */
    public final JSONObject startDownload(String action, String key, String url, String version) throws Exception {
        SharedPreferences preferences = getPrefs();
        String id = preferences.getString("transfer", null);
        if (id == null) {
            if (!"download".equals(action)) {
                return statusJson("available");
            }

            id = UUID.randomUUID().toString();
            if (!preferences.edit().putString("key", key).putString("transfer", id).commit()) {
                throw new IllegalStateException("无法保存下载任务，请重试");
            }
        }

        File transferDir = new File(getUpdateDir(), id);
        File updateApk = new File(transferDir, "update.apk");
        boolean needsInstall = updateApk.isFile();
        DelegatingHolder reader = this.packageReader;
        // The ready file is acted on only when there is no task or the task's getListeners is
        // non-null.
        if (needsInstall && (currentTask == null || currentTask.getListeners() != null)) {
            if (currentTask == null) {
                try {
                    // A file that fails verification is deleted, so the download further down
                    // starts again.
                    verifyUpdatePackage(reader.getOwnPackageInfo(), reader.readArchivePackageInfo(updateApk), version);
                } catch (Exception e) {
                    updateApk.delete();
                }
            }

            if (updateApk.isFile()) {
                JSONObject result = this.installOrRequest(updateApk, action);
                if (currentTask != null && currentTask.getListeners() != null) {
                    result.put("downloadStats", new JSONObject(currentTask.getListeners()));
                }

                return result;
            }
        }

        // Without a download request, a missing or completed task only yields "available".
        if (!"download".equals(action) && (currentTask == null || currentTask.isComplete())) {
            return statusJson("available");
        } else {
            // A new task replaces a missing or completed one, and also a failed one when a
            // download is requested again.
            if (currentTask == null || currentTask.isComplete() || "download".equals(action) && currentTask.getApkEtag() != null) {
                String traceId = Long.toHexString(System.nanoTime());
                // A trace consumer is attached only when the "LiteApkTrace" tag is loggable at
                // DEBUG level (3).
                currentTask = new ApkUpdater(transferDir, url, new CallbackAdapter2(5, reader, version), Log.isLoggable("LiteApkTrace", 3) ? new SampleConsumer(traceId, 0) : null);
                currentTask.startUpdateThread();
            }

            String etag = currentTask.getApkEtag();
            if (etag != null) {
                LinkedHashMap listeners = currentTask.getListeners();
                // Dropping the failed task means the failure is reported once and the next
                // download request starts fresh.
                currentTask = null;
                JSONObject status = statusJson("failed").put("message", etag);
                if (listeners != null) {
                    status.put("downloadStats", new JSONObject(listeners));
                }

                return status;
            } else {
                return progressJson(currentTask.getBytesDownloaded(), currentTask.getTotalLength());
            }
        }
    }

    /**
     * Entry point for every action, run entirely under the class lock. Throws
     * IllegalArgumentException for a non-https URL or empty version. "stop" clears only a transfer
     * with a matching key; other non-download actions on a different key report "available"
     * without touching state; a download with a different key clears the old transfer first. A
     * recorded DownloadManager id goes to queryDownloadStatus, otherwise startDownload receives
     * the unnormalized URL.
     */
    public final JSONObject runAction(String action, LinkedHashMap request) throws Exception {
        synchronized(AppUpdateManager.class) {
            this.removeStaleFiles();
            SharedPreferences preferences = this.getPrefs();
            String rawUrl = request.get("url") instanceof String ? ((String)request.get("url")).trim() : "";
            String url = normalizeUrl(rawUrl);
            String version = request.get("version") instanceof String ? ((String)request.get("version")).trim() : "";
            if (version.isEmpty()) {
                throw new IllegalArgumentException("更新配置无效");
            } else {
                String key = url + "\n" + version + "\n" + getVersionCode(this.packageReader.getOwnPackageInfo());
                boolean sameKey = key.equals(preferences.getString("key", ""));
                long downloadId = preferences.getLong("download", -1L);
                if ("stop".equals(action)) {
                    if (sameKey) {
                        this.clearTransfer(downloadId);
                    }

                    return statusJson("available");
                } else if (!sameKey && !"download".equals(action)) {
                    return statusJson("available");
                } else {
                    if (!sameKey) {
                        this.clearTransfer(downloadId);
                        downloadId = -1L;
                    }

                    return downloadId < 0L ? this.startDownload(action, key, rawUrl, version) : this.queryDownloadStatus(downloadId, action, version);
                }
            }
        }
    }

    /**
     * Polls the DownloadManager entry: a missing row or FAILED (16) clears the transfer and
     * reports failure, and any status other than SUCCESSFUL (8) reports progress. On success the
     * file is copied once into "pending.apk", verified, and renamed to update-<id>.apk; later
     * calls find that file and skip the copy. Any copy or verify error clears the transfer and is
     * rethrown.
     */
    public final JSONObject queryDownloadStatus(long downloadId, String action, String version) throws Exception {
        DownloadStats statsMap = this.stats;
        if (this.downloadManager == null) {
            this.downloadManager = (DownloadManager)this.appContext.getSystemService("download");
        }

        DownloadManager manager = this.downloadManager;
        File updateDir = this.getUpdateDir();

        try (Cursor cursor = manager.query((new DownloadManager.Query()).setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                this.clearTransfer(downloadId);
                return statusJson("failed").put("message", "下载任务已失效，请重试");
            }

            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            statsMap.update(status, downloadId, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")));
            if (status == 16) {
                this.clearTransfer(downloadId);
                return statusJson("failed").put("message", "下载失败，请重试").put("downloadStats", new JSONObject(statsMap.snapshot()));
            }

            if (status != 8) {
                long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
                return progressJson(Math.max(0L, cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"))), totalSize);
            }
        }

        // The download has finished: copy it out of the download manager and verify it.
        File apkFile = this.getApkFile(downloadId);
        boolean hadInstallFile = apkFile.isFile();
        if (!hadInstallFile) {
            try {
                // A bare IOException routes a missing directory into the cleanup handler below.
                if (!updateDir.isDirectory() && !updateDir.mkdirs()) {
                    throw new IOException();
                }

                File staging = new File(updateDir, "pending.apk");

                try {
                    long startTime = System.nanoTime();

                    try (InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(manager.openDownloadedFile(downloadId));
                         FileOutputStream out = new FileOutputStream(staging)) {
                        // Copies in 64 KiB chunks.
                        byte[] buffer = new byte[65536];

                        int read;
                        while((read = input.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }

                    statsMap.addCopyTime(System.nanoTime() - startTime);
                    startTime = System.nanoTime();
                    verifyUpdatePackage(this.packageReader.getOwnPackageInfo(), this.packageReader.readArchivePackageInfo(staging), version);
                    statsMap.addVerifyTime(System.nanoTime() - startTime);
                    if (!staging.renameTo(apkFile)) {
                        throw new IOException();
                    }
                } finally {
                    // After a successful rename there is nothing left to delete; on failure this
                    // removes the partial copy.
                    staging.delete();
                }
            } catch (Exception e) {
                this.clearTransfer(downloadId);
                throw e;
            }
        }

        JSONObject status = this.installOrRequest(apkFile, action);
        // Stats are attached only when this call did the copy and verification.
        if (!hadInstallFile) {
            status.put("downloadStats", new JSONObject(statsMap.snapshot()));
        }

        return status;
    }

    /**
     * Only "install", or "resumeInstall" after a permission request, launches the installer. On
     * API 26+ without install permission, "install" opens the unknown-sources settings, trying the
     * true variant then the false one, and stores awaitingPermission; "resumeInstall" just reports
     * permission needed. If neither settings screen exists the installer is tried anyway. "status"
     * with a pending request reports whether permission is now granted.
     */
    public final JSONObject installOrRequest(File file, String action) throws Exception {
        SharedPreferences prefs = this.getPrefs();
        boolean resumePending = prefs.getBoolean("awaitingPermission", false);
        Context context = this.appContext;
        if (!"install".equals(action) && (!"resumeInstall".equals(action) || !resumePending)) {
            if (resumePending && "status".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                return statusJson("ready").put("permissionNeeded", !canInstall).put("resumePending", canInstall);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                if (!"install".equals(action)) {
                    return statusJson("ready").put("permissionNeeded", true);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DispatchingCallback afterPause = new DispatchingCallback(this, 2);
                    boolean settingsOpened = true;

                    try {
                        afterPause.openUnknownSourcesSettings(true);
                    } catch (ActivityNotFoundException notFound) {
                        try {
                            afterPause.openUnknownSourcesSettings(false);
                        } catch (ActivityNotFoundException fallbackNotFound) {
                            // No settings screen available; try the installer directly.
                            settingsOpened = false;
                        }
                    }

                    if (settingsOpened) {
                        if (!prefs.edit().putBoolean("awaitingPermission", true).commit()) {
                            throw new IllegalStateException("无法保存安装状态");
                        }

                        return statusJson("ready").put("permissionNeeded", true);
                    }
                }
            }

            // getUriForFile throws IllegalArgumentException when no FileProvider with this
            // authority covers the file.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".app-update", file);
            // Flag 1 grants the installer read access to the content URI.
            Intent intent = (new Intent("android.intent.action.VIEW")).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(1);

            try {
                this.startOnUiThread(intent);
            } catch (ActivityNotFoundException notFound) {
                throw new IllegalArgumentException("无法唤起系统安装器");
            }

            // Clearing the flag stops a later "resumeInstall" from launching the installer again.
            prefs.edit().remove("awaitingPermission").commit();
        }

        return statusJson("ready");
    }
}
