package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.taptap.h5game.container.H5GameActivity;

/**
 * Back in the H5 game: as the task's root, a back press would close the game's task, so the
 * before-exit guide decides; otherwise the default handling runs.
 */
public final class GameBackPressedCallback extends OnBackPressedCallback {
    public final H5GameActivity activity;
    public final int kind;

    public GameBackPressedCallback(H5GameActivity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.isTaskRoot()) {
            activity.getBeforeExitManager().checkToExitGame();
            return;
        }
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
