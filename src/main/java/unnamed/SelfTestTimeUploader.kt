/*
 * Reports a self-test time for the running game via selfTestReportCoroutine and only logs the
 * outcome. Null appId or sessionId are passed on as empty strings.
 */
package unnamed

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo

class SelfTestTimeUploader(
	private val info: IRunningGameInfo, private val selfTest: CheckTestTimePageListener, private val mode: Int
) {
	suspend fun upload() {
		val appId = info.appId ?: ""
		val sessionId = info.sessionId ?: ""
		val runCatching: Result<JsonObject> =
			selfTestReportCoroutine(appId, selfTest.artifactId, mode, sessionId)
		// Success and failure are checked separately. A failure is logged and not rethrown, so
		// upload always returns normally.
		if (runCatching.isSuccess) {
			val jsonObject = runCatching.getOrNull()
			ContainerLog.instance.d("CheckTestTime", "uploadSelfTestTime success: $jsonObject")
		}
		val exceptionOrNull = runCatching.exceptionOrNull()
		if (exceptionOrNull != null) {
			CommonUtils.logError("uploadSelfTestTime: ", exceptionOrNull.message, ContainerLog.instance, "CheckTestTime")
		}
	}
}
