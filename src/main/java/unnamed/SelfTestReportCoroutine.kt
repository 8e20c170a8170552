/*
 * Posts a self-test duration report for one session to the given host and returns the parsed JSON
 * reply wrapped in a Result, logging any failure.
 */
package unnamed

import com.google.gson.JsonObject
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import org.json.JSONObject

suspend fun selfTestReportCoroutine(host: String, artifactId: Int, durationSeconds: Int, sessionId: String): kotlin.Result<JsonObject> = runCatching {
    val body = JSONObject().apply {
        put("artifactId", artifactId)
        put("durationSeconds", durationSeconds)
        put("sessionId", sessionId)
    }
    val api = ClientHolder.INSTANCE.getApi(host, null)
    val param = api.postJson("/runtime/v1/self-test-report-duration")
    param.addBody(body)
    // The body is parsed with the shared JSON-object parser, and the retry policy is built from
    // this request's backoffHandler.
    val call = TapHttpCall(param, TapHttpParser.SdkDefaultParser(parser = InstantGameLambdas.parseJsonObject), TapHttpRetry.SdkDefault(param.backoffHandler))
    // If the reply is not a JsonObject, the cast throws, and runCatching turns that into a failed
    // Result.
    call.enqueue() as JsonObject
}.onFailure {
    AppLog.Logger2.e("MiniAppRequest", "self-test-report-duration failed", it)
}
