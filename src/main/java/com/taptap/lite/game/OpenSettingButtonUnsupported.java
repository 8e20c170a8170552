package com.taptap.lite.game;

/**
 * 精简版不支持 OpenSettingButton，交由 {@link UnsupportedBridge} 处理。
 */
public final class OpenSettingButtonUnsupported extends UnsupportedBridge {
    /**
     * Passes the same fixed key, "game_club", as GameClubButtonUnsupported.
     */
    public OpenSettingButtonUnsupported() {
        super("game_club");
    }
}
