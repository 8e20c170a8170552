package unnamed;

import android.app.Dialog;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.share.ShareUtils;
import com.taptap.instantgame.capability.share.ShareMangerDelegate;

/**
 * The H5 game's menu button: the menu dialog (share, about ...) and the close button, which hands
 * the exit to the before-exit guide.
 */
public final class GameMenuController {
    public final H5GameActivity activity;
    public final H5GameLayout layout;
    /** The page's share state, handed to the menu dialog and to the share APIs. */
    public final AuthPageStyle actions = new AuthPageStyle();
    /** The menu dialog while it is open. */
    public Dialog dialog;

    public GameMenuController(H5GameActivity activity, H5GameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public final void showMenu() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ShareUtils.INSTANCE.showMenuDialog(activity, new H5GameActivityFunction(activity, 1),
                new ShareMangerDelegate(actions));
    }

    public final void onClickExit() {
        activity.getPageListeners().onClickExit();
        activity.getBeforeExitManager().checkToExitGame();
    }
}
