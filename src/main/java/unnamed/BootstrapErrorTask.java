package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Hands an engine bootstrap error to the bootstrap delegate on the UI thread. dialogOnly non-zero
 * asks for the error dialog alone (recoverable); action is the engine's suggested recovery step.
 * The engine asks hasBootstrapErrorHandler first, so without a delegate the error is dropped.
 */
public final class BootstrapErrorTask implements Runnable {
    public final int dialogOnly;
    public final int action;
    public final String errorType;
    public final String errorMessage;

    public BootstrapErrorTask(int dialogOnly, int action, String errorType, String errorMessage) {
        this.dialogOnly = dialogOnly;
        this.action = action;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            DradaBexDelegateDispatcher delegate = EmbedDradaBexGameLauncher.bootstrapDelegate;
            if (delegate != null) {
                delegate.onBootstrapError(errorType, errorMessage, dialogOnly != 0, action);
            }
        }
    }
}
