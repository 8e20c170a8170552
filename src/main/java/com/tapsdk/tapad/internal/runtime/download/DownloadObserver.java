package com.tapsdk.tapad.internal.runtime.download;

import java.io.File;

/**
 * Hears how a download started through {@link DownloadHost} goes; calls come on the download thread.
 */
public interface DownloadObserver {
    void onProgress(int id, float progress, long downloaded, long total, long bytesPerSecond);

    void onCompleted(int id, File file);

    void onPaused(int id);

    void onCancelled(int id);

    void onFailed(int id, int code, String message);
}
