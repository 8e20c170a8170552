/*
 * An UnsupportedBridge subclass that passes the fixed key payment upward.
 */
package com.taptap.lite.game;

/**
 * 支付：不支持的桥能力，见 {@link UnsupportedBridge}。
 */
public final class WxVirtualPaymentUnsupported extends UnsupportedBridge {
  public WxVirtualPaymentUnsupported() {
    super("payment");
  }
}
