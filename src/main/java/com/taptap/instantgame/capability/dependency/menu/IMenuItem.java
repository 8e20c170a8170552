/*
 * Describes one entry of the in-game menu. An implementation reports its ordering slot and
 * decides, for each running game, whether the entry appears. It fills in an icon, a title and a
 * circular progress bar, and handles clicks with access to the hosting dialog. It releases its
 * resources in dispose. The slot constants are declared both on the interface and on Companion
 * with the same values. DefaultImpls supplies fallback bodies for shouldShow and dispose.
 */
package com.taptap.instantgame.capability.dependency.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import androidx.core.content.ContextCompat;

public interface IMenuItem {

    /**
     * Ordering slots returned by getPositionOrder, numbered 1 through 8. They mirror the copies in
     * Companion, so a changed value must change in both places.
     */
    int POSITION_SHORTCUT = 1;
    int POSITION_RESTART = 2;
    int POSITION_SAVE = 3;
    int POSITION_SETTING = 4;
    int POSITION_FEEDBACK = 5;
    int POSITION_DEBUG = 6;
    int POSITION_FEEDBACK_LINK = 7;
    int POSITION_NAVIGATION = 8;

    /**
     * Exposes the Companion singleton through the interface, so its constants and drawable helper
     * can be reached from the interface name.
     */
    Companion INSTANCE = Companion.INSTANCE;

    int getPositionOrder();

    boolean shouldShow(IRunningGameInfo gameInfo);

    String getTackName(Context context);

    void bindMenuItemView(Context context,
                          ImageView iconImageView,
                          TextView titleView,
                          ICircleProgressBar circleProgressBar,
                          IRunningGameInfo gameInfo);

    boolean onItemClick(Context context,
                        IRunningGameInfo gameInfo,
                        Dialog dialog);

    void dispose();

    final class Companion {

        /**
         * The only Companion instance, because the constructor below is private.
         */
        static final Companion INSTANCE = new Companion();

        public static final int POSITION_SHORTCUT = 1;
        public static final int POSITION_RESTART = 2;
        public static final int POSITION_SAVE = 3;
        public static final int POSITION_SETTING = 4;
        public static final int POSITION_FEEDBACK = 5;
        public static final int POSITION_DEBUG = 6;
        public static final int POSITION_FEEDBACK_LINK = 7;
        public static final int POSITION_NAVIGATION = 8;

        private Companion() {
        }

        /**
         * A thin pass-through to ContextCompat.getDrawable that lets items load icon resources by
         * id. Its result, including null when nothing is found, is returned unchanged.
         */
        public static Drawable getDrawable(Context context, int id) {
            return ContextCompat.getDrawable(context, id);
        }
    }

    final class DefaultImpls {

        /**
         * The default makes every item visible whatever the game info says.
         */
        public static boolean shouldShow(IMenuItem menuItem, IRunningGameInfo gameInfo) {
            return true;
        }

        /**
         * The default dispose does nothing, for items that hold no resources.
         */
        public static void dispose(IMenuItem menuItem) {
        }
    }
}
