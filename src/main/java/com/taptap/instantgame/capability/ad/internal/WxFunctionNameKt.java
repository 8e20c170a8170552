/*
 * Holds string constants that name ad operations. There is a set-data key, the names load, show,
 * hide, isShow and destroy, and paired on/off names for load, error, close, hide and resize
 * listeners.
 */
package com.taptap.instantgame.capability.ad.internal;

public final class WxFunctionNameKt {

    /**
     * Unlike every other value here, this one is upper case with a leading hash, so it can never
     * equal any of the lower-case method names below.
     */
    public static final String WX_METHOD_SET_DATA = "#SETDATA";

    public static final String WX_METHOD_LOAD = "load";

    public static final String WX_METHOD_SHOW = "show";

    public static final String WX_METHOD_HIDE = "hide";

    public static final String WX_METHOD_IS_SHOW = "isShow";

    public static final String WX_METHOD_DESTROY = "destroy";

    public static final String WX_METHOD_ON_LOAD = "onLoad";

    public static final String WX_METHOD_OFF_LOAD = "offLoad";

    public static final String WX_METHOD_ON_ERROR = "onError";

    public static final String WX_METHOD_OFF_ERROR = "offError";

    public static final String WX_METHOD_ON_CLOSE = "onClose";

    public static final String WX_METHOD_OFF_CLOSE = "offClose";

    public static final String WX_METHOD_ON_HIDE = "onHide";

    public static final String WX_METHOD_OFF_HIDE = "offHide";

    public static final String WX_METHOD_ON_RESIZE = "onResize";

    public static final String WX_METHOD_OFF_RESIZE = "offResize";
}
