/*
 * Writes an auto_test.json with the session id and device details into a console folder for this
 * case, suspends for the test duration, then exports the game's vConsole log into the same folder
 * and sends an end-of-test APM event. The two steps run in separate runCatching blocks. A failure
 * while writing the JSON is dropped without a log and does not stop the wait. Only a failure in
 * the final block is logged.
 */
package unnamed

import android.os.Build
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.utils.DeviceUtils
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.dependency.utils.RomUtils
import java.io.File
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * 自动化测试：写入设备信息，等待测试时长后导出控制台日志并上报结束
 */
internal suspend fun autoTestEndCoroutine(
    gameState: AutoTestTask,
) {
    val glogger = ContainerLog.logger
    val host = gameState.host
    val activity = host.activity
    // One folder per case id under the external cache; both the JSON and the exported console log
    // go here.
    val baseDir = "${activity.externalCacheDir?.absolutePath}/console/${gameState.caseId}"

    runCatching {
        File(
            baseDir,
            "auto_test.json",
        ).apply {
            // Any earlier file is deleted so a rerun of the same case starts fresh; mkdirs creates
            // the case folder, which the later log export also writes into.
            if (exists()) {
                delete()
            }
            parentFile?.mkdirs()
        }.let { jsonFile ->
            val romInfo = RomUtils.getRomInfo()
            val jsonObject = JsonObject().apply {
                addProperty("session_id", gameState.sessionId)
                add(
                    "device_info",
                    JsonObject().apply {
                        addProperty("device_id", DeviceUtils.getAndroidId(activity))
                        addProperty("brand", Build.BRAND)
                        addProperty("model", Build.MODEL)
                        addProperty("mos", romInfo.mos)
                        addProperty("mosv", romInfo.version)
                        addProperty("resolution", DeviceUtils.getScreenResolution(activity))
                        // Falls back to the build model when no friendly device name is available.
                        addProperty(
                            "nickname",
                            DeviceUtils.friendlyName ?: Build.MODEL,
                        )
                    },
                )
            }

            jsonFile.writeText(
                jsonObject.toString(),
            )
        }
    }

    // Converts seconds to milliseconds as a Long, e.g. 30 becomes 30000 ms; delay suspends without
    // blocking and ends early if the coroutine is cancelled.
    delay(gameState.durationSeconds * 1000L)

    runCatching {
        File(
            baseDir,
            "console.log",
        ).apply {
            if (exists()) {
                delete()
            }
        }
        // With no game handle, nothing is exported, but the APM event and the end log are still
        // sent.
        gameState.gamePage.runtime.gameHandle?.exportVConsoleLogTo(
            baseDir,
            "console.log",
        )

        val apmParams = JSONObject()
        MediaUtils.fillGameInfo(apmParams, host.runningGameInfo)
        HostTrackerLogUtils.sendApm("minigame_auto_test_end", apmParams)
        glogger.i(
            "InstantGameAutoTest",
            "auto test end",
        )
    }.exceptionOrNull()?.let { err ->
        glogger.e(
            "InstantGameAutoTest",
            "auto test end failed",
            err,
        )
    }
}
