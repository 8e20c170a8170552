/*
 * An UnsupportedBridge subclass that passes the fixed key host_update upward.
 */
package com.taptap.lite.game;

/**
 * 更新检查：不支持的桥能力，见 {@link UnsupportedBridge}。
 */
public final class WxUpdateUnsupported extends UnsupportedBridge {
  public WxUpdateUnsupported() {
    super("host_update");
  }
}
