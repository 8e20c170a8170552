package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Sets whether achievement toasts show. The setting is handed to the achievement manager when the
 * session creates it.
 */
public final class AchievementToastTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final boolean enabled;
    public final int session;

    public AchievementToastTask(EmbedDradaBexGameLauncher launcher, boolean enabled, int session) {
        this.launcher = launcher;
        this.enabled = enabled;
        this.session = session;
    }

    @Override
    public final void run() {
        if (launcher.sessionCounter.get() == session) {
            launcher.intlMode = enabled;
        }
    }
}
