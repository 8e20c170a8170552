/*
 * Waits 300 ms, then sends the stored JSON payload as an APM event named minigame_launch;
 * dimension is never read.
 */
package unnamed

import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import kotlinx.coroutines.delay
import org.json.JSONObject

class LaunchApmReporter(
    @Suppress("unused") private val dimension: Int,
    private val payload: JSONObject,
) {

    suspend fun report() {
        delay(300)
        HostTrackerLogUtils.sendApm("minigame_launch", payload)
    }
}
