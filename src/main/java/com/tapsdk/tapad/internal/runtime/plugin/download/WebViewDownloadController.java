/*
 * Runs a bottom download bar, added to a container under a WebView, for one download task at a
 * time. startTask resets the task and either launches an already installed app or hands the task
 * to a background runnable. prepareTask builds a DownloadRequest and looks for an already
 * downloaded file, then posts the result to the main thread. onDownloadReady either installs or
 * opens an existing file, or starts a download through DownloadHost. The fields taskInfo, request,
 * downloadId and state are shared by all steps, and downloader is fetched lazily inside
 * synchronized(this) blocks.
 */
package com.tapsdk.tapad.internal.runtime.plugin.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.ErrorType;
import com.tapsdk.tapad.internal.TapADFileProvider;
import com.tapsdk.tapad.internal.observability.ObservabilityReporter;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.download.DownloadPaths;
import com.tapsdk.tapad.internal.runtime.download.DownloadHost;
import com.tapsdk.tapad.internal.runtime.download.DownloadRequestBuilder;
import com.tapsdk.tapad.internal.runtime.download.DownloadRequest;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import unnamed.CodeUtils;
import unnamed.DispatchRunnable6;
import unnamed.FilterByMode;
import unnamed.BannerPostRunnable;
import unnamed.InsetsListener;
import unnamed.LoadErrorTask;
import unnamed.TaskDispatchRunnable;
import unnamed.DownloadClickListener;

/**
 * Native bottom download bar for WebView downloads;
 * layout comes from resources (tapad_webview_bottom_downloading.xml).
 */
public final class WebViewDownloadController {

    /**
     * States of the bar: cancelCurrentTask cancels only in DOWNLOADING or PAUSED, togglePause acts
     * in DOWNLOADING, PAUSED and ERROR, and resetIfCurrent acts only in INSTALLING.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_INSTALLING = 5;

    public final Context appContext;

    public final View bar;
    public final ProgressBar progressBar;
    public final ImageView stateIcon;
    public final TextView fileNameText;
    public final TextView fileSizeText;

    public final String packageName;
    public final String appKey;
    public final String fileName;
    public final long fileSize;
    public final int downloadThreads;
    public final int adId;
    public final int creativeId;
    /** Slot id used by {@link #reportStat(String, Integer)}; stats are skipped when it is not positive. */
    public final int slotId;

    /**
     * Bound to the main looper, so runnables posted by scheduleProgressUpdate run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no download; any id <= 0 returned by DownloadHost.start is treated as a failed
     * start.
     */
    public int downloadId = -1;
    public int state = STATE_IDLE;
    /**
     * Null until onDownloadReady stores the built request; startDownload returns early while it is
     * null.
     */
    public DownloadRequest request;
    public TaskInfo taskInfo;
    /**
     * Fetched lazily from DownloadHost.getInstance in synchronized(this) blocks, which are shared
     * by the prepare, start and retry paths.
     */
    public DownloadHost downloader;
    /** When true, no bar refresh or stat happens. */
    public boolean destroyed = false;

