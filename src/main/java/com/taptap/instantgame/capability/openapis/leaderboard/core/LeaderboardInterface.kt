package com.taptap.instantgame.capability.openapis.leaderboard.core

import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.LeaderboardCollection
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.SubmitScoresRequest
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.LeaderboardScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.SubmitScoresResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UserScoreResponse


/**
 * Every operation returns Unit and reports its result through a callback. openLeaderboard alone
 * takes a (success, errno, errMsg) function instead of a typed TapTapCallback. In loadCurrentPlayerOrFriendsScore
 * and loadPlayerCenteredScores, the defaulted type and count come before callback. Kotlin callers
 * must therefore name the callback argument to leave those defaults out. maxSize has no default and
 * must be given, even as null.
 */
interface LeaderboardInterface {
    /**
     * 打开排行榜
     * @param leaderboardId String
     * @param collection LeaderboardCollection
     */
    fun openLeaderboard(
        leaderboardId: String,
        collection: LeaderboardCollection,
        callback: (Boolean, Int?, String?) -> Unit
    )

    /**
     * 提交分数
     * @param request SubmitScoresRequest
     * @param callback TapTapCallback<SubmitScoresResponse>
     */
    fun submitScores(
        request: SubmitScoresRequest,
        callback: TapTapCallback<SubmitScoresResponse>
    )

    /**
     * 加载排行榜
     * @param leaderboardId String
     * @param collection LeaderboardCollection
     * @param continuationToken String?
     * @param maxSize Int?
     * @param periodToken String?
     * @param callback TapTapCallback<LeaderboardScoreResponse>
     */
    fun loadLeaderboardScores(
        leaderboardId: String,
        collection: LeaderboardCollection,
        continuationToken: String?,
        maxSize: Int?,
        periodToken: String?,
        callback: TapTapCallback<LeaderboardScoreResponse>
    )

    /**
     * 加载当前玩家或好友分数
     * @param leaderboardId String
     * @param collection LeaderboardCollection
     * @param type String?
     * @param callback TapTapCallback<UserScoreResponse>
     */
    fun loadCurrentPlayerOrFriendsScore(
        leaderboardId: String,
        collection: LeaderboardCollection,
        type: String? = null,
        callback: TapTapCallback<UserScoreResponse>
    )

    /**
     * 加载玩家居中的分数
     * @param leaderboardId String
     * @param collection LeaderboardCollection
     * @param count Int?
     * @param callback TapTapCallback<LeaderboardScoreResponse>
     */
    fun loadPlayerCenteredScores(
        leaderboardId: String,
        collection: LeaderboardCollection,
        count: Int? = null,
        callback: TapTapCallback<LeaderboardScoreResponse>
    )
}
