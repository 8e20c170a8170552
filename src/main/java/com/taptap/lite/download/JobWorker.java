/*
 * Drives one job through the native core until it ends. Each pass asks core.step for the next
 * command under the mutex, dispatches the events gathered with it after unlocking, then hands the
 * command to applyCommand; a null command or kind 12 stops the loop. The finally block runs the
 * store's cleanup sequence on every exit, whether normal, interrupted or through an exception.
 */
package com.taptap.lite.download;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceEvent;
import unnamed.ResourceCommand;

public final class JobWorker implements Runnable {
    public final ResourceStore manager;
    public final long jobId;

    public JobWorker(ResourceStore manager, long jobId) {
        this.manager = manager;
        this.jobId = jobId;
    }

    @Override
    public void run() {
        ResourceStore requests = manager;
        long lease = jobId;
        try {
            while (true) {
                ArrayList<ResourceEvent> records = new ArrayList<>();
                ResourceCommand command;
                requests.mutex.lock();
                try {
                    command = requests.core.step(ResourceStore.nowMillis(), lease);
                    requests.collectEvents(records);
                } finally {
                    requests.mutex.unlock();
                }
                // Events are dispatched before the null check, so events produced by the last step
                // still reach observers.
                requests.dispatchAll(records);
                if (command == null) {
                    return;
                }
                // Action 12 marks the job as finished.
                if (command.kind == 12) {
                    synchronized (requests.stateLock) {
                        requests.entries.remove(Long.valueOf(lease));
                    }
                    return;
                }
                try {
                    requests.applyCommand(lease, command);
                } catch (RuntimeException localFailure) {
                    // A RuntimeException from applyCommand cancels the entry, and the loop then
                    // moves on to the next step instead of exiting.
                    requests.cancelEntry(lease);
                }
            }
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // executing thread can still observe it.
            Thread.currentThread().interrupt();
        } finally {
            requests.finishEntry(lease);
            requests.drainEvents();
            requests.dispatchReady();
            requests.requestPrune();
            requests.maybeShutdown();
        }
    }

}
