/*
 * Names the map keys and ACTION values for relation UI parameter maps as string constants. The
 * private constructor makes the class a pure constants holder.
 */
package com.taptap.instantgame.capability.interf;

public final class RelationUiParams {

    /**
     * This key selects an action; the ACTION_* constants below are the values defined for it.
     */
    public static final String ACTION = "action";
    public static final String ACTION_INVITE_GAME = "inviteGame";
    public static final String ACTION_INVITE_TEAM = "inviteTeam";
    public static final String ACTION_SHOW_USER_PROFILE = "showUserProfile";
    public static final String ACTION_SAY_HI = "sayHi";
    public static final String GAME_PACKAGE_NAME = "gamePackageName";
    public static final String GAME_NAME = "gameName";
    public static final String GAME_APP_ID = "gameAppId";
    public static final String GAME_ICON = "gameIcon";
    public static final String SDK_USER_ID = "sdkUserId";
    public static final String TEAM_ID = "teamId";
    public static final String TARGET_NICKNAME = "targetNickname";
    public static final String TARGET_AVATAR = "targetAvatar";

    /**
     * Private and empty so the class is never instantiated.
     */
    private RelationUiParams() {
    }
}
