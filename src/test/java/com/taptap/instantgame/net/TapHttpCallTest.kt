/*
 * Runs TapHttpCall against a JDK HttpServer on a loopback port, so each request built for the
 * client's domain lands on this server. The server logs each request as one line in seen, counts
 * requests in hits, and lets each test swap the answer lambda by request number. send starts a
 * call's suspend enqueue as a bare coroutine and waits on a latch for its Result. The tests check
 * the request line and body, the parsed data, the error type for an HTTP error, for a non-envelope
 * answer and for empty data, and a retry after a dropped connection.
 */
package com.taptap.instantgame.net

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.param.AbsTapHttpParam
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The net kit against a server on this machine, reached through the base address setting. */
@RunWith(RobolectricTestRunner::class)
class TapHttpCallTest {
    private lateinit var server: HttpServer
    private val seen = CopyOnWriteArrayList<String>()
    private val hits = AtomicInteger()

    /** What the server answers to the n-th request (from 1). */
    private var answer: (Int, HttpExchange) -> Unit = { _, exchange -> reply(exchange, 200, "{}") }

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // Each entry reads "METHOD URI Content-Type body"; a GET carries no Content-Type, so
            // getFirst gives null and the line shows "null".
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Content-Type")} $body"
            // incrementAndGet numbers requests from 1, so an answer can tell a first attempt from
            // a retry.
            answer(hits.incrementAndGet(), exchange)
        }
        server.start()
        // Set after start, so the real bound port is known.
        System.setProperty(TapHttp.BASE_URL_SETTING, "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        // Cleared so that later tests in this JVM do not send requests to a stopped server.
        System.clearProperty(TapHttp.BASE_URL_SETTING)
        server.stop(0)
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        // The length is sent up front from the byte count; use closes the body stream, which
        // completes the exchange.
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private val client = TapHttp.Companion.newBuilder("TapInstantGame", "1.0").domain("miniapp.example").build()

    /**
     * The coroutine starts on this thread with an empty context and runs until its first
     * suspension. The completion stores the Result and releases the latch; after a 20 s wait,
     * outcome!! holds either the value or the failure.
     */
    private fun <T> send(param: AbsTapHttpParam<*>, parser: TapHttpParser<T>): Result<T> {
        val done = CountDownLatch(1)
        var outcome: Result<T>? = null
        val call = TapHttpCall(param, parser, TapHttpRetry.SdkDefault(param.backoffHandler))
        suspend { call.enqueue() }.startCoroutine(Continuation(EmptyCoroutineContext) {
            outcome = it
            done.countDown()
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return outcome!!
    }

    /**
     * With data {} the lambda gives null, and that is the case where the test expects
     * ParseDataError.
     */
    private val scoreParser = TapHttpParser.SdkDefaultParser<Int> { json -> json?.get("score")?.asInt }

    @Test
    fun postsTheJsonBodyAndGivesTheEnvelopesData() {
        answer = { _, exchange -> reply(exchange, 200, """{"success":true,"now":1700000000,"data":{"score":42}}""") }
        val param = client.postJson("/achievement/v1/increment")
        param.addBody(org.json.JSONObject().put("steps", 3))

        assertEquals(42, send(param, scoreParser).getOrThrow())
        assertEquals(listOf("""POST /achievement/v1/increment application/json {"steps":3}"""), seen)
    }

    @Test
    fun sendsQueriesOfAGetInTheOrderAdded() {
        answer = { _, exchange -> reply(exchange, 200, """{"success":true,"data":{"score":1}}""") }
        val param = client.get("/user/v1/info").addQuery("lang", "zh").addQuery("grantScope", "a b")

        assertEquals(1, send(param, scoreParser).getOrThrow())
        // The space in "a b" is sent as %20, not +. The queries keep the order they were added,
        // and the empty body leaves a trailing space.
        assertEquals("GET /user/v1/info?lang=zh&grantScope=a%20b null ", seen.single())
    }

    @Test
    fun aServerErrorIsThrownWithItsCodeAndNotTriedAgain() {
        // The HTTP status and the code and msg in data all reach ServerError. hits stays 1, so
        // this error is not retried.
        answer = { _, exchange -> reply(exchange, 400, """{"success":false,"data":{"code":4001,"msg":"no such game"}}""") }

        val error = send(client.get("/game"), scoreParser).exceptionOrNull() as TapHttpException.ServerError
        assertEquals(400, error.httpCode)
        assertEquals(4001, error.error.code)
        assertEquals("no such game", error.error.msg)
        assertEquals(1, hits.get())
    }

    @Test
    fun anAnswerThatIsNoEnvelopeOrHoldsNoDataIsItsOwnError() {
        // n counts across both sends: /a gets a plain-text 502 (NoServerError), and /b gets a
        // valid envelope with empty data (ParseDataError).
        answer = { n, exchange ->
            if (n == 1) reply(exchange, 502, "Bad Gateway") else reply(exchange, 200, """{"success":true,"data":{}}""")
        }

        assertTrue(send(client.get("/a"), scoreParser).exceptionOrNull() is TapHttpException.NoServerError)
        assertTrue(send(client.get("/b"), scoreParser).exceptionOrNull() is TapHttpException.ParseDataError)
    }

    @Test
    fun aDroppedConnectionIsTriedAgainAfterTheBackoff() {
        // The first request closes without any response, which the client sees as a dropped
        // connection. hits is checked with >=, since retries may exceed one.
        answer = { n, exchange ->
            if (n == 1) exchange.close() else reply(exchange, 200, """{"success":true,"data":{"score":7}}""")
        }
        val param = client.get("/retry")

        assertEquals(7, send(param, scoreParser).getOrThrow())
        assertTrue(hits.get() >= 2)
    }
}
