/*
 * An UnsupportedBridge subclass that passes the fixed key media_picker upward.
 */
package com.taptap.lite.game;

/**
 * 相册图片读取：不支持的桥能力，见 {@link UnsupportedBridge}。
 */
public final class WxImageUnsupported extends UnsupportedBridge {
  public WxImageUnsupported() {
    super("media_picker");
  }
}
