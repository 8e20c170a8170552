package com.taptap.instantgame.capability.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.openapis.R;

import unnamed.GameHost;
import kotlin.ResultKt;

public final class RestartItem implements IMenuItem {

    @Override
    public void bindMenuItemView(
            Context context,
            ImageView icon,
            TextView label,
            ICircleProgressBar progressBar,
            IRunningGameInfo runningGameInfo) {
        if (icon != null) {
            icon.setImageDrawable(IMenuItem.Companion.getDrawable(context, R.drawable.ig_restart));
        }
        if (label != null) {
            label.setText(context.getString(com.taptap.lite.R.string.minisdk_game_restart_v2));
        }
    }

    @Override
    public void dispose() {
        IMenuItem.DefaultImpls.dispose(this);
    }

    @Override
    public String getTackName(Context context) {
        return context.getString(com.taptap.lite.R.string.minisdk_game_restart_v2);
    }

    // Walks the ContextWrapper chain until the page that can restart the game is found.
    private void restartMiniProgramIfPossible(Context context) {
        if (context == null) {
            return;
        }

        // A GameHost is refreshed. A ContextWrapper is unwrapped one level and searched again. Any
        // other context ends the search with no effect.
        if (context instanceof GameHost) {
            ((GameHost) context).refresh();
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            // A null base context ends the recursion without a restart.
            if (baseContext != null) {
                restartMiniProgramIfPossible(baseContext);
            }
        }
    }

    @Override
    public boolean onItemClick(
            Context context,
            IRunningGameInfo runningGameInfo,
            Dialog dialog) {
        // Any throwable from the restart is passed to ResultKt.createFailure and swallowed, so a click never
        // throws.
        try {
            restartMiniProgramIfPossible(context);
        } catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }

        return true;
    }

    @Override
    public boolean shouldShow(IRunningGameInfo runningGameInfo) {
        return IMenuItem.DefaultImpls.shouldShow(this, runningGameInfo);
    }

    @Override
    public int getPositionOrder() {
        // Sort key among menu items; the lowest of the shown items.
        return 2;
    }
}
