/*
 * Integer codes for the eight share targets, from 0 to 7, each named like a ShareType constant
 * handled in ShareTracker.
 */
package com.taptap.instantgame.capability.share;

public class ShareTypeConstants {
    public static final int QQ = 2;
    public static final int QZONE = 4;
    public static final int SHARE_FRIEND = 0;
    public static final int SYSTEM = 6;
    public static final int WEIBO = 5;
    public static final int WEIXIN = 1;
    public static final int WEIXIN_CIRCLE = 3;
    public static final int COPY_LINK = 7;
}
