/*
 * Runnable that starts a login, passing 3000L and a status callback, but only when a bootstrap
 * delegate is already set.
 */
package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class LoginRunnable implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;

    public LoginRunnable(EmbedDradaBexGameLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        // The delegate check and the login call run under the launcher's bootstrap lock, so other
        // holders of that lock cannot change the delegate in between; with no delegate, run does
        // nothing.
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            if (EmbedDradaBexGameLauncher.bootstrapDelegate != null) {
                launcher.sdkInstance.getLoginManager().login(3000L, new LoginStatusCallback(this));
            }
        }
    }
}
