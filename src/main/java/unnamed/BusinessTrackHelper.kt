package unnamed

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import org.json.JSONObject

/**
 * The launch steps of a developer build (DevelopLaunchMode), sent to the host's APM log: the
 * launch began, and whether the runtime start answer carried the launch data of its game type.
 */
object BusinessTrackHelper {

    fun reportLaunchStart(miniAppId: String, gameType: String) {
        HostTrackerLogUtils.sendApm("mini_app_launch_start", JSONObject().put("miniAppId", miniAppId).put("gameType", gameType))
    }

    fun reportLaunchData(miniAppId: String, gameType: String, hasLaunchData: Boolean) {
        HostTrackerLogUtils.sendApm(
            "mini_app_launch_data",
            JSONObject().put("miniAppId", miniAppId).put("gameType", gameType).put("hasLaunchData", hasLaunchData)
        )
    }
}
