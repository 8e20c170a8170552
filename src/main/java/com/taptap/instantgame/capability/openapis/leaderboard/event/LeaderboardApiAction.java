/*
 * Names the leaderboard API lifecycle stages (init, start, success, fail), each carrying the event
 * string returned by getValue.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.event;

public enum LeaderboardApiAction {
    INIT("miniAppLeaderboardApiInit"),
    API_START("miniAppLeaderboardApiStart"),
    API_SUCCESS("miniAppLeaderboardApiSuccess"),
    API_FAIL("miniAppLeaderboardApiFail");

    private final String value;

    LeaderboardApiAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
