/*
 * An UnsupportedBridge subclass that passes the fixed key main_app_navigation upward.
 */
package com.taptap.lite.game;

/**
 * 主站跳转：不支持的桥能力，见 {@link UnsupportedBridge}。
 */
public final class WxNavigateUnsupported extends UnsupportedBridge {
  public WxNavigateUnsupported() {
    super("main_app_navigation");
  }
}
