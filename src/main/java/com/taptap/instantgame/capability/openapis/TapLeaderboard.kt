/*
 * Bridges leaderboard calls from the JS layer of an instant game to a native LeaderboardDelegate
 * and reports each outcome back through the request's CallbackDispatcher2. onCrossMethod routes by
 * method name to one do* handler. That handler reads string and integer fields from the JSON
 * arguments, rejects a missing leaderboardId, then calls a helper that invokes the delegate with a
 * callback. Friends-collection requests first await HostBridge.checkPermission inside ioScope, so
 * for them the delegate call starts on an IO thread; other collections call the delegate on the
 * caller's thread. The delegate exists only after onInitCrossObject, and calls made on it before
 * that are skipped by the null-safe access and produce no reply.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.bean.LeaderboardErrorCode
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.LeaderboardCollection
import com.taptap.instantgame.capability.openapis.leaderboard.data.request.SubmitScoresRequest
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.LeaderboardScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.SubmitScoresResponse
import com.taptap.instantgame.capability.openapis.leaderboard.data.response.UserScoreResponse
import com.taptap.instantgame.capability.openapis.leaderboard.repository.LeaderboardDelegate
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.HostBridge
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.RequestPayload

/**
 * Tap 排行榜相关 API 的 JS 桥接实现。
 *
 * 该类作为 JS 层排行榜相关方法的接入口，负责：
 * 1. 接收 JS 层的排行榜相关请求
 * 2. 解析请求参数
 * 3. 调用 Native 层排行榜代理（[LeaderboardDelegate]）执行具体业务
 * 4. 将结果通过 [CallbackDispatcher2] 回传给 JS 层
 *
 * 目前主要暴露给 JS 的 API 包括：
 * - [METHOD_LOAD_CURRENT_PLAYER_LEADERBOARD_SCORES]：查询当前玩家在指定排行榜上的分数
 * - [METHOD_LOAD_LEADERBOARD_SCORES]：查询指定排行榜上的分数列表
 * - [METHOD_LOAD_PLAYER_CENTERED_SCORES]：查询以当前玩家为中心的排行榜分数列表
 * - [METHOD_OPEN_LEADERBOARD]：打开指定排行榜
 * - [METHOD_SUBMIT_SCORES]：提交玩家在指定排行榜上的分数
 *
 * 对于 `collection == "friends"` 的请求，会在调用原生能力前，通过
 * [HostBridge.checkPermission] 检查社交宿主授权。
 *
 * @see JsBoundObject 跨语言桥接对象基类
 * @see LeaderboardDelegate 具体排行榜业务委托
 * @see CallbackDispatcher2 JS 侧回调分发器
 */
class TapLeaderboard : JsBoundObject() {
    /**
     * Created in onInitCrossObject and null until then. Every delegate call below uses a null-safe
     * call, so a request that passes validation before initialization produces neither a success
     * nor an error.
     */
    private var leaderboardApiDelegate: LeaderboardDelegate? = null

    /**
     * Shared by every friends-collection permission check. SupervisorJob keeps one failed
     * coroutine from cancelling the others, and Dispatchers.IO keeps the suspending check off the
     * caller's thread.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Always returns CrossResult.Empty at once; the real outcome reaches JS later through the
     * handler. If the handler is null, the work still runs but nothing is reported. An
     * unrecognized method name falls into the empty else branch and gets no reply at all.
     */
    override fun onCrossMethod(msg: RequestPayload): CrossResult {
        // Taken once here and passed down, so the asynchronous callbacks can answer this same
        // request.
        val handler = msg.parsedResult
        when (msg.method) {
            METHOD_LOAD_PLAYER_CENTERED_SCORES -> doLoadPlayerCenteredScores(msg.element, handler)
            METHOD_LOAD_LEADERBOARD_SCORES -> doLoadLeaderboardScores(msg.element, handler)
            METHOD_OPEN_LEADERBOARD -> doOpenLeaderboard(msg.element, handler)
            METHOD_SUBMIT_SCORES -> doSubmitScores(msg.element, handler)
            METHOD_LOAD_CURRENT_PLAYER_LEADERBOARD_SCORES -> doLoadCurrentPlayerLeaderboardScore(msg.element, handler)
            else -> {}
        }
        return CrossResult.Empty
    }

