/*
 * A runnable that keeps a launcher, a session number, an achievement id and a step count. When
 * run, it asks the launcher for the achievement manager of that session and id, then adds the
 * steps through that manager.
 */
package unnamed;

import com.zaldetia.sdkbridge.achievement.AchievementManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Adds steps to an achievement within one SDK session; the result comes back through the
 * registered achievement listener.
 */
public final class AchievementIncrementTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final int session;
    public final String achievementId;
    public final int steps;

    public AchievementIncrementTask(EmbedDradaBexGameLauncher launcher, int session, String achievementId, int steps) {
        this.launcher = launcher;
        this.session = session;
        this.achievementId = achievementId;
        this.steps = steps;
    }

    @Override
    public final void run() {
        AchievementManager manager = launcher.requireAchievementManager(session, achievementId);
        // A null manager ends the task with no call. The steps are passed on as stored, so a zero
        // or negative count is not checked here.
        if (manager != null) {
            manager.incrementAchievement(achievementId, steps);
        }
    }
}
