/*
 * An UnsupportedBridge subclass that passes the fixed key scan_code upward.
 */
package com.taptap.lite.game;

/**
 * 扫码：不支持的桥能力，见 {@link UnsupportedBridge}。
 */
public final class WxScanCodeUnsupported extends UnsupportedBridge {
  public WxScanCodeUnsupported() {
    super("scan_code");
  }
}
