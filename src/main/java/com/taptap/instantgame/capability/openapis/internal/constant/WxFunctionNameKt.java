/*
 * String names for login, user-info, setting, authorization and session-check functions, plus
 * method names for a user-info button; callers must match these exact spellings.
 */
package com.taptap.instantgame.capability.openapis.internal.constant;

public final class WxFunctionNameKt {
    public static final String WX_LOGIN = "login";

    public static final String WX_GET_USER_INFO = "getUserInfo";

    public static final String WX_GET_SETTING = "getSetting";

    public static final String WX_AUTHORIZE = "authorize";

    public static final String WX_OPEN_SETTING = "openSetting";

    public static final String WX_CREATE_USER_INFO_BUTTON = "createUserInfoButton";

    public static final String WX_CHECK_SESSION = "checkSession";

    /**
     * These five match the IUserInfoButton operations show, hide, destroy, onTap and offTap.
     */
    public static final String WX_METHOD_SHOW = "show";

    public static final String WX_METHOD_HIDE = "hide";

    public static final String WX_METHOD_DESTROY = "destroy";

    public static final String WX_METHOD_ON_TAP = "onTap";

    public static final String WX_METHOD_OFF_TAP = "offTap";

    public static final String WX_METHOD_SET_DATA = "#SETDATA";
}
