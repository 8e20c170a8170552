/*
 * An UnsupportedBridge subclass that passes the fixed key game_club upward.
 */
package com.taptap.lite.game;

/**
 * 游戏圈：不支持的桥能力，见 {@link UnsupportedBridge}。
 */
public final class WxGameClubUnsupported extends UnsupportedBridge {
  public WxGameClubUnsupported() {
    super("game_club");
  }
}
