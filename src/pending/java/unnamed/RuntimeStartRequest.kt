package unnamed

import android.app.Activity
import com.google.gson.JsonObject
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry

import java.util.function.BooleanSupplier

import org.json.JSONObject

import kotlinx.coroutines.withTimeoutOrNull

class RuntimeStartRequest(
    private val artifactId: Int?,
    private val versionId: Int?,
    private val type: String?,
    private val localVersionId: Int?,
    private val localPackageId: Int?,
    private val devParams: String?,
    private val runtimeVersion: String?,
    private val clientKey: String?,
) {
    suspend fun request(): Result<RuntimeStartV2Response?> {
        // Any error while building or sending the request is logged and returned as a failure,
        // never thrown.
        return try {
            val body = JSONObject().also { obj ->
                if (artifactId == null || obj.put("artifactId", artifactId) == null) {
                    if (versionId != null) obj.put("versionId", versionId)
                }
                // A null type or "release" is left out of the body.
                if (type != null && type != "release") obj.put("type", type)
                if (localVersionId != null) obj.put("localVersionId", localVersionId)
                if (localPackageId != null) obj.put("localPackageId", localPackageId)
                // Null or empty devParams are left out.
                devParams?.takeIf { it.isNotEmpty() }?.let { obj.put("devParams", it) }
                // org.json removes the key when the value is null, so runtimeVersion is absent
                // when null.
                obj.put("runtimeVersion", runtimeVersion)
            }
            val uri = "${TapEnvUtil.INSTANCE.requestUriPrefix}/runtime/v2/start"
            val param = ClientHolder.INSTANCE.getApi(clientKey, null).postJson(uri)
            param.addBody(body)
            val data = TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser(parser = InstantGameLambdas.parseRuntimeStartResponse as (JsonObject?) -> RuntimeStartV2Response?),
                TapHttpRetry.SdkDefault(param.backoffHandler),
            ).enqueue()
            Result.success(data)
        } catch (e: Throwable) {
            AppLog.Default.e("MiniAppRequest", "/runtime/v2/start failed", e)
            Result.failure(e)
        }
    }
}

// Waits up to two minutes for the launch and reports its outcome
internal suspend fun launchWithTimeout(
    dispatcher: LaunchResultDispatcher,
    launchContext: LaunchContext,
    guard: LaunchGuard,
    response: RuntimeStartV2Response,
    activity: Activity,
    info: TapMiniAppInfo,
    supplier: BooleanSupplier,
    observer: LaunchObserver,
) {
    val state = LaunchState()
    // 120000 ms is two minutes; null here means the timeout expired before performLaunch returned.
    val launched = withTimeoutOrNull(120000L) {
        performLaunch(response, activity, info, supplier, state, observer, launchContext)
    }
    when (launched) {
        null -> dispatcher.dispatchFailure(launchContext.appId, "timeout")
        false -> dispatcher.dispatchFailure(
            launchContext.appId,
            if (state.timedOut) "timeout" else "launch_rejected"
        )
        true -> {
            // Under the guard lock only one side wins: either this marks the launch, or the guard
            // is already finished.
            val finished = synchronized(guard) {
                if (!guard.finished) {
                    guard.launched = true
                    false
                } else {
                    true
                }
            }
            // Once the guard is finished, no result is dispatched here.
            if (finished) {
                guard.release()
                return
            }
            // A launch that succeeded after the state timed out is still reported as a timeout.
            if (state.timedOut) {
                guard.release()
                dispatcher.dispatchFailure(launchContext.appId, "timeout")
                return
            }
            val appId = launchContext.appId
            val launchId = launchContext.launchId
            val runtime = dispatcher.runtime
            val executor = runtime.executor
            // Success is reported through the runtime executor.
            executor.post(
                LaunchSuccessTask(
                    dispatcher.callback,
                    appId,
                    launchId,
                    runtime,
                    dispatcher.startTime,
                    dispatcher.extras,
                    dispatcher.source,
                )
            )
        }
    }
}
