package com.u3d.webglhost.runtime.listener;

/**
 * Progress of a game package download (GamePackageManager).
 */
public interface OnTJGameDownloadListener {
    void onStart();

    void onProgress(long bytesDownloaded, long totalBytes);

    void onSuccess();

    void onFailure(Throwable th);
}
