/*
 * Unsupported bridge whose error messages name the feature "leaderboard_ui".
 */
package com.taptap.lite.game;

public final class TapLeaderboardUnsupported extends UnsupportedBridge {
    public TapLeaderboardUnsupported() {
        super("leaderboard_ui");
    }
}
