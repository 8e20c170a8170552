/*
 * Lists four string identifiers for game types as constants; the class holds no state beyond its
 * single INSTANCE.
 */
package com.taptap.instantgame.capability.dependency.constant;

public final class GameType {
    private GameType() {}

    public static final GameType INSTANCE = new GameType();

    public static final String QUICK_GAME = "quickgame";
    public static final String TEST_SCRIPT = "testscript";
    public static final String HOST_MINI_GAME = "hostminigame";
    public static final String WEIXIN_MINI_GAME = "weixinminigame";
}
