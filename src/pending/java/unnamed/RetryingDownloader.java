/*
 * A background thread that either removes the source or runs its download with retries, reporting
 * progress and completion to an optional listener. The source calls updateProgress while onResult
 * runs. run retries IOExceptions with growing delays, resets the count whenever bytes have
 * advanced, and stores the final error. Volatile fields let other threads read progress, error and
 * cancelled without locking.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.CancellationException;

public final class RetryingDownloader extends Thread {
    // ========= 可暴露的状态（强可见） =========
    public volatile long totalBytes = -1;
    public volatile long bytesDone  = 0;
    public volatile float progress  = 0f;

    public volatile IOException error;

    public final ResultCallback9 source;
    public final boolean removeOnRun;
    public final int maxRetries;
    public H5LoadProgressMonitor listener;
    public volatile boolean cancelled;

    public RetryingDownloader(ResultCallback9 source, boolean removeOnRun, H5LoadProgressMonitor listener) {
        this.source        = source;
        this.removeOnRun   = removeOnRun;
        // Allows five failed retries in a row without byte progress before the error is kept.
        this.maxRetries    = 5;
        this.listener      = listener;
    }

    public final void updateProgress(long total, long done, float p) {
        this.totalBytes = total;
        this.bytesDone = done;
        this.progress = p;
        H5LoadProgressMonitor listener = this.listener;
        // Progress is posted to the host's handler with kind 1, and run posts kind 0 when it ends.
        if (listener != null) {
            ((DownloadHost) listener.host).handler.post(new DownloadEventRunnable(listener, this, 1));
        }
    }

    @Override
    public final void run() {
        try {
            if (removeOnRun) {
                source.remove();
            } else {
                long lastProgress = -1;
                int attempt = 0;
                while (!cancelled) {
                    try {
                        source.onResult(this);
                        break;                      // 下载完成
                    } catch (IOException e) {
                        if (cancelled) break;       // 主动取消不重试
                        // 只有在“有进展”时才把重试计数清零
                        if (bytesDone != lastProgress) {
                            lastProgress = bytesDone;
                            attempt = 0;
                        }
                        if (++attempt > maxRetries) {
                            throw e;                // 超过最大重试 -> 报错
                        }
                        // The delay is 0, 1000, 2000, 3000 and 4000 ms for attempts 1 to 5.
                        int sleepMs = Math.min(1000 * (attempt - 1), 5000);
                        Thread.sleep(sleepMs);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code that runs after this can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (CancellationException e) {
            // 主动取消，不记作错误
        } catch (IOException e) {
            error = e;                         // 供外部读取
        }
        // Completion is posted after success, removal, interruption, cancellation or a kept error,
        // so the listener can read error to tell these apart.
        H5LoadProgressMonitor listener = this.listener;
        if (listener != null) {
            ((DownloadHost) listener.host).handler.post(new DownloadEventRunnable(listener, this, 0));
        }
    }
}
