/*
 * Reports an achievement call's outcome: a status code with an optional result, or failure reason,
 * code and message.
 */
package com.taptap.instantgame.capability.openapis.achievement

public interface TapAchievementCallback {

    public fun onAchievementSuccess(statusCode:Int, achievement: TapTapAchievementResult? = null)

    /**
     * @param code error code
     */
    public fun onAchievementFailure(reason: String = "", code:Int, message:String)
}
