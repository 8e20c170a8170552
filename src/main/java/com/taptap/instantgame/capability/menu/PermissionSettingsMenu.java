/*
 * Settings menu entry that opens PermissionSettingsActivity for the running game. A click builds
 * an Intent with the game id, name and type from IRunningGameInfo. It adds the ICP number and
 * entity name copied from the launching Activity's own intent, then starts the activity from the
 * given context. Binding shows a fixed settings icon and label through two public final helpers,
 * each doing nothing for a null view.
 */
package com.taptap.instantgame.capability.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar;
import com.taptap.instantgame.capability.dependency.menu.IMenuItem;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.openapis.R;
import com.taptap.instantgame.sdk.runtime.permission.settings.PermissionSettingsActivity;

/**
 * Navigate to permission settings page.
 */
public class PermissionSettingsMenu implements IMenuItem {
    @Override
    public void bindMenuItemView(Context context, ImageView imageView, TextView textView, ICircleProgressBar iCircleProgressBar, IRunningGameInfo iRunningGameInfo) {
        bindMenuItemImageView(context, imageView, iRunningGameInfo);
        bindMenuItemTextView(context, textView, iRunningGameInfo);
    }

    public final void bindMenuItemImageView(Context context, ImageView imageView, IRunningGameInfo runningGameInfo) {
        if (imageView != null) {
            imageView.setImageDrawable(IMenuItem.Companion.getDrawable(context, R.drawable.ic_menu_settings));
        }
    }

    public final void bindMenuItemTextView(Context context, TextView textView, IRunningGameInfo runningGameInfo) {
        if (textView == null) {
            return;
        }
        // Same string that getTackName returns, so the tracked name matches the label.
        textView.setText(context.getString(com.taptap.lite.R.string.minisdk_settings));
    }

    @Override
    public int getPositionOrder() {
        return 4;
    }

    @Override
    public void dispose() {
        IMenuItem.DefaultImpls.dispose(this);
    }

    @Override
    public String getTackName(Context context) {
        return context.getString(com.taptap.lite.R.string.minisdk_settings);
    }

    @Override
    public boolean onItemClick(
            Context context,
            IRunningGameInfo runningGameInfo,
            Dialog dialog) {
        Intent intent = new Intent(context, PermissionSettingsActivity.class);
        // The id and name fall back to an empty string when missing, unlike the type and ICP
        // extras, which may be put as null.
        String appId = runningGameInfo != null ? runningGameInfo.getAppId() : null;
        intent.putExtra("instant_game_id", appId != null ? appId : "");

        String gameName = runningGameInfo != null ? runningGameInfo.getGameName() : null;
        intent.putExtra("instant_game_name", gameName != null ? gameName : "");
        intent.putExtra("game_type", runningGameInfo != null ? runningGameInfo.getGameType() : null);

        // The ICP values come through only when the context is itself an Activity; any other
        // context leaves both extras null.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Intent startActivityIntent = activity != null ? activity.getIntent() : null;
        intent.putExtra("icp_number", startActivityIntent != null ? startActivityIntent.getStringExtra("icp_number") : null);

        // The same Activity lookup is repeated to read the entity name from the launching intent.
        Activity activity2 = context instanceof Activity ? (Activity) context : null;
        Intent startActivityIntent2 = activity2 != null ? activity2.getIntent() : null;
        intent.putExtra("icp_entity_name", startActivityIntent2 != null ? startActivityIntent2.getStringExtra("icp_entity_name") : null);

        // Started from the context passed to the click, with no extra intent flags set here.
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean shouldShow(IRunningGameInfo runningGameInfo) {
        return IMenuItem.DefaultImpls.shouldShow(this, runningGameInfo);
    }
}
