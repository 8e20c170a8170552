/*
 * Turns calls from a JS game page into analytics and upload requests. `onCrossMethod` routes three
 * method names. Called-function data (Base64) and missing-function name lists go to collection
 * upload tasks, and the outcome is reported back through the page's callback handler. Performance
 * actions (launch, network, performance, jsError) are parsed from loose JSON and merged with
 * common game fields from `page.navigation`, then sent as APM events. Network end events rely on a
 * start timestamp stored earlier under the same requestId, and performance events rely on a stored
 * launch START time.
 */
package com.taptap.instantgame.capability.statistics

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taptap.instantgame.capability.collect.BinCollectionTask
import com.taptap.instantgame.capability.collect.FuncCollectionTask
import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt.mapTrackValue
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import com.taptap.instantgame.capability.dependency.statistics.LaunchOptionKt.getLaunchOption
import com.taptap.instantgame.capability.dependency.statistics.NetworkOptionKt.getNetworkOption
import com.taptap.instantgame.capability.dependency.statistics.NetworkOptionKt.getNetworkType
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONException
import org.json.JSONObject
import android.util.Base64
import unnamed.CallbackDispatcher2 as CallbackHandler
import unnamed.CrossResult as CrossMethodResult
import unnamed.GameInfoParcelable as GameInfo
import unnamed.JsBoundObject as Capability
import unnamed.JsonBuilder as JsonResult
import unnamed.JsonConverter as GsonHelper
import unnamed.LogChannel
import unnamed.RequestPayload as CrossMethodParam

class TapPerformance : Capability() {

    private val TAG = "TapPerformance"

