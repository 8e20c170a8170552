package com.tapsdk.tapad.group.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Runs tasks one after another on the main thread: the next starts only once the running one
 * calls its done. clear drops the waiting tasks; a late done of a cleared task starts nothing.
 */
public final class SerialTaskQueue {
    /** A step that calls done (once, on any thread) when it has finished. */
    public interface Task {
        void run(Runnable done);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Task> waiting = new ArrayDeque<>();
    private boolean running;
    private boolean pending;
    private int generation;

    public synchronized void enqueue(Task task) {
        waiting.add(task);
        if (!running) {
            running = true;
            pending = true;
            handler.post(this::runNext);
        }
    }

    public synchronized void clear() {
        waiting.clear();
        running = pending;
        generation++;
    }

    private void runNext() {
        Task task;
        int current;
        synchronized (this) {
            pending = false;
            task = waiting.poll();
            if (task == null) {
                running = false;
                return;
            }
            current = generation;
        }
        boolean[] finished = new boolean[1];
        Runnable done = () -> {
            synchronized (SerialTaskQueue.this) {
                if (finished[0] || current != generation) {
                    return;
                }
                finished[0] = true;
                pending = true;
            }
            handler.post(this::runNext);
        };
        try {
            task.run(done);
        } catch (Throwable t) {
            done.run();
        }
    }
}
