/*
 * Enumerates eleven scope identifiers, each tied to a fixed "scope."-prefixed string that is read
 * through getStr.
 */
package com.taptap.instantgame.capability.openapis.internal.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WxScopeItem {
    USER_INFO("scope.userInfo"),
    USER_LOCATION("scope.userLocation"),
    USER_FUZZY_LOCATION("scope.userFuzzyLocation"),
    RECORD("scope.record"),
    CAMERA("scope.camera"),
    WERUN("scope.werun"),
    WRITE_PHOTOS_ALBUM("scope.writePhotosAlbum"),
    TAP_FRIEND_INTERACTION("scope.friendInteraction"),
    TAP_FRIEND_LIST("scope.tapFriendList"),
    GAME_CLUB_DATA("scope.gameClubData"),
    BLUETOOTH("scope.bluetooth");

    /**
     * Built once from values() when the class loads, so getEntries returns the same list on every
     * call.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String str;

    public static EnumEntries getEntries() {
        return entries;
    }

    /**
     * Each constant's string is distinct, which lets a lookup by string find at most one constant.
     */
    WxScopeItem(String scopeName) {
        this.str = scopeName;
    }

    public final String getStr() {
        return this.str;
    }
}
