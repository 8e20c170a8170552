package com.tapsdk.tapad.group;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The group's route scheduler, one per load round, known by a handle. The core hands the round
 * its scheduler facts (what it bound the route keys to); their layout is not in the first commit,
 * so a scheduler keeps them with its handle and runs every bound route at once, each under its own
 * timeout. Destroying a handle stops its run from reporting.
 */
public final class SchedulerNativeBridge {
    private static final AtomicLong nextHandle = new AtomicLong(1L);
    private static final ConcurrentHashMap<Long, byte[]> schedulers = new ConcurrentHashMap<>();

    private SchedulerNativeBridge() {
    }

    /** A new scheduler for the facts, or 0 when there are none. */
    public static long create(byte[] schedulerFacts) {
        if (schedulerFacts == null || schedulerFacts.length == 0) {
            return 0L;
        }
        long handle = nextHandle.getAndIncrement();
        schedulers.put(handle, schedulerFacts);
        return handle;
    }

    public static boolean isLive(long handle) {
        return handle != 0L && schedulers.containsKey(handle);
    }

    /** Runs the start task on the adapter threads; false when the handle is gone or no thread takes it. */
    public static boolean start(SchedulerStartTask task) {
        if (task == null || !isLive(task.handle)) {
            return false;
        }
        try {
            AdapterHelper.executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    public static void destroy(long handle) {
        schedulers.remove(handle);
    }
}
