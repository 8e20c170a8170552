/*
 * Advances the native core's clock for the store and delivers whatever that produces. The tick
 * runs under the mutex, mutationCount rises only when events came out, and events and ready work
 * are dispatched after unlocking. When the store is open and has no active requests or entries,
 * pruneFuture is cleared and cancelled.
 */
package com.taptap.lite.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import unnamed.ResourceEvent;

public final class MaintenanceTask implements Runnable {
    public final ResourceStore manager;

    public MaintenanceTask(ResourceStore manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ResourceStore requests = manager;
        if (requests.finished) {
            return;
        }
        ArrayList<ResourceEvent> records = new ArrayList<>();
        requests.mutex.lock();
        try {
            requests.core.tick(ResourceStore.nowMillis());
            requests.collectEvents(records);
            if (!records.isEmpty()) {
                requests.mutationCount.incrementAndGet();
            }
        } catch (RuntimeException ignored) {
            // A failed tick is ignored.
        } finally {
            requests.mutex.unlock();
        }
        requests.dispatchAll(records);
        requests.dispatchReady();
        synchronized (requests.stateLock) {
            if (!requests.closed && requests.activeRequests.isEmpty() && requests.entries.isEmpty() && requests.pruneFuture != null) {
                Future<?> future = requests.pruneFuture;
                requests.pruneFuture = null;
                // cancel(false) does not interrupt a run already in progress, and the field was
                // set to null first so later readers see no pending prune.
                future.cancel(false);
            }
        }
    }
}
