/*
 * Groups integer entry-scene codes as static constants, each described by the comment above it;
 * the private constructor leaves INSTANCE as the only object.
 */
package com.taptap.instantgame.capability.openapis.internal.bean;

public final class Scene {

    /**
     * The constants are static, so callers can read them without going through INSTANCE.
     */
    public static final Scene INSTANCE = new Scene();
    /**
     * 从公众号菜单进入
     */
    public static final int SCENE_OFFICE_ACCOUNT_MENU = 1035;
    /**
     * 从公众号模板消息进入
     */
    public static final int SCENE_OFFICE_ACCOUNT_TEMPLATE = 1043;
    /**
     * 从公众号资料页进入
     */

    public static final int SCENE_OFFICE_ACCOUNT_PROFILE = 1020;
    /**
     * 从另一个小程序打开
     */
    public static final int SCENE_MINI_APP_START_MINI_APP = 1037;
    /**
     * 从另一个小程序返回
     */
    public static final int SCENE_RESULT_FROM_OTHER_MINI_APP = 1038;
    /**
     * 转发卡片进入
     */
    public static final int SCENE_APP_SHARE_CARD = 1036;

    private Scene() {
    }
}
