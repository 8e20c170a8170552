/*
 * Runs one TelemetryQueue.flushBatch and turns its result into the queue's next schedule, reading
 * and writing the queue's flags only under its monitor.
 */
package com.tapsdk.tapad.internal.telemetry;

/**
 * 同步任务，发送一批事件并根据结果重新调度后续同步。
 */
public final class DelayedSyncTask implements Runnable {
    public final TelemetryQueue queue;
    public final boolean forceFlush;

    /**
     * 构造同步任务。
     *
     * @param queue 所属遥测队列
     * @param forceFlush 是否强制发送
     */
    public DelayedSyncTask(TelemetryQueue queue, boolean forceFlush) {
        this.queue = queue;
        this.forceFlush = forceFlush;
    }

    /**
     * 执行同步并处理后续调度逻辑。
     */
    @Override
    public final void run() {
        long retryDelay;
        try {
            retryDelay = TelemetryQueue.flushBatch(this.queue, this.forceFlush);
        } catch (Throwable e) {
            // 发送异常时复位全部状态后继续抛出
            synchronized (this.queue) {
                this.queue.flushing = false;
                this.queue.paused = false;
                this.queue.flushPending = false;
                this.queue.forceFlushPending = false;
            }
            throw e;
        }
        boolean pendingRegular;
        boolean pendingForce;
        synchronized (this.queue) {
            this.queue.flushing = false;
            // A delay above zero means the batch must be retried; the pending flags are read and
            // cleared in the same block so a request arriving during the flush is handled exactly
            // once.
            this.queue.paused = retryDelay > 0;
            pendingRegular = this.queue.flushPending;
            pendingForce = this.queue.forceFlushPending;
            this.queue.flushPending = false;
            this.queue.forceFlushPending = false;
        }
        // On retry, pending requests are dropped in favour of the delayed flush. Otherwise a
        // pending regular request is replayed with its force flag, e.g. pendingRegular true and
        // pendingForce false gives requestFlush(false, false); a force flag without a regular
        // request is dropped.
        if (retryDelay > 0) {
            this.queue.cancelFlush();
            TelemetryQueue.scheduleFlush(this.queue, retryDelay);
            return;
        }
        this.queue.cancelRetry();
        if (pendingRegular) {
            this.queue.requestFlush(pendingForce, false);
        }
    }
}
