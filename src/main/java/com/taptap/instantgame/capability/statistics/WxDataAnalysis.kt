/*
 * Serves the script-side "reportScene" call: reads an integer sceneId from the request JSON and
 * reports a GAME_INTERACTIVE launch with the current time when the id is 7. It then answers the
 * callback with "reportScene:ok" and the request echoed under "data", and passes the id to the
 * page.
 */
package com.taptap.instantgame.capability.statistics

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload

internal class WxDataAnalysis : JsBoundObject() {
    private fun doReportScene(props: JsonElement, cb: CallbackDispatcher2?) {
        // A payload that is not an object, or a failed conversion, leaves sceneId null; that skips
        // the launch report and the page call, but the callback is still answered.
        val sceneId = (props as? JsonObject)
            ?.runCatching {
                JsonConverter.convert(this["sceneId"], Int::class.javaObjectType)
            }
            ?.getOrNull()

        if (sceneId == 7) {
            PerformanceStatisticsProxy.INSTANCE.reportGameLaunch(
                page.activity,
                LaunchOption.GAME_INTERACTIVE,
                System.currentTimeMillis()
            )
        }
        cb?.reportError(null, "reportScene:ok", JsonBuilder().apply {
            putElement(props, "data")
        })
        sceneId?.also(page::onReportScene)
    }

    override fun onCrossMethod(
        param: RequestPayload
    ): CrossResult {
        when (param.method) {
            "reportScene" -> {
                doReportScene(param.element, param.parsedResult)
            }

            else -> {
                // ignore
            }
        }

        // Returned for every method, including a handled reportScene.
        return CrossResult.UnSupport
    }
}
