/*
 * Adds nothing to ILoadLeaderboardScoresCallback, so player-centered loads share its failure and
 * result shapes.
 */
package com.zaldetia.sdkbridge.leaderboard;

public interface ILoadPlayerCenteredScoresCallback extends ILoadLeaderboardScoresCallback{
}
