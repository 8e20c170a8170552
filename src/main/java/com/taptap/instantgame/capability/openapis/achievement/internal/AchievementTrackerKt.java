/*
 * Keeps three private string labels, start, success and fail, as constants.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal;

public final class AchievementTrackerKt {

    private static final String ACTION_START = "start";

    private static final String ACTION_SUCCESS = "success";

    private static final String ACTION_FAIL = "fail";
}