    /**
     * The delegate is built only after the super call, and it reads the activity and ids through
     * this.page.
     */
    override fun onInitCrossObject(page: GameHost) {
        super.onInitCrossObject(page)

        // The activity is held only through a WeakReference, so the delegate does not keep it
        // alive. A null appId or tapAppId becomes an empty string instead of failing here.
        leaderboardApiDelegate = LeaderboardDelegate(
            WeakReference(this.page.activity),
            this.page.navigation.appId.orEmpty(),
            this.page.navigation.tapAppId.orEmpty(),
            page.navigation
        )
    }

    /**
     * 处理 `loadCurrentPlayerLeaderboardScore` JS 请求的分发。
     *
     * 若 `collection == "friends"`，会先在 `ioScope` 中通过
     * [HostBridge.checkPermission] 检查授权（失败时回调错误并终止流程），
     * 授权成功后在该协程内调用原生 API。
     */
    private fun doLoadCurrentPlayerLeaderboardScore(
        jsonElement: JsonElement?,
        handler: CallbackDispatcher2?
    ) {
        TapLogger.logi(TAG, "loadCurrentPlayerLeaderboardScore")
        // Each field is read on its own. A non-object argument, a missing key, or a value Gson
        // cannot turn into a String yields null instead of throwing, because runCatching absorbs
        // the exception.
        val leaderboardId = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("leaderboardId"), String::class.java) }.getOrNull()
        }
        // A null or unreadable collection falls back to "public", so only an explicit friends
        // value can reach the permission branch.
        val collection = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("collection"), String::class.java) }.getOrNull()
        } ?: "public"
        // Optional: it is passed through as null when absent.
        val periodToken = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("periodToken"), String::class.java) }.getOrNull()
        }

        // Validation comes before any collection handling, so an empty id is rejected without a
        // permission check. isNullOrEmpty treats "" the same as a missing key.
        if (leaderboardId.isNullOrEmpty()) {
            val errorInfo = LeaderboardErrorCode.LEADERBOARD_ID_INVALID
            TapLogger.loge(TAG, "loadCurrentPlayerLeaderboardScore:fail, leaderboardId is null or empty")
            handler?.reportError(errorInfo.errno, errorInfo.errMsg)
            return
        }
        // The mapped value decides the path, and only FRIENDS adds the authorization step.
        val collectionEnum = LeaderboardCollection.from(collection)
        if (collectionEnum == LeaderboardCollection.FRIENDS) {
            // The check is awaited inside a coroutine, so this method returns immediately. The
            // delegate call and its callbacks then start on an IO thread.
            ioScope.launch {
                // Checks the privacy key "loadCurrentPlayerLeaderboardScore.friends" together with
                // the friend-interaction scope string.
                val checkPermissionResult = HostBridge.checkPermission(
                    this@TapLeaderboard.page.context,
                    GameInfoWrapperV2(this@TapLeaderboard.page.navigation),
                    PRIVACY_API_LOAD_CURRENT_PLAYER_FRIENDS_SCORES,
                    WxScopeItem.TAP_FRIEND_INTERACTION.str
                )
                // Any result other than CommonErrorNum.OK is forwarded to JS as its errno and
                // errMsg, and the delegate is never called.
                if (checkPermissionResult == CommonErrorNum.OK) {
                    loadCurrentPlayerScore(this@TapLeaderboard, handler, leaderboardId, collectionEnum, periodToken)
                } else {
                    TapLogger.loge(TAG, "loadCurrentPlayerLeaderboardScore:fail, permission denied for $PRIVACY_API_LOAD_CURRENT_PLAYER_FRIENDS_SCORES")
                    handler?.reportError(checkPermissionResult.errno, checkPermissionResult.errMsg)
                }
            }
        } else {
            // Non-friends requests call the delegate synchronously on the current thread, with no
            // permission step.
            loadCurrentPlayerScore(this, handler, leaderboardId, collectionEnum, periodToken)
        }
    }

    /** 将当前玩家的分数查询委托给原生排行榜 SDK。 */
    private fun loadCurrentPlayerScore(
        tapLeaderboard: TapLeaderboard,
        handler: CallbackDispatcher2?,
        leaderboardId: String,
        collectionEnum: LeaderboardCollection,
        periodToken: String?
    ) {
        // The callback maps a delegate failure to reportError and a success to a JSON object for
        // JS.
        tapLeaderboard.leaderboardApiDelegate?.loadCurrentPlayerOrFriendsScore(
            leaderboardId,
            collectionEnum,
            periodToken,
            object : TapTapCallback<UserScoreResponse> {
                override fun onFail(errorInfo: ErrorInfo) {
                    TapLogger.loge(
                        TAG,
                        "loadCurrentPlayerLeaderboardScore:fail, error: ${errorInfo.errorMsg} error Num : ${errorInfo.errorNum} error Code : ${errorInfo.errorCode}"
                    )
                    // Only errorNum and errorMsg reach JS; errorCode appears only in the log line
                    // above.
                    handler?.reportError(errorInfo.errorNum, errorInfo.errorMsg)
                }

                override fun onSuccess(result: UserScoreResponse) {
                    // Serialization is guarded, so JS always gets an object on success. A result
                    // that Gson renders as something other than a JsonObject, such as JsonNull,
                    // becomes an empty object. An exception during conversion is logged and also
                    // becomes an empty object.
                    val jsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(result)
                        if (jsonElement is JsonObject) jsonElement.asJsonObject else JsonObject()
                    } catch (e: Exception) {
                        // Logged under the tag "TapJson" rather than TAG.
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    // The method name travels with the payload, so the success is labelled
                    // loadCurrentPlayerLeaderboardScore.
                    handler?.success(
                        METHOD_LOAD_CURRENT_PLAYER_LEADERBOARD_SCORES,
                        JsonBuilder(jsonObject)
                    )
                }
            })
    }

    /**
     * 处理 `loadLeaderboardScores` JS 请求的分发。
     *
     * `leaderboardId` 字段为空时会立即通过 [CallbackDispatcher2.reportError] 返回错误；
     * `maxSize` 透传给原生 SDK，不在此处做人为上限校验。
     */
    private fun doLoadLeaderboardScores(
        jsonElement: JsonElement?,
        handler: CallbackDispatcher2?
    ) {
        TapLogger.logi(TAG, "loadLeaderboardScores")
        val leaderboardId = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("leaderboardId"), String::class.java) }.getOrNull()
        }
        val collection = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("collection"), String::class.java) }.getOrNull()
        } ?: "public"
        // continuationToken and periodToken are optional strings, passed to the delegate unchanged
        // and null when absent.
        val continuationToken = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("continuationToken"), String::class.java) }.getOrNull()
        }
        val periodToken = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("periodToken"), String::class.java) }.getOrNull()
        }
        // Int::class.javaObjectType asks Gson for an Integer, so a missing maxSize stays null
        // instead of becoming 0.
        val maxSize = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("maxSize"), Int::class.javaObjectType) }.getOrNull()
        }

        // The same id rule as the other load methods: a missing or empty id ends the request
        // before any permission check.
        if (leaderboardId.isNullOrEmpty()) {
            val errorInfo = LeaderboardErrorCode.LEADERBOARD_ID_INVALID
            TapLogger.loge(TAG, "loadLeaderboardScores:fail, leaderboardId is null or empty")
            handler?.reportError(errorInfo.errno, errorInfo.errMsg)
            return
        }
        // Only a FRIENDS mapping sends the request through the coroutine and the permission check.
        val collectionEnum = LeaderboardCollection.from(collection)
        if (collectionEnum == LeaderboardCollection.FRIENDS) {
            ioScope.launch {
                // Checks the privacy key "loadLeaderboardScores.friends" with the
                // friend-interaction scope.
                val checkPermissionResult = HostBridge.checkPermission(
                    this@TapLeaderboard.page.context,
                    GameInfoWrapperV2(this@TapLeaderboard.page.navigation),
                    PRIVACY_API_LOAD_FRIENDS_SCORES,
                    WxScopeItem.TAP_FRIEND_INTERACTION.str
                )
                // On OK the same helper as the non-friends path runs, but now inside the coroutine
                // on an IO thread.
                if (checkPermissionResult == CommonErrorNum.OK) {
                    loadLeaderBoardScores(
                        this@TapLeaderboard,
                        handler,
                        collectionEnum,
                        leaderboardId,
                        continuationToken,
                        maxSize,
                        periodToken
                    )
                } else {
                    TapLogger.loge(TAG, "loadLeaderboardScores:fail, permission denied for $PRIVACY_API_LOAD_FRIENDS_SCORES")
                    // A refused or failed check is returned as is; no leaderboard data is
                    // requested.
                    handler?.reportError(checkPermissionResult.errno, checkPermissionResult.errMsg)
                }
            }
        } else {
            // The non-friends path calls the delegate directly on the current thread.
            loadLeaderBoardScores(this, handler, collectionEnum, leaderboardId, continuationToken, maxSize, periodToken)
        }
    }

    /** 将排行榜分数列表查询委托给原生排行榜 SDK。 */
    private fun loadLeaderBoardScores(
        tapLeaderboard: TapLeaderboard,
        handler: CallbackDispatcher2?,
        collectionEnum: LeaderboardCollection,
        leaderboardId: String,
        continuationToken: String?,
        maxSize: Int?,
        periodToken: String?
    ) {
        // maxSize is forwarded untouched, including null; this method applies no clamping, unlike
        // loadPlayerCenteredScores.
        tapLeaderboard.leaderboardApiDelegate?.loadLeaderboardScores(
            leaderboardId,
            collectionEnum,
            continuationToken,
            maxSize,
            periodToken,
            object : TapTapCallback<LeaderboardScoreResponse> {
                override fun onFail(errorInfo: ErrorInfo) {
                    TapLogger.loge(
                        TAG,
                        "loadLeaderboardScores:fail, error: ${errorInfo.errorMsg} error Num : ${errorInfo.errorNum} error Code : ${errorInfo.errorCode}"
                    )
                    handler?.reportError(errorInfo.errorNum, errorInfo.errorMsg)
                }

                // Uses the same guarded conversion as the other success handlers, so an unexpected
                // result shape still yields a success with an empty object.
                override fun onSuccess(result: LeaderboardScoreResponse) {
                    val jsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(result)
                        if (jsonElement is JsonObject) jsonElement.asJsonObject else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    handler?.success(METHOD_LOAD_LEADERBOARD_SCORES, JsonBuilder(jsonObject))
                }
            }
        )
    }

    /**
     * 处理 `loadPlayerCenteredScores` JS 请求的分发。
     *
     * `maxCount` 取值规则（来自
     * [PLAYER_CENTERED_SCORES_MAX_COUNT_MAX_VALID_VALUE]）：
     * - `> 25` → 修正为 `25`，并记录警告；
     * - `< 1` → 修正为 `1`，并记录警告；
     * - 缺省 → 透传给原生 SDK。
     */
    private fun doLoadPlayerCenteredScores(
        jsonElement: JsonElement?,
        handler: CallbackDispatcher2?
    ) {
        TapLogger.logi(TAG, "loadPlayerCenteredScores")
        val leaderboardId = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("leaderboardId"), String::class.java) }.getOrNull()
        }
        val collection = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("collection"), String::class.java) }.getOrNull()
        } ?: "public"
        // If maxCount is missing or not numeric, it stays null and skips the clamping below.
        val maxCount = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("maxCount"), Int::class.javaObjectType) }.getOrNull()
        }

        // 参数合法性校验，对 maxCount 进行上下限控制
        val resultMaxCount = maxCount?.let { count ->
            when {
                // For example, 40 becomes 25, 0 or -3 becomes 1, 10 stays 10, and null stays null.
                count > PLAYER_CENTERED_SCORES_MAX_COUNT_MAX_VALID_VALUE -> {
                    TapLogger.logw(TAG, "loadPlayerCenteredScores: maxCount exceeds maximum valid value, resetting to ${PLAYER_CENTERED_SCORES_MAX_COUNT_MAX_VALID_VALUE}")
                    PLAYER_CENTERED_SCORES_MAX_COUNT_MAX_VALID_VALUE
                }
                count < 1 -> {
                    TapLogger.logw(TAG, "loadPlayerCenteredScores: maxCount is less than 1, resetting to 1")
                    1
                }
                else -> count
            }
        }

        // Clamping runs before this check, so a warning about maxCount can be logged for a request
        // that is then rejected for its empty id.
        if (leaderboardId.isNullOrEmpty()) {
            val errorInfo = LeaderboardErrorCode.LEADERBOARD_ID_INVALID
            TapLogger.loge(TAG, "loadPlayerCenteredScores:fail, leaderboardId is null or empty")
            handler?.reportError(errorInfo.errno, errorInfo.errMsg)
            return
        }
        val collectionEnum = LeaderboardCollection.from(collection)
        if (collectionEnum == LeaderboardCollection.FRIENDS) {
            ioScope.launch {
                // Checks the privacy key "loadPlayerCenteredScores.friends" with the
                // friend-interaction scope.
                val checkPermissionResult = HostBridge.checkPermission(
                    this@TapLeaderboard.page.context,
                    GameInfoWrapperV2(this@TapLeaderboard.page.navigation),
                    PRIVACY_API_LOAD_PLAYER_CENTERED_FRIENDS_SCORES,
                    WxScopeItem.TAP_FRIEND_INTERACTION.str
                )
                if (checkPermissionResult == CommonErrorNum.OK) {
                    // Passes the clamped count, never the raw maxCount from JS.
                    loadPlayerCenteredScoresFor(this@TapLeaderboard, handler, leaderboardId, collectionEnum, resultMaxCount)
                } else {
                    TapLogger.loge(TAG, "loadPlayerCenteredScores:fail, permission denied for $PRIVACY_API_LOAD_PLAYER_CENTERED_FRIENDS_SCORES")
                    handler?.reportError(checkPermissionResult.errno, checkPermissionResult.errMsg)
                }
            }
        } else {
            loadPlayerCenteredScoresFor(this, handler, leaderboardId, collectionEnum, resultMaxCount)
        }
    }

    /** 将玩家中心排行榜分数查询委托给原生排行榜 SDK。 */
    private fun loadPlayerCenteredScoresFor(
        tapLeaderboard: TapLeaderboard,
        handler: CallbackDispatcher2?,
        leaderboardId: String,
        collectionEnum: LeaderboardCollection,
        resultMaxCount: Int?
    ) {
        // The delegate receives the clamped count, within 1 to 25 when present, or null.
        tapLeaderboard.leaderboardApiDelegate?.loadPlayerCenteredScores(
            leaderboardId,
            collectionEnum,
            resultMaxCount,
            object : TapTapCallback<LeaderboardScoreResponse> {
                override fun onFail(errorInfo: ErrorInfo) {
                    TapLogger.loge(
                        TAG,
                        "loadPlayerCenteredScores:fail, error: ${errorInfo.errorMsg} error Num : ${errorInfo.errorNum} error Code : ${errorInfo.errorCode}"
                    )
                    handler?.reportError(errorInfo.errorNum, errorInfo.errorMsg)
                }

                override fun onSuccess(result: LeaderboardScoreResponse) {
                    val jsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(result)
                        if (jsonElement is JsonObject) jsonElement.asJsonObject else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    // A success is labelled loadPlayerCenteredScores so the dispatcher can match
                    // it to the JS call.
                    handler?.success(METHOD_LOAD_PLAYER_CENTERED_SCORES, JsonBuilder(jsonObject))
                }
            }
        )
    }

    /**
     * 处理 `openLeaderboard` JS 请求的分发。
     *
     * 针对 `collection == friends` 的社交授权检查会通过 `ioScope.launch` 在 IO
     * 线程执行，授权通过后在同一协程内调用原生 `openLeaderboard`。
     */
    private fun doOpenLeaderboard(
        jsonElement: JsonElement?,
        handler: CallbackDispatcher2?
    ) {
        TapLogger.logi(TAG, "openLeaderboard")
        val leaderboardId = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("leaderboardId"), String::class.java) }.getOrNull()
        }
        // openLeaderboard reads only the id and the collection; it takes no tokens or counts.
        val collection = (jsonElement as? JsonObject)?.let {
            runCatching { TapJson.json.fromJson(it.get("collection"), String::class.java) }.getOrNull()
        } ?: "public"

        if (leaderboardId.isNullOrEmpty()) {
            val errorInfo = LeaderboardErrorCode.LEADERBOARD_ID_INVALID
            TapLogger.loge(TAG, "openLeaderboard:fail, leaderboardId is null or empty")
            handler?.reportError(errorInfo.errno, errorInfo.errMsg)
            return
        }

        val collectionEnum = LeaderboardCollection.from(collection)
        if (collectionEnum == LeaderboardCollection.FRIENDS) {
            ioScope.launch {
                // Checks the privacy key "openLeaderboard.friends" with the friend-interaction
                // scope.
                val checkPermissionResult = HostBridge.checkPermission(
                    this@TapLeaderboard.page.context,
                    GameInfoWrapperV2(this@TapLeaderboard.page.navigation),
                    PRIVACY_API_OPEN_LEADER_BOARD_FRIENDS,
                    WxScopeItem.TAP_FRIEND_INTERACTION.str
                )
                if (checkPermissionResult == CommonErrorNum.OK) {
                    openLeaderboardFor(this@TapLeaderboard, handler, leaderboardId, collectionEnum)
                } else {
                    // Unlike the other denial logs, this one also prints the whole permission
                    // result.
                    TapLogger.loge(TAG, "openLeaderboard:fail, permission denied for $PRIVACY_API_OPEN_LEADER_BOARD_FRIENDS permissionResult = $checkPermissionResult")
                    handler?.reportError(checkPermissionResult.errno, checkPermissionResult.errMsg)
                }
            }
        } else {
            openLeaderboardFor(this, handler, leaderboardId, collectionEnum)
        }
    }

    /** 将打开排行榜的 UI 委托给原生排行榜 SDK。 */
    private fun openLeaderboardFor(
        tapLeaderboard: TapLeaderboard,
        handler: CallbackDispatcher2?,
        leaderboardId: String,
        collectionEnum: LeaderboardCollection
    ) {
        // Takes a three-argument lambda instead of a TapTapCallback: a success flag, an errno and
        // an optional message.
        tapLeaderboard.leaderboardApiDelegate?.openLeaderboard(
            leaderboardId,
            collectionEnum
        ) { succeed, errno, errorMessage ->
            if (succeed) {
                // A success carries no data; CrossResult.Empty is sent as the payload.
                handler?.success(METHOD_OPEN_LEADERBOARD, CrossResult.Empty)
            } else {
                // A null message from the delegate is replaced by a fixed text, so JS never
                // receives a missing error message. The errno passes through as given.
                val realErrorMsg = errorMessage ?: "openLeaderboard:fail, failed to open leaderboard"
                TapLogger.loge(TAG, realErrorMsg)
                handler?.reportError(errno, realErrorMsg)
            }
        }
    }

    /**
     * 处理 `submitScores` JS 请求的分发。
     *
     * 请求解析与校验逻辑由 `SubmitScoresRequest.fromJsArgs` 完成，解析失败时通过
     * [CallbackDispatcher2.reportError] 直接返回错误，不会调用原生 SDK。
     */
    private fun doSubmitScores(
        jsonElement: JsonElement?,
        handler: CallbackDispatcher2?
    ) {
        TapLogger.logi(TAG, "submitScores")
        // All parsing and validation of the payload happens in fromJsArgs; this method only
        // branches on its two result types.
        val submitScoresRequestParseResult = SubmitScoresRequest.fromJsArgs(jsonElement)
        when (submitScoresRequestParseResult) {
            is SubmitScoresRequest.ParseJsArgsResult.Failure -> {
                TapLogger.loge(TAG, "submitScores:fail, submitScoresRequest is null or empty")
                // The parser's errCode is used as the errno, and the message puts a fixed prefix
                // before the parser's own errorMsg.
                handler?.reportError(
                    submitScoresRequestParseResult.errCode,
                    "submitScores:failed: submitted scores data invalid, ${submitScoresRequestParseResult.errorMsg}"
                )
                return
            }
            is SubmitScoresRequest.ParseJsArgsResult.Success -> {
                val submitScoresRequest = submitScoresRequestParseResult.request
                // Unlike the load methods there is no collection or permission step, so a valid
                // request goes straight to the delegate on the current thread.
                leaderboardApiDelegate?.submitScores(
                    submitScoresRequest,
                    object : TapTapCallback<SubmitScoresResponse> {
                        override fun onFail(errorInfo: ErrorInfo) {
                            TapLogger.loge(
                                TAG,
                                "submitScores:fail, error: ${errorInfo.errorMsg} error Num : ${errorInfo.errorNum} error Code : ${errorInfo.errorCode}"
                            )
                            handler?.reportError(errorInfo.errorNum, errorInfo.errorMsg)
                        }

                        // Same guarded conversion: a non-object or failing serialization still
                        // reports success, with an empty object.
                        override fun onSuccess(result: SubmitScoresResponse) {
                            val jsonObject = try {
                                val jsonElement = TapJson.json.toJsonTree(result)
                                if (jsonElement is JsonObject) jsonElement.asJsonObject else JsonObject()
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", throwable = e)
                                JsonObject()
                            }
                            handler?.success(METHOD_SUBMIT_SCORES, JsonBuilder(jsonObject))
                        }
                    }
                )
            }
        }
    }

    /**
     * Each METHOD_ string must equal the name JS sends, because onCrossMethod matches on it
     * exactly. Each PRIVACY_API_ key appends ".friends" to one of them; for example,
     * "openLeaderboard.friends".
     */
    companion object {
        private const val TAG = "TapLeaderboard"

        /**
         * `loadPlayerCenteredScores` JS 入参 `maxCount` 支持的最大值，大于此值时
         * 自动修正为此值。
         */
        private const val PLAYER_CENTERED_SCORES_MAX_COUNT_MAX_VALID_VALUE = 25

        private const val METHOD_LOAD_CURRENT_PLAYER_LEADERBOARD_SCORES = "loadCurrentPlayerLeaderboardScore"

        private const val METHOD_LOAD_LEADERBOARD_SCORES = "loadLeaderboardScores"

        private const val METHOD_LOAD_PLAYER_CENTERED_SCORES = "loadPlayerCenteredScores"

        private const val METHOD_OPEN_LEADERBOARD = "openLeaderboard"

        private const val METHOD_SUBMIT_SCORES = "submitScores"

        /**
         * Used only by the friends permission check in doLoadCurrentPlayerLeaderboardScore.
         */
        private const val PRIVACY_API_LOAD_CURRENT_PLAYER_FRIENDS_SCORES = "$METHOD_LOAD_CURRENT_PLAYER_LEADERBOARD_SCORES.friends"

        /**
         * Used only by the friends permission check in doLoadLeaderboardScores.
         */
        private const val PRIVACY_API_LOAD_FRIENDS_SCORES = "$METHOD_LOAD_LEADERBOARD_SCORES.friends"

        /**
         * Used only by the friends permission check in doLoadPlayerCenteredScores.
         */
        private const val PRIVACY_API_LOAD_PLAYER_CENTERED_FRIENDS_SCORES = "$METHOD_LOAD_PLAYER_CENTERED_SCORES.friends"

        /**
         * Used only by the friends permission check in doOpenLeaderboard; submitScores has no such
         * key.
         */
        private const val PRIVACY_API_OPEN_LEADER_BOARD_FRIENDS = "$METHOD_OPEN_LEADERBOARD.friends"
    }
}
