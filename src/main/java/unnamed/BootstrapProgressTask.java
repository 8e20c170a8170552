/*
 * Hands the progress values captured at construction to the delegate that is registered when the
 * task runs, not when it was built.
 */
package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Hands one engine bootstrap progress report to the bootstrap delegate on the UI thread.
 */
public final class BootstrapProgressTask implements Runnable {
    public final float progress;
    public final String step;
    public final String message;

    public BootstrapProgressTask(float progress, String step, String message) {
        this.progress = progress;
        this.step = step;
        this.message = message;
    }

    @Override
    public final void run() {
        // The delegate is read and called while holding bootstrapLock, so both happen in one
        // locked step; a null delegate drops the report.
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            DradaBexDelegateDispatcher delegate = EmbedDradaBexGameLauncher.bootstrapDelegate;
            if (delegate != null) {
                delegate.onProgress(progress, step, message);
            }
        }
    }
}
