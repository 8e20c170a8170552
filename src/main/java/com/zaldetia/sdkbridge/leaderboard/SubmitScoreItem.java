/*
 * Pairs a leaderboard id with a long score to submit; the score is 0 when unset.
 */
package com.zaldetia.sdkbridge.leaderboard;

public final class SubmitScoreItem {
    private String leaderboardId;
    private long score;

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public long getScore() {
        return score;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public void setScore(long score) {
        this.score = score;
    }
}
