package com.tapsdk.tapad.internal.runtime.download;

import java.io.File;

/**
 * Tells the host what a task does. Each call first checks that the host's handle for key still
 * points at the task, so a task that has been replaced cannot report for its successor.
 */
public final class DownloadListener {
    public final DownloadHost manager;
    public final int key;

    public DownloadListener(DownloadHost manager, int key) {
        this.manager = manager;
        this.key = key;
    }

    private DownloadHandle current(FileDownloadTask task) {
        DownloadHandle handle = manager.findHandle(key);
        return handle != null && handle.task == task ? handle : null;
    }

    public void onConnected(FileDownloadTask task) {
    }

    public void onProgress(FileDownloadTask task, float progress, long downloaded, long total, long bytesPerSecond) {
        DownloadHandle handle = current(task);
        if (handle != null && handle.observer != null) {
            handle.observer.onProgress(handle.id, progress, downloaded, total, bytesPerSecond);
        }
    }

    public void onCompleted(FileDownloadTask task, File file) {
        DownloadHandle handle = current(task);
        if (handle != null) {
            manager.complete(handle, file);
        }
    }

    /** A paused task ends stalled, its partial data kept for resume. */
    public void onStalled(FileDownloadTask task) {
        DownloadHandle handle = current(task);
        if (handle != null && handle.observer != null) {
            handle.observer.onPaused(handle.id);
        }
    }

    public void onAborted(FileDownloadTask task) {
        DownloadHandle handle = current(task);
        if (handle != null) {
            manager.remove(handle);
            if (handle.observer != null) {
                handle.observer.onCancelled(handle.id);
            }
        }
    }
}
