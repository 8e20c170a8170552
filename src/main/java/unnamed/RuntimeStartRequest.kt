/*
 * Sends the /runtime/v2/start request and drives a timed launch whose outcome is reported through
 * the dispatcher. RuntimeStartRequest builds a JSON body from whichever fields are set and posts
 * it through the client chosen by clientKey. It wraps the parsed response, or any thrown error, in
 * a Result. launchWithTimeout runs performLaunch under a two-minute limit with a shared
 * BooleanHolder flag that, when set, makes the outcome count as a timeout. It then either sends a
 * "timeout" or "launch_rejected" report or posts a LaunchSuccessTask to the runtime's main
 * handler.
 */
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
        return try {
            val body = JSONObject().also { obj ->
                if (artifactId == null || obj.put("artifactId", artifactId) == null) {
                    if (versionId != null) obj.put("versionId", versionId)
                }
                // A null type or "release" is left out of the body.
                if (type != null && type != "release") obj.put("type", type)
                if (localVersionId != null) obj.put("localVersionId", localVersionId)
                if (localPackageId != null) obj.put("localPackageId", localPackageId)
                devParams?.takeIf { it.isNotEmpty() }?.let { obj.put("devParams", it) }
                // put with a null value removes the key, so a null runtimeVersion is simply absent
                // from the body.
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
    dispatcher: RequestTask,
    launchContext: AuthCredential,
    guard: WebGlInstanceHandle,
    response: RuntimeStartV2Response?,
    activity: Activity,
    info: TapMiniAppInfo,
    supplier: BooleanSupplier?,
    observer: WebglRuntimeLauncher,
) {
    val state = BooleanHolder()
    val launched = withTimeoutOrNull(120000L) {
        performLaunch(response, activity, info, supplier, state, observer, launchContext)
    }
    // A null result means the 120000 ms limit expired; false means the launch reported failure,
    // which is counted as a timeout when the flag was set.
    when (launched) {
        null -> dispatcher.submit(launchContext.gameId, "timeout")
        false -> dispatcher.submit(
            launchContext.gameId,
            if (state.value) "timeout" else "launch_rejected"
        )
        true -> {
            // Under the guard's lock, a guard not yet started is marked ready and the success path
            // goes on. One that has already started ends here after stopping the worker, with
            // nothing reported.
            val finished = synchronized(guard) {
                if (!guard.started) {
                    guard.ready = true
                    false
                } else {
                    true
                }
            }
            if (finished) {
                guard.stopWorker()
                return
            }
            // Even after a successful launch, a set flag turns the outcome into a timeout report.
            if (state.value) {
                guard.stopWorker()
                dispatcher.submit(launchContext.gameId, "timeout")
                return
            }
            val appId = launchContext.gameId
            val launchId = launchContext.launchId
            val runtime = dispatcher.context as WebglHostHandler
            val executor = runtime.stateStore.mainHandler
            executor.post(
                LaunchSuccessTask(
                    dispatcher.metadata as KeyValuePair,
                    appId,
                    launchId,
                    runtime,
                    dispatcher.id,
                    dispatcher.payload as Array<Stoppable?>,
                    dispatcher.owner as String?,
                )
            )
        }
    }
}

// The launch itself: the engine is chosen with the start response when there is one; the supplier
// and the timed-out flag gate the load check (MiniAppLaunchCoroutine's launch case).
private suspend fun performLaunch(
    response: RuntimeStartV2Response?,
    activity: Activity,
    info: TapMiniAppInfo,
    supplier: BooleanSupplier?,
    state: BooleanHolder,
    observer: WebglRuntimeLauncher,
    launchContext: AuthCredential,
): Boolean =
    MiniAppLaunchCoroutine(response, activity, info, supplier, state, observer, launchContext, 4).run() as Boolean
