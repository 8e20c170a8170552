/*
 * Holds the caller-side view of one download and routes cancel and priority changes through the
 * shared ResourceStore. Both methods take the store's mutex, call the native core, collect pending
 * events, unlock, and only then dispatch the events, so observer callbacks run after the mutex is
 * released.
 */
package com.taptap.lite.download;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BitmapChain;
import unnamed.ResourceEvent;

/**
 * Caller-visible state for one logical download.
 */
public final class DownloadJob {
    public final ResourceStore manager;
    /**
     * Collections.synchronizedList synchronizes single calls; iterating the list still needs a
     * lock on the list itself.
     */
    public final List observers = Collections.synchronizedList(new ArrayList<>());
    public final BitmapChain callback;
    public long jobId;
    public volatile File file;
    public volatile String state = "queued";
    public long offset;

    public DownloadJob(ResourceStore manager, BitmapChain callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Cancels this job.
     *
     * @return true if the job was still active when the cancellation began.
     */
    public boolean cancel() {
        ArrayList<ResourceEvent> records = new ArrayList<>();
        boolean result;
        manager.mutex.lock();
        try {
            synchronized (manager.stateLock) {
                // Sampled before cancelJob runs, so nothing cancelJob changes can affect the
                // returned value.
                result = manager.activeRequests.containsKey(jobId);
            }
            manager.core.cancelJob(ResourceStore.nowMillis(), jobId);
            manager.mutationCount.incrementAndGet();
            manager.collectEvents(records);
        } finally {
            manager.mutex.unlock();
        }
        manager.dispatchAll(records);
        return result;
    }

    public void setPriority(int priority) {
        ArrayList<ResourceEvent> records = new ArrayList<ResourceEvent>();
        ResourceStore requests = manager;
        requests.mutex.lock();
        try {
            // Any value other than 1 is sent as 0; for example, 2 or -1 both become 0.
            requests.core.setPriority(priority == 1 ? 1 : 0, jobId);
            requests.collectEvents(records);
        } finally {
            requests.mutex.unlock();
        }
        requests.dispatchAll(records);
        // Unlike cancel, this also calls dispatchReady after dispatching events.
        requests.dispatchReady();
    }

}
