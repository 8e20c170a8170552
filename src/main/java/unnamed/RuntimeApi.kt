/*
 * Sends the runtime start request for one mini app and wraps the outcome in a Result. It builds a
 * GET on the app's API client, adds only the query parameters that are given, and parses the
 * answer with the SDK's default parser and retry policy. Any failure is logged under the
 * "MiniAppRequest" tag before it is returned.
 */
package unnamed

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry

/** The mini-game server's runtime start request (/runtime/v2/start), which MiniAppRuntimeHelper sends. */
object RuntimeApi {

    /**
     * The game's start data, or the request's failure (a TapHttpException for an answer the
     * server gave). Null arguments add no query parameter.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun startRuntime(
        miniAppId: String,
        type: String?,
        versionId: Int?,
        localVersionId: Int?,
        artifactId: Int?,
        localPackageId: Int,
        devParams: String?,
        sdkVersion: String,
    ): Result<RuntimeStartV2Response> = runCatching {
        // The API client is looked up by miniAppId, so the request goes through that mini app's
        // client.
        val param = ClientHolder.INSTANCE.getApi(miniAppId, null).get("/runtime/v2/start")
        type?.let { param.addQuery("type", it) }
        versionId?.let { param.addQuery("versionId", it.toString()) }
        localVersionId?.let { param.addQuery("localVersionId", it.toString()) }
        artifactId?.let { param.addQuery("artifactId", it.toString()) }
        // localPackageId and sdkVersion are always sent. For example, type null and versionId 12
        // add versionId=12 and no type parameter.
        param.addQuery("localPackageId", localPackageId.toString())
        devParams?.let { param.addQuery("devParams", it) }
        param.addQuery("sdkVersion", sdkVersion)
        // The parser hands the answer's JSON object to
        // InstantGameLambdas.parseRuntimeStartResponse. The unchecked cast gives that function the
        // type the parser takes.
        val parser = TapHttpParser.SdkDefaultParser<RuntimeStartV2Response>(
            null, InstantGameLambdas.parseRuntimeStartResponse as (JsonObject?) -> RuntimeStartV2Response?
        )
        // The retry policy uses the request's own backoff handler. The parsed response is the
        // Result's success, and anything thrown here becomes its failure.
        TapHttpCall(param, parser, TapHttpRetry.SdkDefault(param.backoffHandler)).enqueue()
    }.onFailure { e ->
        AppLog.logger.e("MiniAppRequest", "/runtime/v2/start failed", e)
    }
}
