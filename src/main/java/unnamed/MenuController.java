package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import com.taptap.instantgame.capability.dependency.share.ShareUtils;
import com.taptap.instantgame.capability.share.ShareMangerDelegate;

import kotlin.jvm.functions.Function0;

/**
 * The SCE activity's menu button: the menu half opens the menu dialog (with the page's share
 * state), the close half asks the exit guide whether the game may exit.
 */
public final class MenuController {
    public final Activity activity;
    public final ContentRootView rootView;
    public final Function0 runningGameInfo;
    public final BeforeExitGuideManager beforeExitGuideManager;
    public final PageListenerManager pageListenerManager;
    /** The page's share state, handed to the menu dialog and to the share APIs. */
    public final AuthPageStyle appTagHolder = new AuthPageStyle();
    /** The menu dialog while it is open. */
    public Dialog dialog;

    public MenuController(Activity activity, ContentRootView rootView, Function0 runningGameInfo,
                          BeforeExitGuideManager beforeExitGuideManager, PageListenerManager pageListenerManager) {
        this.activity = activity;
        this.rootView = rootView;
        this.runningGameInfo = runningGameInfo;
        this.beforeExitGuideManager = beforeExitGuideManager;
        this.pageListenerManager = pageListenerManager;
    }

    public final void showMenu() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ShareUtils.INSTANCE.showMenuDialog(activity, runningGameInfo, new ShareMangerDelegate(appTagHolder));
    }

    public final void onClickExit() {
        pageListenerManager.onClickExit();
        beforeExitGuideManager.checkToExitGame();
    }
}
