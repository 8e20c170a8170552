/*
 * Help-and-feedback menu entry. It binds a fixed icon and label and, on click, asks the host
 * router from MiniAppRouter to open the feedback page for the running game's app id. Icon and text
 * binding are split into public final helpers that bindMenuItemView calls in turn, and each one
 * does nothing for a null view. The tracking name is the same localized label string.
 */
package com.taptap.instantgame.capability.menu;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.instantgame.capability.dependency.host.IHostRouter;
import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter;
import com.taptap.instantgame.capability.openapis.R;

public class FeedbackMenu implements IMenuItem {
    @Override
    public void bindMenuItemView(Context context, ImageView imageView, TextView textView, ICircleProgressBar iCircleProgressBar, IRunningGameInfo iRunningGameInfo) {
        bindMenuItemImageView(context, imageView, iRunningGameInfo);
        bindMenuItemTextView(context, textView, iRunningGameInfo);
    }

    /**
     * The runningGameInfo argument is not used; the icon is the same for every game.
     */
    public final void bindMenuItemImageView(Context context, ImageView imageView, IRunningGameInfo runningGameInfo) {
        if (imageView != null) {
            imageView.setImageDrawable(IMenuItem.Companion.getDrawable(context, R.drawable.ic_menu_feedback));
        }
    }

    /**
     * Sets the same string that getTackName returns, so the tracked name matches the visible
     * label.
     */
    public final void bindMenuItemTextView(Context context, TextView textView, IRunningGameInfo runningGameInfo) {
        if (textView == null) {
            return;
        }
        textView.setText(context.getString(com.taptap.lite.R.string.minisdk_help_and_feedback));
    }

    @Override
    public int getPositionOrder() {
        // Order value 5, between the settings entry (4) and the navigation toggle (8).
        return 5;
    }

    @Override
    public void dispose() {
        IMenuItem.DefaultImpls.dispose(this);
    }

    @Override
    public String getTackName(Context context) {
        return context.getString(com.taptap.lite.R.string.minisdk_help_and_feedback);
    }

    @Override
    public boolean onItemClick(
            Context context,
            IRunningGameInfo runningGameInfo,
            Dialog dialog) {
        IHostRouter router = MiniAppRouter.INSTANCE.get();
        // With no router registered the click does nothing, yet still returns true.
        if (router != null) {
            // A null runningGameInfo passes a null app id instead of skipping the call.
            router.startFeedbackPage(runningGameInfo != null ? runningGameInfo.getAppId() : null);
        }
        return true;
    }

    @Override
    public boolean shouldShow(IRunningGameInfo runningGameInfo) {
        return IMenuItem.DefaultImpls.shouldShow(this, runningGameInfo);
    }
}