    /**
     * The static helpers here read only their arguments and need no instance, so they can be
     * called directly.
     */
    companion object {
        // 默认轮询时间
        const val INTERVAL = 3 * 1000L

        // 正常轮询上报时间
        const val NORMAL_INTERVAL = 15 * 1000L

        // 自动化测试上报时间
        const val AUTO_TEST_INTERVAL = 15 * 1000L

        /**
         * Gives 3000 ms when auto-testing and 15000 ms otherwise; this is the fallback interval
         * when the page sends none.
         */
        @JvmStatic
        fun reportIntervalMs(isAutoTest: Boolean): Long =
            if (isAutoTest) INTERVAL else NORMAL_INTERVAL

        /**
         * Copies the optional metrics from `perJson` into `actionArgs`. Each field is parsed on
         * its own, so one bad field leaves the others in place. If `perJson` is not an object,
         * only `interval` and `cost_time` are written.
         */
        @Throws(JSONException::class)
        internal fun populatePerformanceActionArgs(
            actionArgs: JSONObject,
            perJson: JsonElement,
            isAutoTest: Boolean,
            startTime: Long,
            currentTime: Long = System.currentTimeMillis()
        ) {
            val perObject = perJson as? JsonObject

            // a missing or non-positive interval falls back to the default report interval
            val interval = try {
                // A missing key or a value that is not numeric ends as null, because any exception
                // is caught. For example, {"interval":0} is rejected by `takeIf` and falls back to
                // 15000 (or 3000 when auto-testing).
                perObject?.let { GsonHelper.gson.fromJson(it["interval"], Long::class.javaObjectType) }
            } catch (e: Throwable) {
                null
            }?.takeIf { it > 0L }
            actionArgs.put("interval", interval ?: reportIntervalMs(isAutoTest))

            // `memory` and `fps` are written only when they parse; negative values are kept.
            val memory = try {
                perObject?.let { GsonHelper.gson.fromJson(it["memory"], Float::class.javaObjectType) }
            } catch (e: Throwable) {
                null
            }
            if (memory != null) {
                actionArgs.put("memory", memory)
            }

            val fps = try {
                perObject?.let { GsonHelper.gson.fromJson(it["fps"], Float::class.javaObjectType) }
            } catch (e: Throwable) {
                null
            }
            if (fps != null) {
                actionArgs.put("fps", fps)
            }

            val jankFrames = try {
                perObject?.let { GsonHelper.gson.fromJson(it["jankFrames"], Long::class.javaObjectType) }
            } catch (e: Throwable) {
                null
            }
            // Negative jank counts are dropped, and the key is renamed to `jank`.
            jankFrames?.takeIf { it >= 0L }?.let {
                actionArgs.put("jank", it)
            }

            val bigJankFrames = try {
                perObject?.let { GsonHelper.gson.fromJson(it["bigJankFrames"], Long::class.javaObjectType) }
            } catch (e: Throwable) {
                null
            }
            // `bigJankFrames` follows the same rule as jank but is written as `big_jank`.
            bigJankFrames?.takeIf { it >= 0L }?.let {
                actionArgs.put("big_jank", it)
            }

            // Elapsed time since the start. For example, start 1000 and now 4500 gives 3500. If
            // the clock reads earlier than the start, the result is clamped to 0.
            val costTime = currentTime - startTime
            actionArgs.put("cost_time", if (costTime >= 0L) costTime else 0L)
        }

        /**
         * Returns true, and fills `actionArgs`, only when `json` parses to an object whose
         * `action` is exactly "performance". Null or malformed text, a non-object, or any other
         * action returns false and leaves `actionArgs` untouched.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun populatePerformanceActionArgsFromJson(
            actionArgs: JSONObject,
            json: String?,
            isAutoTest: Boolean,
            startTime: Long,
            currentTime: Long = System.currentTimeMillis()
        ): Boolean {
            val perJson = try {
                JsonParser.parseString(json)
            } catch (e: Throwable) {
                null
            }
            val params = perJson as? JsonObject
            if (params != null) {
                val action = try {
                    GsonHelper.gson.fromJson(params["action"], String::class.java)
                } catch (e: Throwable) {
                    null
                }
                if (action == "performance") {
                    populatePerformanceActionArgs(actionArgs, params, isAutoTest, startTime, currentTime)
                    return true
                }
            }
            return false
        }
    }

    /**
     * Adds the identifying fields shared by every APM event built here. The engine type falls back
     * to a fixed default when `mapTrackValue` yields null.
     */
    @Throws(JSONException::class)
    private fun addPerformanceCommonInfo(actionArgs: JSONObject, version: GameInfo) {
        actionArgs.put("game_id", version.tapAppId)
        actionArgs.put("mini_game_id", version.appId)
        actionArgs.put("mini_game_version", version.versionName)

        actionArgs.put("mini_game_version_id", version.versionId)
        actionArgs.put("mini_game_package_id", version.packageId)
        // The performance session id comes from the proxy, not from the game info, unlike
        // `session_id` below.
        actionArgs.put("p_session_id", PerformanceStatisticsProxy.INSTANCE.getPerformanceSessionId())
        actionArgs.put("session_id", version.sessionId)
        actionArgs.put("host_runtime_version", "2.19.0")
        actionArgs.put("start_env_type", if (version.isDevelop) "develop" else "release")
        actionArgs.put(
            "mini_game_engine_type",
            mapTrackValue(version.gameType) ?: "taptap"
        )
        // `auto_test` is written only when the flag is known, so a null flag leaves the key absent
        // rather than false.
        val isAutoTest = version.isAutoTest
        if (isAutoTest != null) {
            actionArgs.put("auto_test", isAutoTest)
        }
    }

    /**
     * Uses `SupervisorJob`, so a failing child coroutine does not cancel the others; work started
     * here runs on the main dispatcher.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Only `reportPerformanceImplement` returns its own result. The two upload methods return
     * `EMPTY` at once and answer later through `msg`. Unknown method names are ignored.
     */
    override fun onCrossMethod(param: CrossMethodParam): CrossMethodResult {
        val msg = param.parsedResult
        when (param.method) {
            "reportCalledFuncs" -> doReportCalledFuncs(param.element, msg)
            "reportPerformanceImplement" -> return doReportPerformanceImplement(param.element)
            "reportMissFuncs" -> doReportMissFuncs(param.element, msg)
        }
        return CrossMethodResult.EMPTY
    }

    /**
     * Sends the Base64 field `calledFuncData` to `BinCollectionTask`. Every exit reports
     * "reportCalledFuncs:ok" or ":fail" through `handler`.
     */
    private fun doReportCalledFuncs(
        p: JsonElement?,
        handler: CallbackHandler?
    ) {
        LogChannel.i(TAG, "doReportCalledFuncs")
        val calledFuncData = if (p is JsonObject) {
            try {
                // A missing key (null `.asString`) or invalid Base64 throws, and the catch turns
                // that into null.
                Base64.decode(p["calledFuncData"].asString, Base64.DEFAULT)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
        if (calledFuncData == null || calledFuncData.isEmpty()) {
            LogChannel.e(TAG, "calledFuncData is empty")

            handler?.reportError(null, "reportCalledFuncs:fail", JsonResult(JsonObject().apply {
                    addProperty("result", "calledFuncData is empty")
                })
            )

            return
        }

        // Upload settings come from the page's navigation. A missing or differently typed value
        // fails the call before any upload starts.
        val collectUploadParamV2 =
            page.navigation.collectUploadParamV2 as? CollectUploadParam
        if (collectUploadParamV2 == null) {
            LogChannel.e(TAG, "collectUploadParam is empty")
            handler?.reportError(null, "reportCalledFuncs:fail", JsonResult(JsonObject().apply {
                    addProperty("result", "collectUploadParam is empty")
                })
            )
            return
        }

        LogChannel.i(TAG, "collectUploadParam ${collectUploadParamV2}")

        // The callback receives the upload's success flag. Success and failure both go through
        // `reportError`, told apart by the ":ok"/":fail" message and the failure payload.
        BinCollectionTask(collectUploadParamV2).upload(calledFuncData) {
            LogChannel.i(TAG, "upload result $it")
            if (it) {
                handler?.reportError(null, "reportCalledFuncs:ok")
            } else {
                handler?.reportError(null, "reportCalledFuncs:fail", JsonResult(JsonObject().apply {
                        addProperty("result", "upload fail")
                    })
                )
            }
        }
    }

    /**
     * Uploads the names in `missFuncList` with the navigation's appId, packageId and versionId,
     * and reports ":ok"/":fail" through `handler` as the called-funcs path does.
     */
    private fun doReportMissFuncs(
        p: JsonElement?,
        handler: CallbackHandler?
    ) {
        LogChannel.i(TAG, "doReportMissFuncs")
        val missFuncList = try {
            (p?.asJsonObject?.get("missFuncList") as JsonArray?)?.map {
                it.asString
            }
        } catch (e: Throwable) {
            null
        }


        if (missFuncList.isNullOrEmpty()) {
            LogChannel.e(TAG, "missFuncList is empty")

            handler?.reportError(null, "reportMissFuncs:fail", JsonResult(JsonObject().apply {
                    addProperty("result", "missFuncList is empty")
                })
            )

            return
        }

        // Only appId is checked; packageId and versionId are passed on as they are.
        val appId = page.navigation.appId
        if (appId.isNullOrEmpty()) {
            LogChannel.e(TAG, "gameId is empty")

            handler?.reportError(null, "reportMissFuncs:fail", JsonResult(JsonObject().apply {
                    addProperty("result", "gameId is empty")
                })
            )

            return
        }


        FuncCollectionTask(
            appId,
            page.navigation.packageId,
            page.navigation.versionId
        ).upload(missFuncList) {
            LogChannel.i(TAG, "upload result $it")
            if (it) {
                handler?.reportError(null, "reportMissFuncs:ok")
            } else {
                handler?.reportError(null, "reportMissFuncs:fail", JsonResult(JsonObject().apply {
                        addProperty("result", "upload fail")
                    })
                )
            }
        }
    }

    /**
     * Always returns `EMPTY`. Its effect is a proxy call (launch, network start) or an APM event.
     * Any exception inside `runCatching`, such as a non-numeric action suffix, is swallowed, and
     * nothing is sent.
     */
    private fun doReportPerformanceImplement(params: JsonElement?): CrossMethodResult {
        LogChannel.i("doReportPerformanceImplement", params.toString())
        // In a collection package no performance data is handled at all.
        if (PerformanceStatisticsProxy.INSTANCE.isCollectionPackage()) {
            return CrossMethodResult.EMPTY
        }
        if (params == null) {
            return CrossMethodResult.EMPTY
        }
        runCatching {
            // `return` inside the inline `runCatching` lambda leaves the whole method, skipping
            // the APM send below.
            val p: JsonObject = params as? JsonObject ?: return CrossMethodResult.EMPTY
            val data = page.navigation

            val actionArgs = JSONObject()
            addPerformanceCommonInfo(actionArgs, data)

            // stays empty when the action is missing or not recognized
            var eventName = ""
            val action = try {
                GsonHelper.gson.fromJson(p["action"], String::class.java)
            } catch (e: Throwable) {
                null
            }.takeUnless { it.isNullOrEmpty() }
            // Branches are tried in order. "launch…", "network…" and "jsError…" match by prefix,
            // while "performance" must match exactly.
            if (action != null) {
                when {
                    action.startsWith("launch") -> {
                        // the option code is the last dot-separated part of the action
                        val launchOption = getLaunchOption(
                            action.split(".").last().toInt()
                        ) ?: return CrossMethodResult.EMPTY
                        // The launch time goes to the proxy only when `timestamp` parses. The
                        // method then returns without any APM event.
                        try {
                            GsonHelper.gson.fromJson(p["timestamp"], Long::class.javaObjectType)
                        } catch (e: Throwable) {
                            null
                        }?.let {
                            PerformanceStatisticsProxy.INSTANCE.reportGameLaunch(page.context, launchOption, it)
                        }
                        return CrossMethodResult.EMPTY
                    }

                    action.startsWith("network") -> {
                        // For example, "network.2" takes "2". With no dot, the whole action is
                        // parsed, `toInt` throws, and `runCatching` swallows it. An unknown code
                        // returns early.
                        val networkOption = getNetworkOption(
                            action.split(".").last().toInt()
                        ) ?: return CrossMethodResult.EMPTY
                        // A missing requestId becomes "", so start and end events without ids
                        // share one stored start time.
                        val requestId = try {
                            GsonHelper.gson.fromJson(p["requestId"], String::class.java)
                        } catch (e: Throwable) {
                            null
                        } ?: ""
                        actionArgs.put("network_type", getNetworkType(networkOption))
                        // With org.json, putting a null value removes the key, so a missing url or
                        // method is simply absent.
                        actionArgs.put("url", try {
                            GsonHelper.gson.fromJson(p["url"], String::class.java)
                        } catch (e: Throwable) {
                            null
                        })
                        actionArgs.put("requestId", requestId)
                        actionArgs.put("method", try {
                            GsonHelper.gson.fromJson(p["method"], String::class.java)
                        } catch (e: Throwable) {
                            null
                        })
                        val timestamp = try {
                            GsonHelper.gson.fromJson(p["timestamp"], Long::class.javaObjectType)
                        } catch (e: Throwable) {
                            null
                        } ?: return CrossMethodResult.EMPTY
                        // A start event only records its timestamp. The end event reads that
                        // timestamp back to compute `cost`.
                        if (networkOption.isStart) {
                            PerformanceStatisticsProxy.INSTANCE.putNetworkStartTime(
                                page.context, requestId, timestamp
                            )
                            eventName = "minigame_network_start"
                        } else {
                            val success = try {
                                GsonHelper.gson.fromJson(p["success"], Boolean::class.javaObjectType)
                            } catch (e: Throwable) {
                                null
                            }
                            actionArgs.put("byte_length", try {
                                GsonHelper.gson.fromJson(p["byteLength"], Int::class.javaObjectType)
                            } catch (e: Throwable) {
                                null
                            })
                            actionArgs.put("success", success)
                            actionArgs.put("error_no", try {
                                GsonHelper.gson.fromJson(p["errorNo"], Int::class.javaObjectType)
                            } catch (e: Throwable) {
                                null
                            })
                            actionArgs.put("error_msg", try {
                                GsonHelper.gson.fromJson(p["errorMsg"], String::class.java)
                            } catch (e: Throwable) {
                                null
                            })
                            // With no recorded start for this requestId, the end event is dropped.
                            // For example, start 5000 and end 5200 gives a cost of 200.
                            val netStartTime = PerformanceStatisticsProxy.INSTANCE.getNetworkStartTime(
                                page.context, requestId
                            ) ?: return CrossMethodResult.EMPTY
                            actionArgs.put("cost", (timestamp - netStartTime))
                            eventName = "minigame_network_end"
                        }
                    }

                    // Needs the launch START time stored by an earlier launch action. Without it
                    // the event is dropped; with it, that time becomes the base for `cost_time`.
                    action == "performance" -> {
                        PerformanceStatisticsProxy.INSTANCE.getOptionTime(
                            page.context, LaunchOption.START.code
                        )?.let {
                            populatePerformanceActionArgs(
                                actionArgs,
                                p,
                                data.isAutoTest ?: false,
                                it,
                                System.currentTimeMillis()
                            )
                            eventName = "minigame_performance"
                        } ?: return CrossMethodResult.EMPTY
                    }

                    // Unlike the other branches, nothing here can return early, so a jsError event
                    // is always built even when both fields are missing.
                    action.startsWith("jsError") -> {
                        eventName = "minigame_js_error"
                        actionArgs.put("error_type", try {
                            GsonHelper.gson.fromJson(p["errorType"], Long::class.javaObjectType)
                        } catch (e: Throwable) {
                            null
                        })
                        actionArgs.put("error_stack", try {
                            GsonHelper.gson.fromJson(p["errorStack"], String::class.java)
                        } catch (e: Throwable) {
                            null
                        }?.let {
                            // Stacks longer than 400 characters are cut to their first 400.
                            if (it.length > 400) {
                                it.substring(0, 400)
                            } else {
                                it
                            }
                        })
                    }
                }
            }
            // Launch actions and unrecognized actions leave `eventName` empty, so nothing is sent.
            // Events are also held back whenever the proxy disables performance reporting.
            if (eventName.isNotEmpty() && PerformanceStatisticsProxy.INSTANCE.isPerformanceReport()) {
                HostTrackerLogUtils.sendApm(eventName, actionArgs)
            }
        }
        return CrossMethodResult.EMPTY
    }
}
