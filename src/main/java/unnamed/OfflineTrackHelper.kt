package unnamed

import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import org.json.JSONObject

/** Fills an offline full-package download's track event (start, complete, failed) for HostTrackerLogUtils. */
object OfflineTrackHelper {
    fun fillTrackParams(
        json: JSONObject,
        options: OfflineTrackOptions,
        startTimeMillis: Long?,
        downloadSessionId: String,
        downloadSize: Long,
        action: String,
    ) {
        val extra = JSONObject()
            .put("gameId", options.gameId)
            .put("miniGameId", options.miniGameId)
            .put("startEnvType", options.startEnvType)
            .put("startType", options.startType)
            .put("sessionId", options.sessionId)
            .put("game_nav_data", options.gameNavData)
            .put("downloadSessionId", downloadSessionId)
            .put("downloadSize", downloadSize)
        // The start event has no start time yet; later events carry how long the download took
        if (startTimeMillis != null && startTimeMillis > 0L) {
            extra.put("duration", System.currentTimeMillis() - startTimeMillis)
        }
        json.put("action", action)
            .put("booth", options.booth)
            .put("block", options.block)
            .put("extra", extra)
    }
}
