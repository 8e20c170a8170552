package com.tapsdk.tapad.internal.runtime.download;

/**
 * The host's record of one started download: the id given back to the caller, the task now running
 * for it and who hears about it.
 */
public final class DownloadHandle {
    public final int id;
    public final DownloadRequest request;
    public final DownloadObserver observer;
    public volatile FileDownloadTask task;

    public DownloadHandle(int id, DownloadRequest request, DownloadObserver observer) {
        this.id = id;
        this.request = request;
        this.observer = observer;
    }
}
