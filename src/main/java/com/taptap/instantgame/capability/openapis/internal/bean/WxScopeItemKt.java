/*
 * Turns WxScopeItem values into user-facing text and parses scope strings back into them. Three
 * lookups, for a title, a description and a content text, each switch over every constant and read
 * a matching string resource from the given Context, so the text follows that Context's resource
 * configuration. getWxScopeItemByString, reached directly or through toWxScopeItem, compares the
 * input with each constant's scope string and returns the match, or null. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.taptap.instantgame.capability.openapis.internal.bean;

import android.content.Context;

import com.taptap.lite.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * All members are static. The three text lookups cover the same eleven constants and differ only
 * in which set of resources they read.
 */
public final class WxScopeItemKt {
    /**
     * Returns the title text for a scope. Both arguments are checked for null first, so a null
     * item fails with the parameter reported as "<this>" rather than with an error from the
     * switch. Example: CAMERA reads scope_camera_title from the context.
     */
    public static final String getRequestTitle(WxScopeItem wxScopeItem, Context context) {
        Intrinsics.checkNotNullParameter(wxScopeItem, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        // Every enum constant has its own case, so the default branch is reached only if the enum
        // gains a constant that is not added here; it then throws instead of returning some other
        // scope's title.
        switch (wxScopeItem) {
            case USER_INFO:
                String string = context.getString(R.string.scope_user_info_title);
                // The text is checked for null before it is returned, keeping this method's result
                // non-null; the same check follows every getString call in this class.
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            case USER_LOCATION:
                String string2 = context.getString(R.string.scope_user_location_title);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                return string2;
            case WERUN:
                String string3 = context.getString(R.string.scope_werun_title);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                return string3;
            case WRITE_PHOTOS_ALBUM:
                String string4 = context.getString(R.string.scope_write_photos_album_title);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                return string4;
            case TAP_FRIEND_INTERACTION:
                String string5 = context.getString(R.string.scope_wx_friend_interaction_title);
                Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                return string5;
            case TAP_FRIEND_LIST:
                String string6 = context.getString(R.string.scope_tap_friend_list_title);
                Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                return string6;
            case GAME_CLUB_DATA:
                String string7 = context.getString(R.string.scope_game_club_data_title);
                Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                return string7;
            case USER_FUZZY_LOCATION:
                String string8 = context.getString(R.string.scope_user_fuzzy_location_title);
                Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
                return string8;
            case RECORD:
                String string9 = context.getString(R.string.scope_record_title);
                Intrinsics.checkNotNullExpressionValue(string9, "getString(...)");
                return string9;
            case CAMERA:
                String string10 = context.getString(R.string.scope_camera_title);
                Intrinsics.checkNotNullExpressionValue(string10, "getString(...)");
                return string10;
            case BLUETOOTH:
                String string11 = context.getString(R.string.scope_bluetooth_title);
                Intrinsics.checkNotNullExpressionValue(string11, "getString(...)");
                return string11;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the description text for a scope in the same way as getRequestTitle, but from the
     * desc resources; for example USER_LOCATION reads scope_user_location_desc.
     */
    public static final String getRequestDesc(WxScopeItem wxScopeItem, Context context) {
        Intrinsics.checkNotNullParameter(wxScopeItem, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        // The cases mirror getRequestTitle. A constant added to the enum must be added to all
        // three switches, or this one throws NoWhenBranchMatchedException for it.
        switch (wxScopeItem) {
            case USER_INFO:
                String string = context.getString(R.string.scope_user_info_desc);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            case USER_LOCATION:
                String string2 = context.getString(R.string.scope_user_location_desc);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                return string2;
            case WERUN:
                String string3 = context.getString(R.string.scope_werun_desc);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                return string3;
            case WRITE_PHOTOS_ALBUM:
                String string4 = context.getString(R.string.scope_write_photos_album_desc);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                return string4;
            case TAP_FRIEND_INTERACTION:
                // TAP_FRIEND_INTERACTION reads a resource whose name does not follow the
                // constant's name, here and in the other two lookups.
                String string5 = context.getString(R.string.scope_wx_friend_interaction_desc);
                Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                return string5;
            case TAP_FRIEND_LIST:
                String string6 = context.getString(R.string.scope_tap_friend_list_desc);
                Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                return string6;
            case GAME_CLUB_DATA:
                String string7 = context.getString(R.string.scope_game_club_data_desc);
                Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                return string7;
            case USER_FUZZY_LOCATION:
                String string8 = context.getString(R.string.scope_user_fuzzy_location_desc);
                Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
                return string8;
            case RECORD:
                String string9 = context.getString(R.string.scope_record_desc);
                Intrinsics.checkNotNullExpressionValue(string9, "getString(...)");
                return string9;
            case CAMERA:
                String string10 = context.getString(R.string.scope_camera_desc);
                Intrinsics.checkNotNullExpressionValue(string10, "getString(...)");
                return string10;
            case BLUETOOTH:
                String string11 = context.getString(R.string.scope_bluetooth_desc);
                Intrinsics.checkNotNullExpressionValue(string11, "getString(...)");
                return string11;
            // Reached only by a constant without a case above.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the content text for a scope from the content resources, with the same null checks
     * and case layout as the other two lookups; for example RECORD reads scope_record_content.
     */
    public static final String getRequestContent(WxScopeItem wxScopeItem, Context context) {
        Intrinsics.checkNotNullParameter(wxScopeItem, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        // Same eleven cases as the two switches above; keep all three in step when the enum
        // changes.
        switch (wxScopeItem) {
            case USER_INFO:
                String string = context.getString(R.string.scope_user_info_content);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            case USER_LOCATION:
                String string2 = context.getString(R.string.scope_user_location_content);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                return string2;
            case WERUN:
                String string3 = context.getString(R.string.scope_werun_content);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                return string3;
            case WRITE_PHOTOS_ALBUM:
                String string4 = context.getString(R.string.scope_write_photos_album_content);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                return string4;
            case TAP_FRIEND_INTERACTION:
                String string5 = context.getString(R.string.scope_wx_friend_interaction_content);
                Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                return string5;
            case TAP_FRIEND_LIST:
                String string6 = context.getString(R.string.scope_tap_friend_list_content);
                Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                return string6;
            case GAME_CLUB_DATA:
                String string7 = context.getString(R.string.scope_game_club_data_content);
                Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                return string7;
            case USER_FUZZY_LOCATION:
                String string8 = context.getString(R.string.scope_user_fuzzy_location_content);
                Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
                return string8;
            case RECORD:
                String string9 = context.getString(R.string.scope_record_content);
                Intrinsics.checkNotNullExpressionValue(string9, "getString(...)");
                return string9;
            case CAMERA:
                String string10 = context.getString(R.string.scope_camera_content);
                Intrinsics.checkNotNullExpressionValue(string10, "getString(...)");
                return string10;
            case BLUETOOTH:
                String string11 = context.getString(R.string.scope_bluetooth_content);
                Intrinsics.checkNotNullExpressionValue(string11, "getString(...)");
                return string11;
            // As in the other lookups, a constant without a case throws here rather than yielding
            // empty text.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Gives the same result as getWxScopeItemByString; the receiver is checked for null first, so
     * a null input is reported as "<this>" instead of "str".
     */
    public static final WxScopeItem toWxScopeItem(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        return getWxScopeItemByString(str);
    }

    /**
     * Matches the whole string exactly and case-sensitively against each constant's scope string.
     * Example: "scope.camera" returns CAMERA, while "Scope.camera", "camera" or an empty string
     * match nothing and give null. Because no two constants share a string, the order of the
     * checks does not change the result.
     */
    public static final WxScopeItem getWxScopeItemByString(String str) {
        Intrinsics.checkNotNullParameter(str, "str");
        WxScopeItem wxScopeItem = WxScopeItem.USER_INFO;
        // equals is called on str rather than on the constant, which is only valid because the
        // null check above has already passed.
        if (str.equals(wxScopeItem.getStr())) {
            return wxScopeItem;
        }
        WxScopeItem wxScopeItem2 = WxScopeItem.USER_LOCATION;
        if (str.equals(wxScopeItem2.getStr())) {
            return wxScopeItem2;
        }
        WxScopeItem wxScopeItem3 = WxScopeItem.WERUN;
        if (str.equals(wxScopeItem3.getStr())) {
            return wxScopeItem3;
        }
        WxScopeItem wxScopeItem4 = WxScopeItem.WRITE_PHOTOS_ALBUM;
        if (str.equals(wxScopeItem4.getStr())) {
            return wxScopeItem4;
        }
        WxScopeItem wxScopeItem5 = WxScopeItem.TAP_FRIEND_INTERACTION;
        // The string for TAP_FRIEND_INTERACTION is "scope.friendInteraction", while
        // TAP_FRIEND_LIST uses "scope.tapFriendList", so each must be passed exactly as written in
        // the enum.
        if (str.equals(wxScopeItem5.getStr())) {
            return wxScopeItem5;
        }
        WxScopeItem wxScopeItem6 = WxScopeItem.TAP_FRIEND_LIST;
        if (str.equals(wxScopeItem6.getStr())) {
            return wxScopeItem6;
        }
        WxScopeItem wxScopeItem7 = WxScopeItem.GAME_CLUB_DATA;
        if (str.equals(wxScopeItem7.getStr())) {
            return wxScopeItem7;
        }
        WxScopeItem wxScopeItem8 = WxScopeItem.USER_FUZZY_LOCATION;
        if (str.equals(wxScopeItem8.getStr())) {
            return wxScopeItem8;
        }
        WxScopeItem wxScopeItem9 = WxScopeItem.RECORD;
        if (str.equals(wxScopeItem9.getStr())) {
            return wxScopeItem9;
        }
        WxScopeItem wxScopeItem10 = WxScopeItem.CAMERA;
        if (str.equals(wxScopeItem10.getStr())) {
            return wxScopeItem10;
        }
        WxScopeItem wxScopeItem11 = WxScopeItem.BLUETOOTH;
        if (str.equals(wxScopeItem11.getStr())) {
            return wxScopeItem11;
        }
        // No constant matched, so callers get null instead of an exception and must handle an
        // unknown or misspelled scope themselves.
        return null;
    }
}
