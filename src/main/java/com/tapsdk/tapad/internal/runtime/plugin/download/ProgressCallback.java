package com.tapsdk.tapad.internal.runtime.plugin.download;

import com.tapsdk.tapad.internal.runtime.download.DownloadObserver;

import java.io.File;

/**
 * The bottom bar's view of its download: progress and failure go to the bar on the main thread
 * while the download is still the bar's, a finished file goes on to install or open.
 */
public final class ProgressCallback implements DownloadObserver {
    public final WebViewDownloadController controller;

    public ProgressCallback(WebViewDownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgress(int id, float progress, long downloaded, long total, long bytesPerSecond) {
        int percent = (int) Math.max(0f, Math.min(100f, progress * 100f));
        controller.handler.post(() -> {
            if (!controller.destroyed && controller.downloadId == id && controller.progressBar != null) {
                controller.progressBar.setProgress(percent);
            }
        });
    }

    @Override
    public void onCompleted(int id, File file) {
        if (!controller.destroyed && controller.downloadId == id) {
            controller.onDownloadComplete(file);
        }
    }

    @Override
    public void onPaused(int id) {
    }

    @Override
    public void onCancelled(int id) {
    }

    @Override
    public void onFailed(int id, int code, String message) {
        controller.handler.post(() -> {
            if (controller.downloadId == id) {
                controller.showError();
            }
        });
    }
}
