package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Hands the engine's bootstrap outcome to the bootstrap delegate on the UI thread. Result code 0
 * is success; any other carries the engine's error text.
 */
public final class BootstrapCompleteTask implements Runnable {
    public final int resultCode;
    public final String error;

    public BootstrapCompleteTask(int resultCode, String error) {
        this.resultCode = resultCode;
        this.error = error;
    }

    @Override
    public final void run() {
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            DradaBexDelegateDispatcher delegate = EmbedDradaBexGameLauncher.bootstrapDelegate;
            if (delegate != null) {
                delegate.onLoginResult(error, resultCode == 0);
            }
        }
    }
}
