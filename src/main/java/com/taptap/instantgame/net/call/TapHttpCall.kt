/*
 * Turns one param into a parsed value. attempt builds the request and hands it to OkHttp. parse
 * reads the body and passes the status code and body to the parser. failed asks retry for a delay,
 * then either throws the error into the waiting caller or schedules attempt again on a shared
 * timer thread. The same continuation is carried through every attempt, and it is resumed only by
 * the first success or by a failure that retry gives a negative delay.
 */
package com.taptap.instantgame.net.call

import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.net.param.AbsTapHttpParam
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Sends one request on OkHttp's threads and gives the parsed value. A failed attempt is tried
 * again as retry decides; the last failure is thrown to the caller.
 */
class TapHttpCall<T>(
    private val param: AbsTapHttpParam<*>,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry
) {

    /**
     * The param's backoff handler is reset once per enqueue, before the first attempt; retries
     * call attempt directly and do not reset it.
     */
    suspend fun enqueue(): T = suspendCoroutine { continuation ->
        param.backoffHandler.reset()
        attempt(continuation)
    }

    /** One attempt, on the calling thread. */
    fun execute(): T {
        val request = param.buildRequest()
        // Unlike enqueue, there is no retry and no log here: an IOException or parse error reaches
        // the caller, and use closes the response either way.
        return param.getTapHttp().client.newCall(request).execute().use { parse(it) }
    }

    private fun attempt(continuation: Continuation<T>) {
        val request = try {
            param.buildRequest()
        } catch (e: Throwable) {
            // A request that cannot be built goes straight to the caller, without asking retry.
            continuation.resumeWithException(e)
            return
        }
        TapLogger.logd(TAG, "${request.method} ${request.url} ${param.getTechnicalLogParam()}")
        param.getTapHttp().client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = failed(continuation, e)

            override fun onResponse(call: Call, response: Response) {
                val value = try {
                    // Parsing inside use closes the response even when the parser throws, and any
                    // parse error counts as a failed attempt.
                    response.use { parse(it) }
                } catch (e: Throwable) {
                    failed(continuation, e)
                    return
                }
                // Resuming outside the try keeps anything thrown by the resume itself out of
                // failed.
                continuation.resume(value)
            }
        })
    }

    private fun failed(continuation: Continuation<T>, error: Throwable) {
        val wait = retry.retryDelayMillis(error)
        // A negative delay ends the retries. A delay of 2000 starts a new attempt, with a freshly
        // built request, about two seconds later.
        if (wait < 0) {
            continuation.resumeWithException(error)
            return
        }
        TapLogger.logw(TAG, "${param.method} failed (${error.message}), again in $wait ms")
        retryTimer.schedule({ attempt(continuation) }, wait, TimeUnit.MILLISECONDS)
    }

    private fun parse(response: Response): T {
        val body = response.body?.string()
        // A non-2xx response with a missing or empty body becomes NoServerError with its code. For
        // example, a 502 with no body does. A non-2xx response with a body is passed to the parser
        // together with its code.
        if (!response.isSuccessful && body.isNullOrEmpty()) {
            throw TapHttpException.NoServerError(response.code, body)
        }
        return parser.parse(response.code, body)
    }

    /**
     * retryTimer is shared by every TapHttpCall.
     */
    private companion object {
        const val TAG = "TapHttpCall"

        /** Waits out the pauses between attempts; its one thread never keeps the process alive. */
        val retryTimer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "TapHttpRetry").apply { isDaemon = true }
        }
    }
}
