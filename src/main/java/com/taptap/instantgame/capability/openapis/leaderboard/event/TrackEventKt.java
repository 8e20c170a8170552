/*
 * Holds private string constants for leaderboard API and instant game page tracking.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.event;

public final class TrackEventKt {
    private static final String LEADERBOARD_API = "leader_board_api";

    private static final String INSTANT_GAME_PAGE = "instant_game_page";
}
