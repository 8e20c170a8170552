package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Hands one runtime performance sample (frame rate, janks, lags, memory used) to the bootstrap
 * delegate on the UI thread.
 */
public final class RuntimePerformanceTask implements Runnable {
    public final int fps;
    public final int jankCount;
    public final int lagCount;
    public final long memoryUsed;

    public RuntimePerformanceTask(int fps, int jankCount, int lagCount, long memoryUsed) {
        this.fps = fps;
        this.jankCount = jankCount;
        this.lagCount = lagCount;
        this.memoryUsed = memoryUsed;
    }

    @Override
    public final void run() {
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            DradaBexDelegateDispatcher delegate = EmbedDradaBexGameLauncher.bootstrapDelegate;
            if (delegate != null) {
                delegate.onStatusChange(fps, jankCount, lagCount, memoryUsed);
            }
        }
    }
}
