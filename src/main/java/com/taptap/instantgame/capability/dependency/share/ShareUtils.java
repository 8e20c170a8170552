/*
 * Static holder for two host-supplied hooks, a custom menu and a share provider, reached through
 * the singleton INSTANCE. showMenuDialog hands its arguments to the share provider when one is set
 * and returns null when none is.
 */
package com.taptap.instantgame.capability.dependency.share;

import android.app.Activity;
import android.app.Dialog;

import com.taptap.instantgame.capability.dependency.host.IHostCustomMenu;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class ShareUtils {

    private static IHostCustomMenu customMenu = null;

    /**
     * Public and static, so it can also be assigned directly, bypassing initShare and its null
     * check.
     */
    public static IShareProvider shareProvider = null;

    public static final ShareUtils INSTANCE = new ShareUtils();

    private ShareUtils() {
    }

    public static IHostCustomMenu getCustomMenu() {
        return customMenu;
    }

    public static IShareProvider getShareProvider() {
        return shareProvider;
    }

    /**
     * Unlike setCustomMenu, this rejects null, so it can set the menu but never clear it.
     */
    public final void initMenu(IHostCustomMenu api) {
        Intrinsics.checkNotNullParameter(api, "api");
        customMenu = api;
    }

    public final void initShare(IShareProvider api) {
        Intrinsics.checkNotNullParameter(api, "api");
        shareProvider = api;
    }

    /**
     * Accepts null, which clears the menu that initMenu stored.
     */
    public final void setCustomMenu(IHostCustomMenu menu) {
        customMenu = menu;
    }

    public final void setShareProvider(IShareProvider provider) {
        shareProvider = provider;
    }

    public final Dialog showMenuDialog(Activity activity, Function0 getGameInfo, final IIShareManager shareManager) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");

        // Read once into a local so that the null check and the call both use the same provider.
        IShareProvider provider = shareProvider;
        if (provider != null) {
            // shareManager is not null-checked here and is passed on as given.
            return provider.showMenuDialog(activity, getGameInfo, shareManager);
        }
        // With no provider set, callers get no dialog and must handle the null.
        return null;
    }
}
