/*
 * Carries the parsed response for a current-player score lookup, reusing the Score and LeaderBoard
 * types nested in LoadLeaderboardScoresResult. Either field stays null when the JSON lacks it.
 */
package com.zaldetia.sdkbridge.leaderboard;

public final class LoadCurrentPlayerLeaderboardScoreResult {
    private LoadLeaderboardScoresResult.Score currentUserScore;
    private LoadLeaderboardScoresResult.LeaderBoard leaderboard;

    public LoadLeaderboardScoresResult.Score getCurrentUserScore() {
        return currentUserScore;
    }

    public LoadLeaderboardScoresResult.LeaderBoard getLeaderboard() {
        return leaderboard;
    }

    public void setCurrentUserScore(LoadLeaderboardScoresResult.Score score) {
        this.currentUserScore = score;
    }

    public void setLeaderboard(LoadLeaderboardScoresResult.LeaderBoard leaderBoard) {
        this.leaderboard = leaderBoard;
    }
}
