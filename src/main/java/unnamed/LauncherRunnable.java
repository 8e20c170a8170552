package unnamed;

import com.tds.themis.Themis;

import java.util.Map;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * mode 0 drops the achievement listener; mode 1 is the launcher's startup task: the crash
 * reporter is ready once the engine runs, so the custom fields buffered until then are delivered.
 */
public final class LauncherRunnable implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final int mode;

    public LauncherRunnable(EmbedDradaBexGameLauncher launcher, int mode) {
        this.launcher = launcher;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            launcher.clearAchievementListener();
            return;
        }
        // Set and drained under the same lock themisAddCustomField buffers under, so no field is
        // left behind.
        synchronized (launcher.customFields) {
            if (launcher.themisReady) {
                return;
            }
            launcher.themisReady = true;
            for (Object entry : launcher.customFields.entrySet()) {
                Map.Entry field = (Map.Entry) entry;
                Themis.addCustomField((String) field.getKey(), (String) field.getValue());
            }
            launcher.customFields.clear();
        }
    }
}
