/*
 * Subclass of UnsupportedBridge that passes the name game_club to its constructor.
 */
package com.taptap.lite.game;

/**
 * 精简版不支持游戏圈按钮，交由 {@link UnsupportedBridge} 处理。
 */
public final class GameClubButtonUnsupported extends UnsupportedBridge {
    public GameClubButtonUnsupported() {
        super("game_club");
    }
}
