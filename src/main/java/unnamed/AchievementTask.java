package unnamed;

import com.zaldetia.sdkbridge.achievement.AchievementManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Performs one achievement action chosen by mode: 0 shows achievements, 1 registers a listener,
 * and any other value ends the achievement session (no SDK after it).
 */
public final class AchievementTask implements Runnable {

    public final int mode;
    public final EmbedDradaBexGameLauncher launcher;
    public final int achievementType;

    public AchievementTask(EmbedDradaBexGameLauncher launcher, int achievementType, int mode) {
        this.mode = mode;
        this.launcher = launcher;
        this.achievementType = achievementType;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // A null manager means the action is skipped silently.
                AchievementManager manager = launcher.requireAchievementManager(achievementType, "");
                if (manager != null) {
                    manager.showAchievements();
                }
                break;
            }
            case 1: {
                AchievementManager manager = launcher.requireAchievementManager(achievementType, "");
                if (manager != null) {
                    // Replace any previously registered listener with a fresh one
                    launcher.clearAchievementListener();
                    launcher.achievementListener = new AchievementCallback(launcher, achievementType);
                    manager.registerListener(launcher.achievementListener);
                    // Set only after registerListener has been called on the new listener.
                    launcher.listenerRegistered = true;
                }
                break;
            }
            // Mode 2 and any unknown mode both reset the session with no SDK instance.
            case 2:
                EmbedDradaBexGameLauncher.resetAchievementSession(launcher, achievementType, null);
                break;
            default:
                EmbedDradaBexGameLauncher.resetAchievementSession(launcher, achievementType, null);
                break;
        }
    }
}
