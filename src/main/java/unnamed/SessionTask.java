package unnamed;

import com.zaldetia.sdkbridge.TapOpenSDKInstance;
import com.zaldetia.sdkbridge.achievement.AchievementManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Work of one SDK session, dropped when the launcher's session has moved on. mode 3 runs the
 * wrapped runnable, 4 unlocks the achievement named by payload, 5 starts the session with the
 * SDK instance in payload.
 */
public final class SessionTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final int session;
    public final Object payload;
    public final int mode;

    public SessionTask(EmbedDradaBexGameLauncher launcher, int session, Object payload, int mode) {
        this.launcher = launcher;
        this.session = session;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (launcher.sessionCounter.get() != session) {
            return;
        }
        switch (mode) {
            case 3:
                ((Runnable) payload).run();
                break;
            case 4: {
                String achievementId = (String) payload;
                AchievementManager manager = launcher.requireAchievementManager(session, achievementId);
                if (manager != null) {
                    manager.unlockAchievement(achievementId);
                }
                break;
            }
            default:
                EmbedDradaBexGameLauncher.resetAchievementSession(launcher, session, (TapOpenSDKInstance) payload);
                break;
        }
    }
}
