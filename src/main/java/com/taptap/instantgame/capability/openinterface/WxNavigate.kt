/*
 * Bridges mini-program navigation calls from the game page to WxNavigateInternal and to the page
 * itself. Every call is launched on a main-thread scope and answered later through the request's
 * parsedResult. Navigation requests rely on wxNavigateInternal, which is created in
 * onInitCrossObject. Before that call, or after it is skipped, navigate requests neither act nor
 * report back. dispose cancels pending coroutines first, then tears down the base object and the
 * helper.
 */
package com.taptap.instantgame.capability.openinterface

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.utils.JsonUtilsKt
import com.taptap.instantgame.capability.openapis.navigate.WxNavigateBackData
import com.taptap.instantgame.capability.openapis.navigate.WxNavigateData
import com.taptap.instantgame.capability.openapis.navigate.WxNavigateInternal
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.JsBoundObject
import unnamed.JsonConverter
import unnamed.RequestPayload

internal class WxNavigate : JsBoundObject() {
    /**
     * Stays null until onInitCrossObject; the safe calls below silently skip navigation while it
     * is null.
     */
    var wxNavigateInternal: WxNavigateInternal? = null
    /**
     * Uses the main dispatcher, so navigation dialogs and page refreshes run on the UI thread;
     * cancelled in dispose.
     */
    private val scope = MainScope()

    override fun onInitCrossObject(page: GameHost) {
        super.onInitCrossObject(page)
        TapLogger.logd(TAG, "WxNavigate onInitCrossObject")
        wxNavigateInternal = WxNavigateInternal(page)
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {

        // Launches and returns EMPTY at once; unknown method names launch a coroutine that does
        // nothing.
        scope.launch {
            when (param.method) {
                "restartMiniProgram" -> {
                    doRestartMiniProgram(param.getElement(), param.parsedResult)
                }

                "navigateToMiniProgram" -> {
                    var appIds: JsonArray? = null
                    var singleAppId: String? = null
                    (param.getElement() as? JsonObject)?.let {
                        // A missing key gives a null element whose access throws, and a non-array
                        // throws too; runCatching turns both into null.
                        appIds = runCatching { it["appIds"].asJsonArray }.getOrNull()
                        // A failed conversion, such as a missing or non-string appId, leaves
                        // singleAppId null.
                        singleAppId = runCatching {  JsonConverter.fromJson(it["appId"], String::class.java) }.getOrNull()
                    }
                    val extraData = ( param.getElement() as? JsonObject)?.let { json ->
                        runCatching {
                            json["extraData"].asJsonObject
                        }.getOrNull()
                    }

                    val data = WxNavigateData(
                        when{
                            // A non-empty appIds wins over appId. For example,
                            // {"appIds":[],"appId":"a"} yields listOf("a"), and neither key yields
                            // a null list.
                            appIds !=null && appIds?.size()!=0 -> JsonUtilsKt.jsonArrayToList(appIds, String::class.java)
                            singleAppId !=null-> listOf(singleAppId!!)
                            else->null
                        } ,
                        extraData?.toString()
                    )
                    // The dialog's callback decides the reply; a null errMsg on failure is
                    // reported as "unknown error".
                    wxNavigateInternal?.showNavigateToMiniProgramDialog(data) { success, errMsg ->
                        if (success) {
                            param.parsedResult?.reportError(null, "navigateToMiniProgram:ok")
                        } else {
                            param.parsedResult?.reportError(
                                null, "navigateToMiniProgram fail: ${errMsg ?: "unknown error"}"
                            )
                        }
                    }
                }

                "navigateBackMiniProgram" -> {
                    // 解析 params.extraData
                    val extraData = (param.getElement() as? JsonObject)?.let { json ->
                        runCatching {
                            json["extraData"].asJsonObject
                        }.getOrNull()
                    }
                    // extraData is passed on as its JSON text, or null when absent or not an
                    // object.
                    val data = WxNavigateBackData(
                        extraData?.toString()
                    )
                    wxNavigateInternal?.doNavigateBackMiniProgram(data) { success, errMsg ->
                        // 回调给 JS 层
                        if (success) {
                            param.parsedResult?.reportError(null, "navigateBackMiniProgram:ok")
                        } else {
                            // A null errMsg leaves only the fixed failure prefix.
                            param.parsedResult?.reportError(null, "navigateBackMiniProgram:fail ${errMsg ?: ""}")
                        }
                    }
                }
            }
        }
        return CrossResult.EMPTY
    }

    /**
     * Reloads the page and then reports success at once; params is not read.
     */
    internal fun doRestartMiniProgram(
        params: JsonElement?,
        callback: CallbackDispatcher2?
    ) {
        getPage().refresh()
        callback?.reportError(null, "restartMiniProgram:ok")
    }

    override fun dispose() {
        // Cancelling first stops any navigate coroutine still pending before the helper it calls
        // is disposed.
        scope.cancel()
        super.dispose()
        wxNavigateInternal?.dispose()
    }

    companion object {
        private const val TAG = "WxNavigate"
    }
}
