/*
 * Connects script-side cross-method calls to one rewarded video ad, with each call handled in a
 * coroutine on mainScope. "#SETDATA" replaces the ad and starts an automatic preload. A "load"
 * call that arrives while that preload is running is queued in pendingAutoLoadHandlers and
 * answered with the preload's result. Closing the ad schedules another preload after a delay.
 * "#SETDATA" and "destroy" cancel the scheduled preload and fail every queued caller, and
 * callbacks from an ad that is no longer rewardedVideoView are ignored.
 */
package com.taptap.instantgame.capability.ad

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.ad.impl.AdProvider
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAd
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAdCloseExtraProvider
import com.taptap.instantgame.capability.ad.protocol.rewarded.IRewardedVideoAdReadyProvider
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils

class RewardedVideoAd : JsBoundObject() {

    companion object {
        const val TAG = "RewardedVideoAd"

        /**
         * Sent to queued load callers when the instance is torn down, both as the code and under
         * "errCode" in the detail object.
         */
        private const val ERR_DESTROYED = -6
        private const val MSG_DESTROYED = "广告实例已销毁"

        /** 关闭后自动预加载下一条前的延迟。 */
        private const val POST_CLOSE_PRELOAD_DELAY_MS = 1000L

        /**
         * Keys of the object passed to close listeners.
         */
        private const val CLOSE_RESULT_IS_ENDED = "isEnded"
        private const val CLOSE_RESULT_EXTRA = "extra"
    }

    /**
     * Current ad. Callbacks compare against it by identity, so results from a replaced or
     * destroyed ad are dropped.
     */
    private var rewardedVideoView: IRewardedVideoAd? = null
    /**
     * Every cross-method branch and the post-close preload run in this scope.
     */
    private val mainScope: CoroutineScope = ThemisSdkUtils.createMainScope()

    /**
     * Set just before startAutoPreload calls load and cleared when that load finishes for the
     * current ad or in cancelPreloadState. It is written under the pendingAutoLoadHandlers lock
     * except in startAutoPreload.
     */
    @Volatile
    private var autoPreloadInFlight = false

    /**
     * Kept so that a later close, destroy or "#SETDATA" can cancel a delayed preload before it
     * runs.
     */
    private var postClosePreloadJob: Job? = null

    // "load" callers waiting for the auto preload that is still in flight
    private val pendingAutoLoadHandlers: MutableList<CallbackDispatcher2> = ArrayList()

    /**
     * The extra key is added only when the ad implements IRewardedVideoAdCloseExtraProvider and
     * returns non-blank text, so a plain ad yields only isEnded.
     */
    private fun buildCloseResult(ad: IRewardedVideoAd, isEnded: Boolean): JsonBuilder {
        val result = JsonBuilder(0)
        result.putBoolean(CLOSE_RESULT_IS_ENDED, isEnded)
        (ad as? IRewardedVideoAdCloseExtraProvider)
            ?.getCloseExtra()
            ?.takeIf { it.isNotBlank() }
            ?.let { result.putString(CLOSE_RESULT_EXTRA, it) }
        return result
    }

    /**
     * The flag is reset and the list is emptied under one lock. A "load" either lands in this
     * snapshot or afterwards sees the flag false, so none is left waiting. Handlers are notified
     * outside the lock.
     */
    private fun cancelPreloadState() {
        postClosePreloadJob?.cancel()
        postClosePreloadJob = null
        val snapshot = synchronized(pendingAutoLoadHandlers) {
            autoPreloadInFlight = false
            ArrayList(pendingAutoLoadHandlers).also { pendingAutoLoadHandlers.clear() }
        }
        // One detail object is shared by all failed handlers.
        val errDetail = JsonBuilder(0)
        errDetail.putNumber(ERR_DESTROYED, "errCode")
        snapshot.forEach { h ->
            h.reportError(ERR_DESTROYED, MSG_DESTROYED, errDetail)
        }
    }

