/*
 * Connects share-menu items to the running game and reports analytics for them. The constructor
 * takes a snapshot of the game info once. executeClick hands each click to the item and then sends
 * a click event. onViewAttachedToWindow sends an exposure event. Both events carry the game's ids,
 * the build environment, the cached screen orientation, and the trigger type and start type held
 * in this helper. Callers that need values other than the defaults should call
 * setShareDrawerTriggerType and setGameStartType before any item is clicked or shown.
 */
package com.taptap.instantgame.capability.share;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.share.GameEnvType;
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType;
import com.taptap.instantgame.capability.openapis.R;

import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyKt;

public final class ToolbarHelper {
    private final Context context;
    /**
     * Supplier of the current game info. Only bindMenuItemView calls it again after construction,
     * so item views get fresh info while tracking uses the snapshot in gameInfo.
     */
    private final Function0 getGameInfo;
    /**
     * Snapshot taken once in the constructor, so later changes behind the supplier do not reach
     * the click or exposure events.
     */
    private final IRunningGameInfo gameInfo;
    private AppCompatDialog dialog;
    private ShareDrawerTriggerType shareDrawerTriggerType = ShareDrawerTriggerType.USER_TRIGGER;
    private String gameStartType = "click_btn"; // 默认值
    /**
     * The orientation is read on the first tracking call and then kept. If the screen rotates
     * after that, events still report the orientation from that first read.
     */
    private final Lazy isLandscapeLazy = LazyKt.lazy(new LandscapeCheck());

    public ToolbarHelper(Context context, Function0 getGameInfo) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
        this.context = context;
        this.getGameInfo = getGameInfo;
        this.gameInfo = (IRunningGameInfo) getGameInfo.invoke();
    }

    private final boolean isLandscape() {
        // 屏幕方向结果惰性计算并缓存
        return ((Boolean) this.isLandscapeLazy.getValue()).booleanValue();
    }

    /**
     * Supplies the lazy orientation value. It is true only when the context's current
     * configuration is ORIENTATION_LANDSCAPE, so an undefined orientation counts as portrait.
     */
    private final class LandscapeCheck extends Lambda implements Function0 {
        LandscapeCheck() {
            super(0);
        }

        @Override
        public final Boolean invoke() {
            return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final Function0 getGetGameInfo() {
        return this.getGameInfo;
    }

    /**
     * Hook with no behaviour beyond its null check, so the click flow depends only on
     * executeClick.
     */
    public final void beforeExecuteClick(IMenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
    }

    public final void afterExecuteClick(View view, IMenuItem item) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(item, "item");
    }

    /**
     * The dialog is passed to the item unchecked and may be null. The method returns the item's
     * own handled flag, and tracking does not change that result.
     */
    public final boolean executeClick(Dialog dialog, IMenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The item acts first and the click event is sent afterwards. If onItemClick throws, no
        // event is sent.
        boolean handled = item.onItemClick(this.context, this.gameInfo, dialog);
        String value = this.gameInfo.getTapAppId();
        // Null ids become empty strings so the tracker always receives non-null text. For example,
        // a game with no TapTap app id is reported with tapAppId "".
        String tapAppId = value != null ? value : "";
        value = this.gameInfo.getAppId();
        String appId = value != null ? value : "";
        value = this.gameInfo.getSessionId();
        String sessionId = value != null ? value : "";
        ShareTracker.INSTANCE.trackToolButtonClick(
                item.getTackName(this.context),
                tapAppId,
                appId,
                this.shareDrawerTriggerType,
                sessionId,
                this.gameStartType,
                this.gameInfo.isDevelop() ? GameEnvType.DEVELOP : GameEnvType.RELEASE,
                isLandscape(),
                this.gameInfo.getGameType()
                );
        return handled;
    }

    /**
     * Sends the exposure event with the same fields as the click event. It is called once per
     * attach, so a view that is attached again reports again.
     */
    public final void onViewAttachedToWindow(IMenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        String value = this.gameInfo.getTapAppId();
        String tapAppId = value != null ? value : "";
        value = this.gameInfo.getAppId();
        String appId = value != null ? value : "";
        value = this.gameInfo.getSessionId();
        String sessionId = value != null ? value : "";
        ShareTracker.INSTANCE.trackToolButtonExposure(
                item.getTackName(this.context),
                tapAppId,
                appId,
                this.shareDrawerTriggerType,
                sessionId,
                this.gameStartType,
                this.gameInfo.isDevelop() ? GameEnvType.DEVELOP : GameEnvType.RELEASE,
                isLandscape(),
                this.gameInfo.getGameType()
        );
    }

    public final IRunningGameInfo getGameInfo() {
        return this.gameInfo;
    }

    public final AppCompatDialog getDialog() {
        return this.dialog;
    }

    public final void setDialog(AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    public final int getIconBgRes(IMenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Every item gets the same background drawable; the item argument only goes through a null
        // check.
        return R.drawable.ig_shape_tap_show_operation_item_bg;
    }

    public final Integer getIconTintRes(IMenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Returns null for every item, so no tint resource is offered.
        return null;
    }

    public final void bindMenuItemView(IMenuItem item, ImageView imageView, TextView textView, ICircleProgressBar progressBar) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(progressBar, "progressBar");
        // The image view is optional. Without it only the item's own binding runs.
        if (imageView != null) {
            imageView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ig_menu_item_bg));
        }
        // Calls the supplier again here instead of using the snapshot, so the item binds against
        // the game info current at bind time.
        item.bindMenuItemView(this.context, imageView, textView, progressBar, (IRunningGameInfo) this.getGameInfo.invoke());
    }

    public final ShareDrawerTriggerType getShareDrawerTriggerType() {
        return this.shareDrawerTriggerType;
    }

    /**
     * Feeds the trigger type into every later click and exposure event. Events already sent keep
     * the old value.
     */
    public final void setShareDrawerTriggerType(ShareDrawerTriggerType shareDrawerTriggerType) {
        Intrinsics.checkNotNullParameter(shareDrawerTriggerType, "<set-?>");
        this.shareDrawerTriggerType = shareDrawerTriggerType;
    }

    public final String getGameStartType() {
        return this.gameStartType;
    }

    /**
     * Replaces the default "click_btn" start type for every later event.
     */
    public final void setGameStartType(String newGameStartType) {
        Intrinsics.checkNotNullParameter(newGameStartType, "<set-?>");
        this.gameStartType = newGameStartType;
    }
}
