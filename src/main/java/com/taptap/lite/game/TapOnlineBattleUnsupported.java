/*
 * Unsupported bridge whose error messages name the feature "online_battle".
 */
package com.taptap.lite.game;

public final class TapOnlineBattleUnsupported extends UnsupportedBridge {
    public TapOnlineBattleUnsupported() {
        super("online_battle");
    }
}