    /**
     * Each field is read inside runCatching, so a missing or wrongly typed value falls back to a
     * default. For example, {"adUnitId":"x"} gives adUnitId "x", multiton false and orientation
     * null.
     */
    private fun createRewardedVideoWithArgs(element: JsonElement, handler: CallbackDispatcher2?) {
        val args = element as? JsonObject
        val adUnitId = args?.let {
            runCatching { JsonConverter.fromJson(it.get("adUnitId"), String::class.java) }.getOrNull()
        } ?: ""
        val orientation = (args?.let {
            runCatching { JsonConverter.fromJson(it.get("orientation"), String::class.java) }.getOrNull()
        } ?: "").ifBlank { null }

        // Only logged; the ad is still created with the blank values.
        if (adUnitId.isBlank() && orientation == null) {
            TapLogger.loge(TAG, "createRewardedVideoWithArgs adUnitId and orientation are both blank")
        }

        val multiton = args?.let {
            runCatching { JsonConverter.fromJson(it.get("multiton"), Boolean::class.javaObjectType) }.getOrNull()
        } ?: false
        val ad = createRewardedVideoAdView(adUnitId, multiton, orientation)
        // Stored before the preload starts so the identity checks in its callbacks match.
        rewardedVideoView = ad
        startAutoPreload(ad, handler)
    }

    private fun startAutoPreload(ad: IRewardedVideoAd, handler: CallbackDispatcher2?) {
        // A preload already in flight is not restarted, and this handler gets no reply here.
        if (autoPreloadInFlight) {
            return
        }
        
        // An ad that reports itself loaded is answered at once without calling load.
        if ((ad as? IRewardedVideoAdReadyProvider)?.isLoadedReady() == true) {
            handler?.reportError(null, "adLoad:ok")
            return
        }
        
        // Set before load so that "load" calls made in the meantime are queued instead of starting
        // a second load.
        autoPreloadInFlight = true
        ad.load(
            {
                // If the ad was replaced or destroyed, its queued handlers were already failed by
                // cancelPreloadState, so the result is dropped.
                if (rewardedVideoView == ad) {
                    val snapshot = synchronized(pendingAutoLoadHandlers) {
                        autoPreloadInFlight = false
                        ArrayList(pendingAutoLoadHandlers).also { pendingAutoLoadHandlers.clear() }
                    }
                    // The handler is the "#SETDATA" caller. It is null for the preload started
                    // after a close, where the result is only logged.
                    handler?.reportError(null, "adLoad:ok")
                    snapshot.forEach { h -> h.reportError(null, "adLoad:ok") }

                    if (handler == null) {
                        TapLogger.logd(TAG, "adShow load")
                    }
                }
            },
            { errCode, errMsg, errDetail ->
                if (rewardedVideoView == ad) {
                    val snapshot = synchronized(pendingAutoLoadHandlers) {
                        autoPreloadInFlight = false
                        ArrayList(pendingAutoLoadHandlers).also { pendingAutoLoadHandlers.clear() }
                    }
                    // The errCode detail is built only when a code is present; otherwise null is
                    // passed.
                    val detail = errCode?.let { JsonBuilder(0).apply { putNumber(it, "errCode") } }
                    handler?.reportError(errMsg, errDetail ?: "", detail)
                    snapshot.forEach { h -> h.reportError(errMsg, errDetail ?: "", detail) }

                    if (handler == null) {
                        TapLogger.loge(TAG, "adShow load: $errCode, $errDetail")
                    }
                }
            }
        )
    }

