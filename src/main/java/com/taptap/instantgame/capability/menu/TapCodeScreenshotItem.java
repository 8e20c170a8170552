/*
 * Builds the debug-menu entry for requesting a screenshot and hands the click to the hosting
 * screen. bindMenuItemView fills in the icon and label, and getTackName returns the same label
 * string. shouldShow shows the entry only when the running game reports screenshots as enabled.
 * onItemClick forwards the request only when the context it receives is an
 * ITapCodeDevelopContainer.
 */
package com.taptap.instantgame.capability.menu;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.page.ITapCodeDevelopContainer;
import com.taptap.instantgame.capability.openapis.R;

import kotlin.jvm.internal.Intrinsics;

public final class TapCodeScreenshotItem implements IMenuItem {
    @Override
    public void bindMenuItemView(Context context, ImageView imageView, TextView textView, ICircleProgressBar circleProgressBar, IRunningGameInfo gameInfo) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (imageView != null) {
            imageView.setImageDrawable(IMenuItem.Companion.getDrawable(context, R.drawable.ig_tapcode_screenshot));
        }
        if (textView != null) {
            textView.setText(context.getString(com.taptap.lite.R.string.container_debug_panel_tapcode_screenshot));
        }
    }

    @Override
    public void dispose() {
        IMenuItem.DefaultImpls.dispose(this);
    }

    @Override
    public String getTackName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String nullMsg = context.getString(com.taptap.lite.R.string.container_debug_panel_tapcode_screenshot);
        Intrinsics.checkNotNullExpressionValue(nullMsg, "getString(...)");
        return nullMsg;
    }

    @Override
    public int getPositionOrder() {
        return  7;
    }

    @Override
    public boolean onItemClick(Context context, IRunningGameInfo gameInfo, Dialog dialog) {
        ITapCodeDevelopContainer container;
        Intrinsics.checkNotNullParameter(context, "context");

        // Any other context type leaves container null, so the click does nothing.
        if (context instanceof ITapCodeDevelopContainer) {
            container = (ITapCodeDevelopContainer) context;
        } else {
            container = null;
        }
        if (container != null) {
            container.onScreenshotRequested();
        }
        // Returns true even when no container received the request.
        return true;
    }

    @Override
    public  boolean shouldShow(IRunningGameInfo gameInfo) {
        // A null gameInfo hides the item instead of throwing.
        return (gameInfo != null) && gameInfo.getTapCodeScreenshotEnabled();
    }
}
