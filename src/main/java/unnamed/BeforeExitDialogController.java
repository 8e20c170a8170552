/*
 * Holds what a before-exit dialog needs: the activity, the root game layout, a content supplier,
 * the before-exit guide manager and a fresh AuthPageStyle helper. The dialog field starts null.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.taptap.instantgame.capability.dependency.beforeexit.BeforeExitGuideManager;
import com.taptap.instantgame.capability.dependency.page.PageListenerManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BeforeExitDialogController {
    public final Activity activity;
    public final Function0 contentHolder;
    public final GameLayout rootView;
    public final BeforeExitGuideManager beforeExitGuideManager;
    public final AuthPageStyle dialogHelper;

    public Dialog dialog;

    /**
     * rootView, beforeExitManager and mPageListenerManager fail fast when null, while activity and
     * contentHolder are stored without any check.
     */
    public BeforeExitDialogController(Activity activity, GameLayout rootView,
            Function0 contentHolder, BeforeExitGuideManager beforeExitManager,
            PageListenerManager mPageListenerManager) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        Intrinsics.checkNotNullParameter(beforeExitManager, "beforeExitManager");
        Intrinsics.checkNotNullParameter(mPageListenerManager, "mPageListenerManager");
        this.activity = activity;
        this.rootView = rootView;
        this.contentHolder = contentHolder;
        this.beforeExitGuideManager = beforeExitManager;
        this.dialogHelper = new AuthPageStyle();
    }
}
