/*
 * Bridges script-side calls to a native interstitial ad. Each call to onCrossMethod is matched by
 * method name on the main coroutine scope. It creates, loads, shows, listens to or destroys the
 * single IInterstitialAd held in interstitialView, and answers through the request's
 * CallbackDispatcher2. "#SETDATA" has to come first: until it does, the ad branches do nothing,
 * and show reports an empty view. Closing the ad schedules a delayed reload under reloadJobs,
 * which "destroy" cancels.
 */
package com.taptap.instantgame.capability.ad

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.ad.impl.AdProvider
import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils

class InterstitialAd : JsBoundObject() {

    /**
     * The one live ad. "#SETDATA" replaces it, "destroy" clears it, and every other branch reads
     * it through a null-safe call.
     */
    private var interstitialView: IInterstitialAd? = null

    private val mainScope = ThemisSdkUtils.createMainScope()

    /**
     * This is the parent of the delayed reload coroutines and a child of the scope's Job. Because
     * it is a SupervisorJob, a failing reload does not cancel other reloads or the scope.
     * cancelChildren can also stop pending reloads without touching the scope.
     */
    private val reloadJobs = SupervisorJob(mainScope.coroutineContext[Job])

    private fun createInterstitialAdView(adUnitId: String): IInterstitialAd {
        return AdProvider.INSTANCE.getICreateInterstitialAd(
            page.activity,
            AdUtilsKt.getGameInfo(page.navigation)
        ).createInterstitialAd(adUnitId)
    }

    /**
     * A missing adUnitId, a non-object element or a failed conversion all fall back to "". That
     * case is only logged, and the ad is still created and loaded with the blank id. On success
     * the load reports a null code with "adLoad:ok". On failure it forwards the code and message,
     * and wraps errCode in a JSON object only when it is non-null.
     */
    private fun createInterstitialWithArgs(element: JsonElement?, oo1: CallbackDispatcher2?) {
        // ️请注意本 key 的 Js 侧驼峰命名：adUnitId
        val adUnitId: String = (element as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("adUnitId"), String::class.java) }.getOrNull()
        } ?: ""
        if (adUnitId.isBlank()) {
            TapLogger.loge(TAG, "createInterstitialWithArgs adUnitId is blank")
        }

        val rewardedAdView = createInterstitialAdView(adUnitId)
        rewardedAdView.load(
            {
                oo1?.reportError(null, "adLoad:ok")
            },
            { errCode: Int?, code: Int?, errMsg: String? ->
                oo1?.reportError(
                    code,
                    errMsg ?: "",
                    errCode?.let { JsonBuilder(0).apply { putNumber(it, "errCode") } }
                )
            }
        )
        // Stored as soon as loading starts, whatever the load's outcome.
        interstitialView = rewardedAdView
    }

    private fun handlerCallback(oo1: CallbackDispatcher2?, vararg os: Any?) {
        // Joins the arguments inside brackets without quoting them. For example, a single "" gives
        // "[]", and a JSON string {"a":1} gives [{"a":1}].
        oo1?.invokeCallback("[" + os.joinToString() + "]")
    }

    /**
     * Returns CrossResults.EMPTY at once, because the real outcome arrives later through
     * parsedResult. Unknown method names are ignored.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        TapLogger.logd(TAG,"onCrossMethod  ${param.method}, ${param.element}")
        mainScope.launch {
            when (param.method) {
                "load" -> {
                    interstitialView?.load(
                        {
                            param.parsedResult?.reportError(null, "adLoad:ok")
                        },
                        { errCode: Int?, code: Int?, errMsg: String? ->
                            param.parsedResult?.reportError(
                                code,
                                errMsg ?: "",
                                errCode?.let { JsonBuilder(0).apply { putNumber(it, "errCode") } }
                            ) }
                    )
                }

                "#SETDATA" -> {
                    // The previous ad is destroyed before the new one is built, so at most one
                    // instance stays held.
                    interstitialView?.destroy()
                    interstitialView = null
                    createInterstitialWithArgs(param.element, param.parsedResult)
                }

                "show" -> {
                    if (interstitialView == null) {
                        // Code 1003 signals that show was called before any "#SETDATA" or after
                        // "destroy".
                        param.parsedResult?.reportError(1003, "adShow:fail empty view")
                        return@launch
                    }
                    interstitialView?.show(
                        {
                            param.parsedResult?.reportError(null, "adShow:ok")
                        },
                        { errCode: Int?, code: Int?, errMsg: String? ->
                            TapLogger.loge(TAG, "adShow fail: $errCode, $errMsg")
                            // Only code and the prefixed message reach the caller; errCode is
                            // logged and dropped.
                            param.parsedResult?.reportError(code, "adShow:fail $errMsg")
                        }
                    ) // end of show

                }

                "destroy" -> {
                    interstitialView?.destroy()
                    interstitialView = null
                    // Stops reloads still waiting out their delay, so a closed-then-destroyed ad
                    // is not loaded again.
                    reloadJobs.cancelChildren()
                }

                "onLoad" -> {
                    interstitialView?.onLoad(
                        {
                            handlerCallback(param.parsedResult, "")
                        }
                    )
                }

                "offLoad" -> {
                    interstitialView?.offLoad()
                }

                "onError" -> {
                    interstitialView?.onError(
                        // errCode -> int 错误码
                        // errMsg -> string 错误信息
                        { errCode: Int, errMsg: String ->
                            val info = ErrorInfo("InterstitialAd:fail $errMsg", errCode, -1)
                            // If serialization throws, an empty string is sent, so the listener
                            // receives "[]".
                            val json = try {
                                TapJson.json.toJson(info)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", throwable = e)
                                null
                            }
                            handlerCallback(
                                param.parsedResult,
                                json ?: ""
                            )

                        }
                    )
                }

                "offError" -> {
                    interstitialView?.offError()
                }

                "onClose" -> {
                    interstitialView?.onClose({
                        handlerCallback(param.parsedResult, "")

                        // reload the ad a while after it was closed
                        mainScope.launch(reloadJobs) {
                            delay(5000L)
                            // This reloads whichever ad is current once the 5000 ms have passed,
                            // possibly one set by a later "#SETDATA". The outcome is only logged
                            // and never reported to the caller.
                            interstitialView?.load(
                                {
                                    TapLogger.logd(TAG, "adShow load")
                                },
                                { errCode: Int?, code: Int?, errMsg: String? ->
                                    TapLogger.loge(TAG, "adShow load: $errCode, $errMsg")
                                })
                        }
                    })
                }

                "offClose" -> {
                    interstitialView?.offClose()
                }
            }
        }
        return CrossResults.EMPTY
    }

    companion object {
        const val TAG = "InterstitialAd"
    }
}
