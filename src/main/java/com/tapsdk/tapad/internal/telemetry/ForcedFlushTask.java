/*
 * Mirrors FlushTask for the retryTask handle, then calls requestFlush(true, true), the only call
 * in these classes passing true as the second argument.
 */
package com.tapsdk.tapad.internal.telemetry;

/**
 * 重试刷新任务，清理重试任务句柄后发起同步。
 */
public final class ForcedFlushTask implements Runnable {
    public final TelemetryQueue queue;

    /**
     * 构造重试刷新任务。
     *
     * @param queue 所属遥测队列
     */
    public ForcedFlushTask(TelemetryQueue queue) {
        this.queue = queue;
    }

    /**
     * 清理重试任务句柄后执行一次队列发送。
     */
    @Override
    public final void run() {
        synchronized (this.queue) {
            this.queue.retryTask = null;
        }
        this.queue.requestFlush(true, true);
    }
}
