/*
 * Clears the queue's flushTask handle under the queue lock before flushing, so the handle never
 * points at a task that has already run, then requests the flush with (true, false).
 */
package com.tapsdk.tapad.internal.telemetry;

/**
 * 普通刷新任务，清理任务句柄后发起同步。
 */
public final class FlushTask implements Runnable {
    public final TelemetryQueue queue;

    /**
     * 构造普通刷新任务。
     *
     * @param queue 所属遥测队列
     */
    public FlushTask(TelemetryQueue queue) {
        this.queue = queue;
    }

    /**
     * 清理任务句柄后执行一次队列发送。
     */
    @Override
    public final void run() {
        synchronized (this.queue) {
            this.queue.flushTask = null;
        }
        this.queue.requestFlush(true, false);
    }
}