    public WebViewDownloadController(Activity activity, FrameLayout container, String packageName,
                              String appKey, String fileName,
                              long fileSize, int downloadThreads,
                              int adId, int creativeId, int slotId) {
        this.appContext = activity.getApplicationContext();
        // Null strings become empty, so later TextUtils.isEmpty and packageName.equals calls need
        // no null checks.
        this.packageName = packageName == null ? "" : packageName;
        this.appKey = appKey == null ? "" : appKey;
        this.fileName = fileName == null ? "" : fileName;
        this.fileSize = fileSize;
        this.downloadThreads = downloadThreads;
        this.adId = adId;
        this.creativeId = creativeId;
        this.slotId = slotId;

        // Inflated with attachToRoot false so the bar can be added below with explicit
        // bottom-gravity, full-width params.
        bar = LayoutInflater.from(activity).inflate(R.layout.tapad_webview_bottom_downloading, container, false);
        container.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Stays hidden until showDownloading; checking an installed app or opening an existing
        // file never shows it.
        bar.setVisibility(View.GONE);

        // White bottom-bar background.
        bar.setBackgroundColor(Color.WHITE);
        // Minimum bar height of 70dp.
        final int defaultBarMinHeight = (int) (70f * appContext.getResources().getDisplayMetrics().density + 0.5f);
        // The +0.5 rounds to the nearest pixel: at density 2.75, 70 * 2.75 + 0.5 = 193.0, which
        // gives 193 px.
        bar.setMinimumHeight(defaultBarMinHeight);

        // Keeps the bar's margins matched to the system window insets; see onApplyInsets.
        setupInsetsListener(container);

        progressBar = bar.findViewById(R.id.download_progress);
        ImageView closeIcon = bar.findViewById(R.id.download_close_icon);
        stateIcon = bar.findViewById(R.id.download_state_icon);
        fileNameText = bar.findViewById(R.id.download_file_name_text);
        fileSizeText = bar.findViewById(R.id.download_file_size_text);

        // The close icon and the state icon get the same listener type, built with 0 and 1
        // respectively.
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new DownloadClickListener(this, 0));
        }
        if (stateIcon != null) {
            stateIcon.setOnClickListener(new DownloadClickListener(this, 1));
        }
    }

    /** Start or restart with given task. */
    public final void startTask(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A call after destroy, or with an empty url, changes nothing.
        if (destroyed || TextUtils.isEmpty(url)) return;
        // Must run before taskInfo is replaced, because it reads the old task's downloadId and
        // state to decide whether to cancel.
        cancelCurrentTask();
        taskInfo = new TaskInfo(url, userAgent, contentDisposition, mimeType, contentLength);
        request = null;
        downloadId = -1;
        state = STATE_IDLE;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        TaskInfo ti = taskInfo;
        // For APK tasks with a known package, an installed package short-circuits the whole
        // download path.
        if (ti.isApk()) {
            String actionUrlForStat = ti.url;
            String pkg = packageName;
            if (!TextUtils.isEmpty(pkg)) {
                boolean installed = false;
                try {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(pkg, 0);
                    // getPackageInfo throws when the package is absent; the empty catch then
                    // leaves installed false.
                    installed = packageInfo != null;
                } catch (Throwable ignored) {
                }
                if (installed) {
                    // Already installed: report stat and launch the app by package.
                    reportStat(actionUrlForStat, null);
                    try {
                        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(pkg);
                        // getLaunchIntentForPackage can return null, for example when there is no
                        // launcher activity; the method still returns without downloading.
                        if (launchIntent != null) {
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an Activity.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(launchIntent);
                        }
                    } catch (Throwable throwable) {
                        // Failures to launch are reported with the FAIL_TO_START_ACTION_VIEW code
                        // and the package name, and are not rethrown.
                        HashMap extra = CodeUtils.singletonMap("source", "WebViewDownloadController");
                        extra.put("package_name", pkg);
                        ErrorType errorType = ErrorType.FAIL_TO_START_ACTION_VIEW;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("adn_inter_error_code", errorType.errorCode.getCode());
                        params.put("adn_inter_error_desc", errorType.description);
                        params.putAll(extra);
                        ObservabilityReporter.reportError("adn_internal_error", throwable, params);
                    }
                    return;
                }
            }
        }

        // Not installed (or no package name): check if APK already downloaded, else start download.
        TaskInfo capturedTask = ti;
        // If the executor refuses the runnable (returns false), the controller goes straight to
        // the error state.
        if (!ExecutorUtils.runInBackground(new TaskDispatchRunnable(11, this, capturedTask))) {
            showError();
        }
    }

    /** Show error state: set status text and state icon. */
    public final void showError() {
        // Sets STATE_ERROR so the next togglePause tap retries the download.
        if (destroyed) return;
        state = STATE_ERROR;
        if (fileSizeText != null) {
            fileSizeText.setText(appContext.getString(R.string.tapad_dirichlet_download_error));
        }
        if (stateIcon != null) {
            // The error state reuses the pause icon.
            stateIcon.setImageResource(R.drawable.tapad_webview_downloading_pause_icon);
        }
    }

    /** Show download bar and set UI for downloading state (name, size, progress 0, downloading icon). */
    public final void showDownloading() {
        // Has no destroyed check; its callers make that check first.
        state = STATE_DOWNLOADING;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
            // Ensure we're above the WebView.
            bar.bringToFront();
        }
        if (fileNameText != null && taskInfo != null) {
            fileNameText.setText(taskInfo.fileName);
        }
        if (fileSizeText != null && taskInfo != null) {
            long sz = taskInfo.contentLength;
            // An unknown or zero length shows an empty size text rather than "0B".
            fileSizeText.setText(sz > 0 ? formatSize(sz) : "");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (stateIcon != null) {
            stateIcon.setImageResource(R.drawable.tapad_webview_downloading_icon);
        }
    }

    /** Start one download. */
    public final void startDownload() {
        // Requires a prepared request, so it is called only after onDownloadReady has stored one.
        if (destroyed || taskInfo == null || request == null) return;
        showDownloading();
        // Reports the stat with error code 0 before the download is started.
        reportStat(taskInfo.url, null);
        DownloadHost d;
        synchronized (this) {
            if (downloader == null) {
                downloader = DownloadHost.getInstance(appContext);
            }
            d = downloader;
        }
        // ProgressCallback gets this controller; a returned id of 0 or less is shown as an error
        // right away.
        downloadId = d.start(request, 0, null, new ProgressCallback(this));
        if (downloadId <= 0) {
            showError();
        }
    }

    /** After download complete: read package name, then post to the main thread. */
    public final void onDownloadComplete(File file) {
        // The archive is parsed on the calling thread, so the main-thread runnable receives the
        // package name already resolved (null if the file cannot be parsed).
        String completedPackage = getApkPackageName(file);
        ExecutorUtils.runOnMainThread(new BannerPostRunnable(this, completedPackage, file, 29));
    }

    /** Pause or resume the current download, or retry it after an error. */
    public final void togglePause(View view) {
        if (destroyed || taskInfo == null) return;
        // DOWNLOADING goes to PAUSED, PAUSED goes to DOWNLOADING and ERROR restarts; in IDLE, or
        // without a valid downloadId, pause and resume do nothing.
        if (state == STATE_DOWNLOADING && downloadId > 0) {
            DownloadHost d = downloader;
            // The state is left unchanged if no downloader was ever obtained.
            if (d == null) return;
            d.pause(downloadId);
            state = STATE_PAUSED;
            if (fileSizeText != null) {
                fileSizeText.setText(appContext.getString(R.string.tapad_dirichlet_download_paused));
            }
            if (stateIcon != null) {
                stateIcon.setImageResource(R.drawable.tapad_webview_downloading_pause_icon);
            }
            return;
        }
        if (state == STATE_PAUSED && downloadId > 0) {
            DownloadHost d = downloader;
            if (d == null) return;
            d.resume(downloadId);
            state = STATE_DOWNLOADING;
            if (stateIcon != null) {
                stateIcon.setImageResource(R.drawable.tapad_webview_downloading_icon);
            }
            return;
        }
        // A retry starts a new download with the stored request and a fresh callback; unlike
        // startDownload it reports no stat.
        if (state == STATE_ERROR) {
            showDownloading();
            DownloadHost d;
            synchronized (this) {
                if (downloader == null) {
                    downloader = DownloadHost.getInstance(appContext);
                }
                d = downloader;
            }
            downloadId = d.start(request, 0, null, new ProgressCallback(this));
            if (downloadId <= 0) {
                showError();
            }
        }
    }

    /** Open file with ACTION_VIEW; no stat here. */
    public final void openFile(File file) {
        try {
            // The authority is the host app's package plus ".com.tds.ad.fileprovider" and must
            // match the provider declared in the manifest, or getUriForFile throws and the error
            // is reported.
            Uri uri = TapADFileProvider.getUriForFile(appContext, appContext.getPackageName() + ".com.tds.ad.fileprovider", file);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without the read grant, the receiving app could not open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If the task has no MIME type, "resource/folder" is used instead.
            String mime = (taskInfo != null && !TextUtils.isEmpty(taskInfo.mimeType)) ? taskInfo.mimeType : "resource/folder";
            i.setDataAndType(uri, mime);
            appContext.startActivity(i);
        } catch (Throwable throwable) {
            HashMap extra = CodeUtils.singletonMap("source", "WebViewDownloadController");
            ErrorType errorType = ErrorType.FAIL_TO_START_ACTION_VIEW;
            HashMap<String, Object> params = new HashMap<>();
            params.put("adn_inter_error_code", errorType.errorCode.getCode());
            params.put("adn_inter_error_desc", errorType.description);
            params.putAll(extra);
            ObservabilityReporter.reportError("adn_internal_error", throwable, params);
        }
    }

    /**
     * Returns null for a null or missing file, a directory, an archive the PackageManager cannot
     * parse, or any thrown error.
     */
    public final String getApkPackageName(File file) {
        try {
            if (file != null && file.isFile()) {
                PackageInfo pi = appContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                return pi == null ? null : pi.packageName;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public final void scheduleProgressUpdate(int downloadId) {
        // Each update is posted 300 ms later on the main-looper handler, with the download id
        // passed along.
        handler.postDelayed(new DispatchRunnable6(this, downloadId, 18), 300L);
    }

    public final void onDownloadReady(TaskInfo taskInfo, DownloadRequest request, File file) {
        // Results for an older task are dropped: taskInfo is compared by identity, so a startTask
        // made since then makes this call a no-op.
        if (destroyed || this.taskInfo != taskInfo) return;
        this.request = request;
        // An existing file skips the download; the stat is reported first, then the file is
        // checked again.
        if (file != null && file.exists()) {
            reportStat(taskInfo.url, null);
            // If the controller was destroyed or the file disappeared after the first check, a
            // fresh download starts instead, using the same steps as startDownload.
            if (destroyed || !file.exists()) {
                if (!destroyed && this.taskInfo != null && this.request != null) {
                    showDownloading();
                    reportStat(this.taskInfo.url, null);
                    DownloadHost d;
                    synchronized (this) {
                        if (downloader == null) {
                            downloader = DownloadHost.getInstance(appContext);
                        }
                        d = downloader;
                    }
                    downloadId = d.start(this.request, 0, null, new ProgressCallback(this));
                    if (downloadId <= 0) showError();
                }
                return;
            }
            // The bar is hidden, and the close stat is sent with error code 18 before the file is
            // installed or opened.
            state = STATE_IDLE;
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            String urlForLog = this.taskInfo != null ? this.taskInfo.url : "";
            reportStat(urlForLog, 18);
            if (this.taskInfo != null && this.taskInfo.isApk()) {
                installApk(file);
            } else {
                openFile(file);
            }
        } else {
            // No usable file exists, so a new download starts.
            startDownload();
        }
    }

    /** Build the download request, look for an already downloaded file and post the result to the main thread. */
    public final void prepareTask(TaskInfo task) {
        DownloadRequestBuilder builder = new DownloadRequestBuilder().addUrl(Long.MAX_VALUE, task.url);
        // APKs get a name built from package, file name and app key only when all three are
        // non-empty; otherwise the task's own file name is used.
        builder.fileName = task.isApk() && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(appKey) ? DownloadPaths.buildApkFileName(packageName, fileName, appKey)
                : task.fileName;
        builder.directory = DownloadPaths.primaryDir(appContext).getAbsolutePath();
        builder.resumable = true;
        long size;
        // The size comes from fileSize only for an APK with fileSize > 0, and otherwise from
        // contentLength. Example: an APK with fileSize 0 and contentLength 5000 gives 5000; a
        // non-APK with fileSize 9000 and contentLength 0 gives 0.
        if (!task.isApk() || (size = fileSize) <= 0L) {
            size = task.contentLength;
        }
        // expectedSize stays unset when neither size is known.
        if (size > 0L) {
            builder.expectedSize = size;
        }
        if (task.isApk()) {
            if (!TextUtils.isEmpty(fileName)) {
                builder.displayName = fileName;
            }
            // A negative downloadThreads leaves the builder's thread count as it is.
            if (downloadThreads >= 0) {
                builder.threadCount = downloadThreads;
            }
        }
        if (!TextUtils.isEmpty(task.userAgent)) {
            String userAgent = task.userAgent;
            // Headers map a name to a list of values, so the user agent is appended to any list
            // already there.
            if (builder.headers == null) {
                builder.headers = new HashMap<>();
            }
            List values = (List) builder.headers.get("User-Agent");
            if (values == null) {
                values = new ArrayList<>();
                builder.headers.put("User-Agent", values);
            }
            values.add(userAgent);
        }
        DownloadRequest built = builder.build();
        DownloadHost d;
        synchronized (this) {
            if (downloader == null) {
                downloader = DownloadHost.getInstance(appContext);
            }
            d = downloader;
        }
        File file = d.getTargetFile(built);
        // Any non-zero validation result means the target file is not usable, so it is discarded.
        int check = DownloadPaths.validate(built, file);
        File none = null;
        if (check != 0) {
            file = null;
        }
        // The other download directories are searched only for APK tasks; other tasks without a
        // valid target file get null.
        File existing = file != null ? file : task.isApk() ? findExistingFile(built) : none;
        // The result is posted to the main thread together with the task it was built for, so
        // onDownloadReady can reject results that are out of date.
        ExecutorUtils.runOnMainThread(new LoadErrorTask(this, task, built, existing, 15));
    }

    /** Install the APK in the background. */
    public final void installApk(File file) {
        // Uses the same refusal handling as startTask: if the executor does not accept the
        // runnable, the error state is shown.
        if (!ExecutorUtils.runInBackground(new TaskDispatchRunnable(10, this, file))) {
            showError();
        }
    }

    /** Post complete event with filePath and packageName. */
    public final void reportEvent(String completedPackage, File file) {
        if (destroyed) return;
        // Uses the package read from the archive when there is one, else the configured package
        // name.
        String pkg = TextUtils.isEmpty(completedPackage) ? packageName : completedPackage;
        try {
            JSONObject json = new JSONObject()
                    .put("filePath", file.getAbsolutePath())
                    .put("packageName", pkg)
                    .put("actionUrl", taskInfo != null ? taskInfo.url : "");
            // Errors such as a null file are swallowed here, so no event is sent and the caller
            // sees no error.
            DirichletRuntime.getInstance().dispatchArrayEvent(22, new int[]{4, 0, 0, adId, creativeId}, json.toString());
        } catch (Throwable ignored) {
        }
    }

    /** Close the bar and drop the current task. */
    public final void reset(View view) {
        // Unlike destroy-style teardown it leaves destroyed false, so a later startTask still
        // works.
        cancelCurrentTask();
        taskInfo = null;
        request = null;
        downloadId = -1;
        state = STATE_IDLE;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    public final void resetIfCurrent(int downloadId) {
        // Acts only if the controller is installing this exact download; a late call for an older
        // id does nothing.
        if (destroyed || state != STATE_INSTALLING || this.downloadId != downloadId) return;
        state = STATE_IDLE;
        this.downloadId = -1;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    /** Find an already downloaded APK of this package in the download dirs. */
    public final File findExistingFile(DownloadRequest r) {
        // Without a package name there is nothing to match archives against.
        if (TextUtils.isEmpty(packageName)) return null;
        List<File> dirs = new ArrayList<>();
        // Directories are deduplicated by canonical path, falling back to the absolute path if
        // canonicalization throws; a fallback dir equal to the primary one is scanned once.
        Set<String> seen = new HashSet<>();
        File downloadDir = DownloadPaths.primaryDir(appContext);
        if (downloadDir != null) {
            try {
                if (seen.add(downloadDir.getCanonicalPath())) dirs.add(downloadDir);
            } catch (Throwable ignored) {
                if (seen.add(downloadDir.getAbsolutePath())) dirs.add(downloadDir);
            }
        }
        for (File d : DownloadPaths.fallbackDirs(appContext)) {
            if (d == null) continue;
            try {
                if (seen.add(d.getCanonicalPath())) dirs.add(d);
            } catch (Throwable ignored) {
                if (seen.add(d.getAbsolutePath())) dirs.add(d);
            }
        }
        for (File dir : dirs) {
            File[] fullFiles = dir.listFiles(new FilterByMode(1));
            if (fullFiles != null) {
                for (File f : fullFiles) {
                    String pkg = getApkPackageName(f);
                    // Archives that cannot be parsed give a null package name and are skipped.
                    if (!packageName.equals(pkg)) continue;
                    synchronized (this) {
                        if (downloader == null) {
                            downloader = DownloadHost.getInstance(appContext);
                        }
                    }
                    // The first file that matches and validates is returned, and the primary
                    // directory is scanned first.
                    if (DownloadPaths.validate(r, f) == 0) return f;
                }
            }
        }
        return null;
    }

    /**
     * The check is a case-insensitive suffix test: "Game.APK" gives true and a null name gives
     * false.
     */
    public static boolean isApkFile(File child, String name) {
        return name != null && name.toLowerCase(Locale.US).endsWith(".apk");
    }

    public final void cancelCurrentTask() {
        // Only a running or paused download is cancelled; in ERROR or IDLE the host is not called.
        if (downloadId > 0 && (state == STATE_DOWNLOADING || state == STATE_PAUSED)) {
            DownloadHost d = downloader;
            if (d != null) d.cancel(downloadId);
        }
    }

    /** Report playable stat (errorCode 0) or install close (18). Slot aid is {@link #slotId} for both. */
    public final void reportStat(String actionUrl, Integer installCloseErrorCode) {
        // With no positive slot id, no stat is sent at all.
        if (slotId <= 0) {
            return;
        }

        int errorCode = (installCloseErrorCode == null) ? 0 : installCloseErrorCode;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Ad and creative ids are added to the array only when both are positive; otherwise a
        // three-element array is sent.
        if (adId > 0 && creativeId > 0) {
            runtime.dispatchArrayEvent(16, new int[]{7, slotId, errorCode, adId, creativeId},
                    actionUrl == null ? "" : actionUrl);
            return;
        }
        runtime.dispatchArrayEvent(16, new int[]{7, slotId, errorCode},
                actionUrl == null ? "" : actionUrl);
    }

    public final void setupInsetsListener(FrameLayout container) {
        // Keeps the bottom bar clear of the system window insets.
        container.setOnApplyWindowInsetsListener(new InsetsListener(this, 1));
        // A detached container cannot apply insets yet, so the request is left to an attach-state
        // listener.
        if (container.isAttachedToWindow()) {
            container.requestApplyInsets();
        } else {
            container.addOnAttachStateChangeListener(new AttachStateListener());
        }
    }

    /**
     * Copies the left, right and bottom system insets into the bar's margins and returns the
     * insets unchanged.
     */
    public final WindowInsets onApplyInsets(View v, WindowInsets insets) {
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        int bottom = insets.getSystemWindowInsetBottom();

        ViewGroup.LayoutParams rawLp = bar.getLayoutParams();
        if (rawLp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rawLp;
            // Negative insets are clamped to 0.
            int newLeft = Math.max(0, left);
            int newRight = Math.max(0, right);
            int newBottom = Math.max(0, bottom);
            // setLayoutParams is called only when a margin actually changes, which avoids extra
            // layout passes on repeated inset dispatches.
            if (lp.leftMargin != newLeft || lp.rightMargin != newRight || lp.bottomMargin != newBottom) {
                lp.leftMargin = newLeft;
                lp.rightMargin = newRight;
                lp.bottomMargin = newBottom;
                bar.setLayoutParams(lp);
            }
        }
        return insets;
    }

    /**
     * Examples: 512 gives "512B", 1024 gives "1.0KB", 1536 gives "1.5KB" and 5242880 gives
     * "5.00MB". Locale.CHINA gives a '.' as the decimal separator.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) return "";
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", bytes / 1024.0);
        }
        return String.format(Locale.CHINA, "%.2fMB", bytes / 1024.0 / 1024.0);
    }

}
