/*
 * Schedules image work on a fixed pool whose PriorityBlockingQueue orders waiting tasks by
 * Task.compareTo, while this class limits how many near and low tasks may be handed to the pool at
 * once. submit, promote and cancel all change counters and queues under one lock, and each task is
 * deferred here, queued in the executor, running, or finished. When a task finishes, is cancelled
 * while queued, or is pulled back for promotion, its slots are released and the deferred queues
 * are drained, near work first, then low. A near task that finds no free slot may push a
 * lower-ranked task that has not started back to deferral and take its slot.
 */
package com.melritec.nsh;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.CodeUtils;

/** Runs image work on one thread pool in three classes (high, near, low). High work is never held
 *  back; near and low work share maxNonHighConcurrent slots, and low work is further capped at
 *  maxLowConcurrent. Work that finds no free slot waits in a deferred queue. */
final class ImageScheduler {
    /**
     * Lower numbers rank higher; compareTo and promote depend on this order.
     */
    static final int PRIORITY_HIGH = 0;
    static final int PRIORITY_NEAR = 1;
    static final int PRIORITY_LOW = 2;

    private final Object lock = new Object();
    private final ThreadPoolExecutor executor;
    private final int maxNonHighConcurrent;
    private final int maxLowConcurrent;

    /**
     * Non-high tasks handed to the executor but not yet started; only these can be displaced by an
     * incoming near task.
     */
    private final ArrayList<Task> queuedNonHigh = new ArrayList<>();
    private final PriorityQueue<Task> deferredNear = new PriorityQueue<>();
    private final PriorityQueue<Task> deferredLow = new PriorityQueue<>();

    /**
     * Bumped on every submit and every promotion, so compareTo can break ties by age.
     */
    private long sequence;
    /**
     * Counts non-high tasks holding a slot, whether still queued in the executor or running;
     * runningLow counts the low subset of them.
     */
    private int runningNonHigh;
    private int runningLow;