    /**
     * Returns CrossResult.EMPTY at once. Real results go later through param.parsedResult from the
     * launched coroutine.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        TapLogger.logd(TAG, "onCrossMethod  ${param.method}, ${param.getElement()}")
        mainScope.launch {
            when (param.method) {
                "#SETDATA" -> {
                    // The old ad is cancelled and destroyed before the new one is created, so no
                    // stale preload or listener outlives it.
                    cancelPreloadState()
                    rewardedVideoView?.destroy()
                    rewardedVideoView = null
                    createRewardedVideoWithArgs(param.getElement(), param.parsedResult)
                }
                "load" -> {
                    val ad = rewardedVideoView
                    // The flag check and the enqueue share the lock used by the completion
                    // snapshot. A caller is therefore either queued in time or sees the preload as
                    // finished.
                    val queued = ad != null && synchronized(pendingAutoLoadHandlers) {
                        if (autoPreloadInFlight) param.parsedResult?.let { pendingAutoLoadHandlers.add(it) }
                        autoPreloadInFlight
                    }
                    if (queued) {
                        // Answered by the auto preload's result.
                    } else if ((ad as? IRewardedVideoAdReadyProvider)?.isLoadedReady() == true) {
                        param.parsedResult?.reportError(null, "adLoad:ok")
                    } else if (ad != null) {
                        ad.load(
                            { param.parsedResult?.reportError(null, "adLoad:ok") },
                            { errCode, errMsg, errDetail ->
                                param.parsedResult?.let { callback ->
                                    val detail = errCode?.let { JsonBuilder(0).apply { putNumber(it, "errCode") } }
                                    callback.reportError(errMsg, errDetail ?: "", detail)
                                }
                            }
                        )
                    }
                }
                "show" -> {
                    val ad = rewardedVideoView
                    if (ad == null) {
                        // Without an ad, the call fails with code 1003 rather than being ignored.
                        param.parsedResult?.reportError(1003, "adShow:fail empty view")
                    } else {
                        ad.show(
                            { param.parsedResult?.reportError(null, "adShow:ok") },
                            { errCode, errMsg, errDetail ->
                                param.parsedResult?.let { callback ->
                                    val detail = errCode?.let { JsonBuilder(0).apply { putNumber(it, "errCode") } }
                                    callback.reportError(errMsg, errDetail ?: "", detail)
                                }
                            }
                        )
                    }
                }
                "onLoad" -> {
                    // Each load event invokes the listener with one empty-string argument, which
                    // handlerCallback turns into "[]".
                    rewardedVideoView?.onLoad { handlerCallback(param.parsedResult, "") }
                }
                "offLoad" -> {
                    rewardedVideoView?.offLoad()
                }
                "onError" -> {
                    rewardedVideoView?.onError { errCode, errMsg ->
                        val info = ErrorInfo("RewardedVideoAd:fail " + errMsg, errCode, -1)
                        // If serialization throws, the error is logged and the listener receives
                        // "" (so "[]").
                        val errorJson = try {
                            TapJson.json.toJson(info)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                        handlerCallback(param.parsedResult, errorJson ?: "")
                    }
                }
                "offError" -> {
                    rewardedVideoView?.offError()
                }
                "onClose" -> {
                    // Without an ad, no close listener is registered.
                    val ad = rewardedVideoView ?: return@launch
                    ad.onClose { isEnded ->
                        handlerCallback(param.parsedResult, buildCloseResult(ad, isEnded))
                        // Replacing the job means repeated closes leave at most one delayed
                        // preload pending.
                        postClosePreloadJob?.cancel()
                        postClosePreloadJob = mainScope.launch {
                            delay(POST_CLOSE_PRELOAD_DELAY_MS)
                            // Preloads only if this ad is still current after the delay. Passing a
                            // null handler means the result is only logged.
                            if (rewardedVideoView == ad) {
                                startAutoPreload(ad, null)
                            }
                        }
                    }
                }
                "offClose" -> {
                    rewardedVideoView?.offClose()
                }
                "destroy" -> {
                    // The same teardown as "#SETDATA", but no replacement is created, so later
                    // calls act on a null ad.
                    cancelPreloadState()
                    rewardedVideoView?.destroy()
                    rewardedVideoView = null
                }
                else -> {}
            }
        }
        return CrossResult.EMPTY
    }

    private fun createRewardedVideoAdView(
        adUnitId: String,
        multiton: Boolean? = null,
        orientation: String? = null
    ): IRewardedVideoAd {
        // The ad factory is obtained from AdProvider using the page's activity and game info
        // derived from its navigation.
        val args = page.navigation
        return AdProvider.INSTANCE.getICreateRewardVideoAd(page.activity, AdUtilsKt.getGameInfo(args))
            .createRewardedVideoAd(adUnitId, multiton, orientation)
    }

    private fun handlerCallback(handler: CallbackDispatcher2?, vararg args: Any?) {
        // Arguments are joined with their toString inside brackets. For example, one argument "a"
        // becomes "[a]", and the handler is skipped when null.
        handler?.invokeCallback(args.joinToString(prefix = "[", postfix = "]"))
    }
}
