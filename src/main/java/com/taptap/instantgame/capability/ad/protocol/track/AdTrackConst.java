/*
 * Holds the string constants used for ad tracking. There are five ad type names and fourteen
 * action names: impression, click, show, close, resize, hide, attach and detach, three load
 * values, and three video values.
 */
package com.taptap.instantgame.capability.ad.protocol.track;

public final class AdTrackConst {

    /**
     * The only instance, since the constructor is private. The class holds no instance state, so
     * this object only gives code a reference to pass around.
     */
    public static final AdTrackConst INSTANCE = new AdTrackConst();

    public static final String AD_TYPE_BANNER = "banner";

    public static final String AD_TYPE_GRID = "grid";

    /**
     * The value is rewarded_video, which differs from the shorter word reward used in the
     * constant's name.
     */
    public static final String AD_TYPE_REWARD = "rewarded_video";

    public static final String AD_TYPE_INTERSTITIAL = "interstitial";

    public static final String AD_TYPE_CUSTOM = "custom";

    public static final String AD_ACTION_IMPRESSION = "impression";

    public static final String AD_ACTION_CLICK = "click";

    public static final String AD_ACTION_SHOW = "show";

    public static final String AD_ACTION_LOAD = "load";

    /**
     * Load is split across three values: the attempt itself, its success and its failure.
     */
    public static final String AD_ACTION_LOAD_SUCCESS = "load_success";

    public static final String AD_ACTION_LOAD_FAIL = "load_fail";

    public static final String AD_ACTION_CLOSE = "close";

    public static final String AD_ACTION_RESIZE = "resize";

    public static final String AD_ACTION_HIDE = "hide";

    public static final String AD_ACTION_ATTACH = "attach";

    public static final String AD_ACTION_DETACH = "detach";

    public static final String AD_ACTION_VIDEO_START = "video_start";

    public static final String AD_ACTION_VIDEO_END = "video_end";

    public static final String AD_ACTION_VIDEO_ERROR = "video_error";

    private AdTrackConst() {
    }
}