    public ImageScheduler(int maxThreads, int maxNonHighConcurrent, int maxLowConcurrent, String threadPrefix) {
        if (maxThreads <= 0) throw new IllegalArgumentException("maxThreads must be > 0");
        if (maxNonHighConcurrent < 1 || maxNonHighConcurrent > maxThreads) {
            throw new IllegalArgumentException("maxNonHighConcurrent must be in [1, maxThreads]");
        }
        if (maxLowConcurrent < 1 || maxLowConcurrent > maxNonHighConcurrent) {
            throw new IllegalArgumentException("maxLowConcurrent must be in [1, maxNonHighConcurrent]");
        }
        this.maxNonHighConcurrent = maxNonHighConcurrent;
        this.maxLowConcurrent = maxLowConcurrent;
        // Core and maximum sizes are equal, so the pool keeps maxThreads threads and the zero
        // keep-alive never applies; with an unbounded queue, work beyond the thread count waits
        // there in compareTo order instead of being rejected.
        this.executor = new ThreadPoolExecutor(
                maxThreads,
                maxThreads,
                0L,
                TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),
                daemon(threadPrefix));
    }

    /**
     * Returns the handle that promote and cancel take later. High work is dispatched without
     * taking a slot, near work may displace lower queued work, and low work starts only if both
     * caps leave room, otherwise it waits in deferredLow.
     */
    public Task submit(int priority, Runnable body) {
        synchronized (lock) {
            Task task = new Task(priority, ++sequence, body);
            if (priority == PRIORITY_HIGH) {
                dispatchLocked(task, false, false);
            } else if (priority == PRIORITY_NEAR) {
                enqueueNearLocked(task);
            } else {
                boolean canStart = runningNonHigh < maxNonHighConcurrent && runningLow < maxLowConcurrent;
                if (canStart) {
                    dispatchLocked(task, true, true);
                } else {
                    task.inDeferred = true;
                    deferredLow.add(task);
                }
            }
            return task;
        }
    }

    /**
     * Moves a task that has not started to a higher class with a fresh sequence number; returns
     * false if it started, finished, was cancelled, or the new priority is lower. Promoting near
     * to near is allowed and makes the task the newest near task, so it ranks first among near
     * work.
     */
    public boolean promote(Task task, int priority) {
        if (task == null) return false;
        synchronized (lock) {
            if (task.cancelled || task.started || task.done) return false;
            if (priority > task.priority) return false;
            if (priority == task.priority && priority == PRIORITY_LOW) return false;

            if (task.inDeferred) {
                PriorityQueue<Task> from = task.priority == PRIORITY_LOW ? deferredLow : deferredNear;
                from.remove(task);
                task.inDeferred = false;
                task.priority = priority;
                task.seq = ++sequence;
                requeuePromotedLocked(task, priority);
                return true;
            }

            if (!task.inExecutor) return false;
            // Fails when a worker has already taken the task off the queue; the task is then left
            // as it is.
            if (!executor.remove(task)) return false;

            task.inExecutor = false;
            queuedNonHigh.remove(task);
            // Slots are freed before requeueing so the promoted task can claim them; draining
            // waits until afterwards so deferred work cannot take the slot first.
            boolean releasedAny = releaseSlotsNoDrainLocked(task);
            task.priority = priority;
            task.seq = ++sequence;
            requeuePromotedLocked(task, priority);
            if (releasedAny) drainDeferredLocked();
            return true;
        }
    }

    /**
     * Marks the task cancelled and returns true unless it was already cancelled or done. A
     * deferred task is dropped; a queued one is pulled from the executor and its slots freed;
     * otherwise a worker may already hold it, run then sees the flag and frees its slots, and a
     * running body is interrupted only when asked.
     */
    public boolean cancel(Task task, boolean mayInterruptIfRunning) {
        if (task == null) return false;
        synchronized (lock) {
            if (task.cancelled || task.done) return false;
            task.cancelled = true;

            if (task.inDeferred) {
                PriorityQueue<Task> from = task.priority == PRIORITY_LOW ? deferredLow : deferredNear;
                from.remove(task);
                task.inDeferred = false;
                return true;
            }

            if (task.inExecutor) {
                if (executor.remove(task)) {
                    task.inExecutor = false;
                    queuedNonHigh.remove(task);
                    boolean releasedAny = releaseSlotsNoDrainLocked(task);
                    if (releasedAny) drainDeferredLocked();
                    return true;
                }
                if (mayInterruptIfRunning && task.runner != null) {
                    task.runner.interrupt();
                }
                return true;
            }

            if (mayInterruptIfRunning && task.runner != null) {
                task.runner.interrupt();
            }
            return true;
        }
    }

    /**
     * Deferred and unstarted non-high tasks are forgotten; the executor's shutdownNow then
     * interrupts workers and drains its own queue, and the tasks it returns are discarded.
     */
    public void shutdownNow() {
        synchronized (lock) {
            queuedNonHigh.clear();
            deferredNear.clear();
            deferredLow.clear();
        }
        executor.shutdownNow();
    }

    private void enqueueNearLocked(Task task) {
        // A free non-high slot: run it now.
        if (runningNonHigh < maxNonHighConcurrent) {
            dispatchLocked(task, true, false);
            return;
        }

        // Otherwise find the lowest-ranked queued, not yet started non-high task that ranks
        // below this one.
        Task victim = null;
        for (int i = 0; i < queuedNonHigh.size(); i++) {
            Task queued = queuedNonHigh.get(i);
            // A result of zero or more means the new task does not outrank queued, so only
            // strictly lower-ranked tasks qualify, and the victim is the lowest of those. With
            // both slots held by queued low tasks of seq 3 and 8, the seq 8 task is displaced,
            // since low work runs oldest first.
            if (task.compareTo(queued) >= 0) continue;
            if (victim == null || queued.compareTo(victim) > 0) {
                victim = queued;
            }
        }

        // Send it back to its deferred queue and give its slot to this task.
        if (victim != null && executor.remove(victim)) {
            victim.inExecutor = false;
            queuedNonHigh.remove(victim);
            releaseSlotsNoDrainLocked(victim);
            victim.inDeferred = true;
            if (victim.priority == PRIORITY_LOW) {
                deferredLow.add(victim);
            } else {
                deferredNear.add(victim);
            }
            dispatchLocked(task, true, false);
            return;
        }
        // Nothing to displace: wait for a slot.
        task.inDeferred = true;
        deferredNear.add(task);
    }

    /**
     * Callers have already checked the caps; this only records which slots the task holds, so
     * releaseSlotsNoDrainLocked later returns exactly those.
     */
    private void dispatchLocked(Task task, boolean countsAsNonHigh, boolean countsAsLow) {
        task.inExecutor = true;
        if (countsAsNonHigh) {
            task.countsAsNonHigh = true;
            runningNonHigh++;
            queuedNonHigh.add(task);
        }
        if (countsAsLow) {
            task.countsAsLow = true;
            runningLow++;
        }
        // execute can throw, for example RejectedExecutionException after shutdownNow; the
        // counters are rolled back before rethrowing so they still match the tasks really queued.
        try {
            executor.execute(task);
        } catch (RuntimeException e) {
            // Keep scheduling state consistent if the executor rejects work.
            task.inExecutor = false;
            if (countsAsNonHigh) {
                task.countsAsNonHigh = false;
                runningNonHigh--;
                queuedNonHigh.remove(task);
            }
            if (countsAsLow) {
                task.countsAsLow = false;
                runningLow--;
            }
            throw e;
        }
    }

    private boolean releaseSlotsNoDrainLocked(Task task) {
        // Frees the task's slots without dispatching deferred work; returns whether any slot was
        // freed so the caller can drain.
        boolean changed = false;
        if (task.countsAsNonHigh) {
            task.countsAsNonHigh = false;
            runningNonHigh--;
            changed = true;
        }
        if (task.countsAsLow) {
            task.countsAsLow = false;
            runningLow--;
            changed = true;
        }
        return changed;
    }

    private void requeuePromotedLocked(Task task, int updatedPriority) {
        // High work bypasses the slot limits; anything else goes through the near path.
        if (updatedPriority == PRIORITY_HIGH) {
            dispatchLocked(task, false, false);
            return;
        }
        enqueueNearLocked(task);
    }

    /**
     * Fills free non-high slots, taking every deferred near task before any low one; low work also
     * needs room under maxLowConcurrent, and the loop stops once neither queue can start anything.
     * Cancelled tasks polled here are dropped without taking a slot.
     */
    private void drainDeferredLocked() {
        while (runningNonHigh < maxNonHighConcurrent) {
            if (!deferredNear.isEmpty()) {
                Task next = deferredNear.poll();
                if (next == null) break;
                next.inDeferred = false;
                if (next.cancelled) continue;
                dispatchLocked(next, true, false);
                continue;
            }

            if (runningLow < maxLowConcurrent && !deferredLow.isEmpty()) {
                Task next = deferredLow.poll();
                if (next == null) break;
                next.inDeferred = false;
                if (next.cancelled) continue;
                dispatchLocked(next, true, true);
                continue;
            }
            break;
        }
    }

    /**
     * Each pool thread is built by CodeUtils.newDaemonThread with the given prefix.
     */
    private static ThreadFactory daemon(String name) {
        return runnable -> CodeUtils.newDaemonThread(runnable, name, true);
    }

    /**
     * The flags below change only under the scheduler's lock: inDeferred or inExecutor while
     * waiting, started and runner while the body runs, done afterwards; cancelled can be set at
     * any time before done.
     */
    public final class Task implements Runnable, Comparable<Task> {

        private final Runnable body;
        private int priority;
        private long seq;
        private boolean inExecutor;
        private boolean inDeferred;
        private boolean countsAsNonHigh;
        private boolean countsAsLow;
        private boolean cancelled;
        private boolean started;
        private boolean done;
        private Thread runner;

        public Task(int priority, long seq, Runnable body) {
            this.priority = priority;
            this.seq = seq;
            this.body = body;
        }

        @Override
        public void run() {
            // Leaving queuedNonHigh here means a started task can no longer be displaced or pulled
            // back. A task cancelled after a worker took it still holds its slots, so they are
            // freed here.
            synchronized (lock) {
                inExecutor = false;
                queuedNonHigh.remove(this);
                if (cancelled) {
                    if (releaseSlotsNoDrainLocked(this)) {
                        drainDeferredLocked();
                    }
                    return;
                }
                started = true;
                runner = Thread.currentThread();
            }
            try {
                // Runs outside the lock.
                body.run();
            } finally {
                // Free the slots and start deferred work.
                synchronized (lock) {
                    runner = null;
                    done = true;
                    if (releaseSlotsNoDrainLocked(this)) {
                        drainDeferredLocked();
                    }
                }
                // Clear an interrupt from cancel() before the pooled thread takes its next task.
                Thread.interrupted();
            }
        }

        @Override
        public int compareTo(Task other) {
            // Example: near tasks with seq 5 and 7 order 7 first, so the newest near or high
            // request runs first, while low tasks with seq 5 and 7 order 5 first.
            int byPriority = Integer.compare(this.priority, other.priority); // negative when this is a higher class than other
            if (byPriority != 0) return byPriority;
            if (this.priority == PRIORITY_LOW) {
                // Low work runs oldest first; the other classes newest first.
                return Long.compare(this.seq, other.seq);
            }
            return Long.compare(other.seq, this.seq);
        }
    }
}
