/*
 * Builds a tracking event from an action, game info and string arguments, then reports it to the
 * host tracker as an APM log. Builder gathers arguments by swapping its params for modified
 * copies, and build() hands the final params to a new event. submit() starts the work on a
 * coroutine, so the caller does not wait: it logs the action, turns the args into JSON, adds
 * common performance info and sends it.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.event

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.utils.TrackExtKt.addPerformanceCommonInfo
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.GameInfoParcelable
import java.util.concurrent.Executors

class DefaultTrackEvent private constructor(
    override val trackParams: TrackEvent.TrackParams
) : TrackEvent {

    override val coroutineScope: CoroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor { Thread("TapLeaderboard") }
            .asCoroutineDispatcher()
    )

    private constructor(builder: Builder) : this(builder.params) {}

    private fun submitInternal() {
        TapLogger.logi(
            "TapLeaderboard",
            "reportBizLog: action=${trackParams.action}, params=${trackParams.args}"
        )
        // Each arg becomes a JSON key, and the performance info is added to the same object before
        // it is sent.
        val jsonObj = trackParams.args?.let { JSONObject(it) } ?: JSONObject()
        addPerformanceCommonInfo(jsonObj, trackParams.gameInfo)
        HostTrackerLogUtils.sendApm(trackParams.action, jsonObj)
    }

    override fun submit() {
        // Passing Dispatchers.IO replaces the scope's single-thread dispatcher for this block
        // only.
        coroutineScope.launch(Dispatchers.IO) {
            submitInternal()
        }
    }

    class Builder(action: String, gameInfo: GameInfoParcelable) {
        var params: TrackEvent.TrackParams = TrackEvent.TrackParams(
            action = action,
            gameInfo = gameInfo
        )
            private set

        fun build(): DefaultTrackEvent = DefaultTrackEvent(this)

        /**
         * Map plus pair overwrites, so a repeated key keeps the last value. For example,
         * putArgs("a","1").putArgs("a","2") leaves a=2. Null values are kept as entries.
         */
        fun putArgs(key: String, value: String?): Builder {
            params = params.reduce { trackParams ->
                val args = trackParams.args
                trackParams.copy(
                    args = if (args.isNullOrEmpty()) {
                        mapOf(key to value)
                    } else {
                        args + (key to value)
                    }
                )
            }
            return this
        }
    }

}
