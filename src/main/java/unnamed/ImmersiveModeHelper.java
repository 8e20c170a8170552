package unnamed;

import android.app.Activity;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The game page whose window a game's game.json sets up (GameConfigHelper.applyConfig): its
 * orientation, and whether the status bar shows over the game.
 */
public final class ImmersiveModeHelper {
    public final Activity activity;

    public ImmersiveModeHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarVisible(boolean visible) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }
}
