/*
 * Unsupported bridge whose error messages name the feature "online_battle".
 */
package com.taptap.lite.game;

public final class RandomNumberGeneratorUnsupported extends UnsupportedBridge {
    public RandomNumberGeneratorUnsupported() {
        super("online_battle");
    }
}
