/*
 * Removes one task's lease: the LeaseEntry is taken out of sessions under stateLock and released
 * in the native core under the mutex, then its directory is deleted before events are dispatched
 * and the store releases the lease and may shut down. Because the map removal comes first, a
 * second delete for the same taskId returns early.
 */
package com.taptap.lite.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceEvent;
import unnamed.LeaseEntry;

public final class TaskDeletion {
    public final String taskId;
    public final File file;
    public final ResourceStore manager;

    public TaskDeletion(String taskId, File file, ResourceStore manager) {
        this.taskId = taskId;
        this.file = file;
        this.manager = manager;
    }

    public void delete() {
        ResourceStore requests = manager;
        LeaseEntry lease;
        synchronized (requests.stateLock) {
            lease = (LeaseEntry) requests.sessions.remove(taskId);
        }
        if (lease == null) {
            return;
        }
        ArrayList<ResourceEvent> records = new ArrayList<>();
        requests.mutex.lock();
        try {
            requests.core.releaseLease(lease.leaseId);
            requests.collectEvents(records);
        } finally {
            requests.mutex.unlock();
        }
        // Runs after the mutex is released, so deleting from disk does not hold up other core
        // calls.
        ResourceStore.deleteDirectory(lease.directory);
        requests.dispatchAll(records);
        requests.releaseLease();
        requests.maybeShutdown();
    }
}
