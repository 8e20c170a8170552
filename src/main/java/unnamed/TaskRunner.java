/*
 * Performs one small action on its payload, chosen by taskType. It can tear down a WebView
 * session, download, verify and publish an APK update, clear a retry flag and rebind an app
 * lifecycle monitor, forward an intent through BaseAdActivity, or finish a
 * CarrierAgreementActivity. Any taskType not listed does nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.taptap.lite.host.CarrierAgreementActivity;

import java.io.File;
import java.io.IOException;

/**
 * Posts one of many small actions, selected by taskType. payload must have the type that the
 * chosen case casts to, or run() throws ClassCastException.
 */
public final class TaskRunner implements Runnable {
    public final int taskType;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                WebViewSession webViewSession = (WebViewSession) this.payload;
                WebView webView = webViewSession.webView;
                // The WebView is stopped and its clients detached before the dialog is dismissed,
                // and it is destroyed only after that. Each step skips a null field.
                if (webView != null) {
                    webView.stopLoading();
                    webViewSession.webView.setWebChromeClient(null);
                    webViewSession.webView.setWebViewClient(null);
                }
                Dialog dialog = webViewSession.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                WebView viewToDestroy = webViewSession.webView;
                if (viewToDestroy != null) {
                    viewToDestroy.destroy();
                }
                return;
            case 1:
                ApkUpdater apkUpdater = (ApkUpdater) this.payload;
                try {
                    try {
                        apkUpdater.checkCancelled();
                        // The download directory must already exist or be creatable. A failure
                        // becomes an IOException that the outer catch turns into the fallback
                        // message.
                        if (!apkUpdater.dir.isDirectory() && !apkUpdater.dir.mkdirs()) {
                            throw new IOException("mkdir");
                        }
                        int i = 0;
                        // update() gets up to three attempts. After an IOException not caused by
                        // lack of space it sleeps 500 << i ms (500, then 1000) and retries, and
                        // the third failure is rethrown. Cancellation is checked after each
                        // failure.
                        while (true) {
                            try {
                                apkUpdater.update();
                                break;
                            } catch (IOException e) {
                                apkUpdater.checkCancelled();
                                // Lack of space becomes an IllegalArgumentException so that its
                                // message reaches apkEtag. The partial file is deleted only when
                                // no ranges were completed, so recorded progress is kept
                                // otherwise.
                                if (ApkUpdater.isOutOfSpace(e)) {
                                    if (apkUpdater.completedRanges.isEmpty()) {
                                        apkUpdater.pendingFile.delete();
                                    }
                                    throw new IllegalArgumentException("存储空间不足，请清理后重试");
                                } else if (i < 2) {
                                    apkUpdater.stats.retries++;
                                    Thread.sleep(500L << i);
                                    i++;
                                } else {
                                    throw e;
                                }
                            }
                        }
                        apkUpdater.checkCancelled();
                        long verifyStartNanos = System.nanoTime();
                        // Checks the downloaded archive's package info against the app's own and
                        // the expected string held in connector. On failure the checkpoint is
                        // reset before rethrowing. verifyNanos is recorded either way.
                        try {
                            CallbackAdapter2 connector = apkUpdater.connector;
                            File file = apkUpdater.pendingFile;
                            DelegatingHolder holder = (DelegatingHolder) connector.first;
                            String expected = (String) connector.second;
                            AppUpdateManager.verifyUpdatePackage(holder.getOwnPackageInfo(), holder.readArchivePackageInfo(file), expected);
                        } catch (Exception e2) {
                            apkUpdater.resetCheckpoint();
                            throw e2;
                        } finally {
                            apkUpdater.stats.verifyNanos = System.nanoTime() - verifyStartNanos;
                        }
                        apkUpdater.checkCancelled();
                        // The pending file becomes apkFile only after verification passed. The
                        // ranges file is deleted only once that rename succeeded.
                        if (!apkUpdater.pendingFile.renameTo(apkUpdater.apkFile)) {
                            throw new IOException("publish");
                        }
                        apkUpdater.listeners = apkUpdater.stats.snapshot();
                        apkUpdater.rangesFile.delete();
                    } catch (Exception e3) {
                        apkUpdater.listeners = apkUpdater.stats.snapshot();
                        apkUpdater.apkEtag = e3 instanceof IllegalArgumentException && e3.getMessage() != null
                                ? e3.getMessage() : "下载失败，请重试";
                    }
                } catch (Throwable th) {
                    synchronized (apkUpdater) {
                        apkUpdater.completed = true;
                        if (apkUpdater.cancelled) {
                            ApkUpdater.deleteRecursively(apkUpdater.dir);
                        }
                    }
                    throw th;
                }
                // Under the updater's monitor, completed is set. If cancelled was set by then, the
                // whole download directory is deleted.
                synchronized (apkUpdater) {
                    apkUpdater.completed = true;
                    if (apkUpdater.cancelled) {
                        ApkUpdater.deleteRecursively(apkUpdater.dir);
                    }
                }
                return;
            case 2:
                AppLifecycleMonitor appLifecycleMonitor = (AppLifecycleMonitor) this.payload;
                appLifecycleMonitor.retryScheduled = false;
                appLifecycleMonitor.bindRelay();
                return;
            case 6:
                BaseAdActivity.sendIntentEvent((Intent) this.payload);
                return;
            case 19:
                ((CarrierAgreementActivity) this.payload).finish();
                return;
        }
    }

    public TaskRunner(Object payload, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
    }
}
