/*
 * Converts between a comma-separated id string and a list of ids, and holds the intent action name
 * for opening the navigation dialog.
 */
package com.taptap.instantgame.capability.dependency.bean;

import java.util.List;

import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class MiniGameNavBeanKt {
    public static final String INTENT_ACTION_GAME_NAV_DIALOG_OPEN = "com.taptap.instantgame.game_nav_dialog_open";

    public static final List<String> toMiniAppIdList(String $this$toMiniAppIdList) {
        Intrinsics.checkNotNullParameter($this$toMiniAppIdList, "<this>");
        return StringUtils.split($this$toMiniAppIdList, 6, new String[]{","});
    }

    public static final String toMiniAppIds(List<String> $this$toMiniAppIds) {
        Intrinsics.checkNotNullParameter($this$toMiniAppIds, "<this>");
        // Joins with "," and no spaces, so ["a", "b"] becomes "a,b" and an empty list becomes an
        // empty string.
        return String.join(",", $this$toMiniAppIds);
    }
}
