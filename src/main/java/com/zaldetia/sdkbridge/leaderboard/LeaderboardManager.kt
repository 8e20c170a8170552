/*
 * Exposes the "TapLeaderboard" cross bridge's leaderboard calls. Score loading, opening a
 * leaderboard and score submission each put their arguments and a callback adapter into a request
 * object and pass it to the base class's call under a method name. authorizeLeaderboardFriends
 * runs instead in its own coroutine scope. It maps a legacy operation name to a privacy API name,
 * asks the host for the friend-interaction permission, and reports success or failure to the
 * callback. A DetachListener on the activity's decor view fails the request if the view detaches
 * first.
 */
package com.zaldetia.sdkbridge.leaderboard

import com.zaldetia.sdkbridge.base.BaseCrossBridge
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import java.util.concurrent.CancellationException
import unnamed.HostBridge
import unnamed.NativeBridgeCrossObject
import unnamed.ObjectManager
import unnamed.ThemisSdkUtils
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LeaderboardManager(
    crossObjectMgr: ObjectManager,
    nativeBridge: NativeBridgeCrossObject,
    vararg args: Any
) : BaseCrossBridge(crossObjectMgr, nativeBridge, "TapLeaderboard") {

    fun authorizeLeaderboardFriends(
        operation: String?,
        callback: IAuthorizeLeaderboardFriendsCallback?,
    ) {
        // Each request gets its own scope, so cancelling it on completion, detach or a finishing
        // activity touches only this request.
        val requestScope = ThemisSdkUtils.createMainScope()
        requestScope.launch {
            val hostBridge = crossObjectMgr.page

            val activity = hostBridge.activity

            // A finishing or destroyed activity ends the request at once with INTERNAL_ERROR,
            // before any listener is added.
            if (activity.isFinishing || activity.isDestroyed) {
                callback?.onFailure(
                    CommonErrorNum.INTERNAL_ERROR.errno.toLong(),
                    CommonErrorNum.INTERNAL_ERROR.errMsg
                )
                requestScope.cancel()
                return@launch
            }

            val decorView = activity.window.decorView
            val listener = DetachListener(callback, requestScope)
            // Added before the check, so a detach while checkPermission runs reports failure and
            // cancels the scope.
            decorView.addOnAttachStateChangeListener(listener)

            // 无论结果如何，结束时都移除监听并取消作用域
            try {
                // Only the three legacy names map to a privacy API; any other value, null
                // included, gives null, e.g. "LoadLeaderboardScores" maps to
                // "loadLeaderboardScores.friends".
                val privacyApiName = when (operation) {
                    OPERATION_LOAD_LEADERBOARD_SCORES -> PRIVACY_API_LOAD_FRIENDS_SCORES
                    OPERATION_LOAD_CURRENT_PLAYER_SCORE -> PRIVACY_API_LOAD_CURRENT_PLAYER_FRIENDS_SCORES
                    OPERATION_LOAD_PLAYER_CENTERED_SCORES -> PRIVACY_API_LOAD_PLAYER_CENTERED_FRIENDS_SCORES

                    else -> null
                }

                // An unmapped operation skips the host check and becomes INTERNAL_ERROR, and any
                // non-cancellation exception from the check becomes INTERNAL_ERROR too.
                val operationResult =
                    if (privacyApiName == null) CommonErrorNum.INTERNAL_ERROR else try {
                        HostBridge.checkPermission(
                            hostBridge.context,
                            GameInfoWrapperV2(hostBridge.navigation),
                            privacyApiName,
                            WxScopeItem.TAP_FRIEND_INTERACTION.str
                        )
                    } catch (e: CancellationException) {
                        // Rethrown rather than turned into INTERNAL_ERROR, so a request cancelled
                        // by a detach does not report a second failure.
                        throw e
                    } catch (ignore: Throwable) {
                        CommonErrorNum.INTERNAL_ERROR
                    }


                // A detach during the check has already reported failure; stop here.
                ensureActive()
                // Only CommonErrorNum.OK counts as success; any other result passes its own errno
                // to the callback.
                if (operationResult == CommonErrorNum.OK) {
                    callback?.onSuccess()
                } else {
                    callback?.onFailure(
                        operationResult.errno.toLong(),
                        if (privacyApiName == null) "unsupported leaderboard operation"
                        else operationResult.errMsg
                    )
                }
            } finally {
                // Removing the listener here keeps a later detach from sending a second failure
                // after a result was already delivered.
                decorView.removeOnAttachStateChangeListener(listener)
                requestScope.cancel()
            }
        }
    }


    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String?,
        collection: String?,
        periodToken: String?,
        callback: ILoadCurrentPlayerLeaderboardScoreCallback?,
    ) {
        // Like the calls below, sends the named method with a request whose callback field wraps
        // the caller's callback in an inner adapter; dispatch is left to BaseCrossBridge.call.
        call(
            "loadCurrentPlayerLeaderboardScore",
            LoadCurrentPlayerLeaderboardScoreRequest().apply {
                this.leaderboardId = leaderboardId
                this.collection = collection
                this.periodToken = periodToken
                this.callback = LoadCurrentPlayerLeaderboardScoreCallbackInner(callback)
            }
        )
    }

    fun loadLeaderboardScores(
        leaderboardId: String?,
        continuationToken: String?,
        maxSize: Long,
        collection: String?,
        periodToken: String?,
        callback: ILoadLeaderboardScoresCallback?,
    ) {
        call(
            "loadLeaderboardScores",
            LoadLeaderboardScoresRequest().apply {
                this.leaderboardId = leaderboardId
                this.continuationToken = continuationToken
                // maxSize is passed on unchanged, with no range check here.
                this.maxSize = maxSize
                this.collection = collection
                this.periodToken = periodToken
                this.callback = LoadLeaderboardScoresCallbackInner(callback)
            }
        )
    }

    fun loadPlayerCenteredScores(
        leaderboardId: String?,
        collection: String?,
        maxCount: Long,
        callback: ILoadPlayerCenteredScoresCallback?,
    ) {
        call(
            "loadPlayerCenteredScores",
            LoadPlayerCenteredScoresRequest().apply {
                this.leaderboardId = leaderboardId
                this.collection = collection
                this.maxCount = maxCount
                this.callback = LoadLeaderboardScoresCallbackInner(callback)
            }
        )
    }

    fun openLeaderboard(
        leaderboardId: String?,
        collection: String?,
        callback: IOpenLeaderboardCallback?,
    ) {
        call(
            "openLeaderboard",
            OpenLeaderBoardRequest().apply {
                this.leaderboardId = leaderboardId
                this.collection = collection
                this.callback = OpenLeaderboardCallbackInner(callback)
            }
        )
    }

    fun submitScores(
        scores: Array<SubmitScoreItem>?,
        callback: ISubmitScoresCallback?,
    ) {
        call(
            "submitScores",
            SubmitScoresRequest().apply {
                // A null scores array is passed on as given.
                this.scores = scores
                this.callback = SubmitScoresCallbackInner(callback)
            }
        )
    }

    /**
     * Legacy operation and privacy-API names, read only by authorizeLeaderboardFriends to choose
     * which permission to check.
     */
    private companion object {
        @Deprecated("微信旧版本操作名")
        const val OPERATION_LOAD_CURRENT_PLAYER_SCORE = "LoadCurrentPlayerLeaderboardScore"

        @Deprecated("微信旧版本操作名")
        const val OPERATION_LOAD_LEADERBOARD_SCORES = "LoadLeaderboardScores"

        @Deprecated("微信旧版本操作名")
        const val OPERATION_LOAD_PLAYER_CENTERED_SCORES = "LoadPlayerCenteredScores"

        @Deprecated("微信旧版本隐私接口名")
        const val PRIVACY_API_LOAD_CURRENT_PLAYER_FRIENDS_SCORES =
            "loadCurrentPlayerLeaderboardScore.friends"

        @Deprecated("微信旧版本隐私接口名")
        const val PRIVACY_API_LOAD_FRIENDS_SCORES = "loadLeaderboardScores.friends"

        @Deprecated("微信旧版本隐私接口名")
        const val PRIVACY_API_LOAD_PLAYER_CENTERED_FRIENDS_SCORES =
            "loadPlayerCenteredScores.friends"

    }
}
