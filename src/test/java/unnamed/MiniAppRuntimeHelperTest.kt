/*
 * Exercises MiniAppRuntimeHelper.requestRuntimeStartWithDefaults against a JDK HttpServer on a
 * free loopback port, which the TapHttp base-URL system property points at for the length of each
 * test. The server records every request URI in seen and answers with the current status and body
 * fields. Tests change those fields between calls, so each call gets a different answer.
 * startServer must run before any call, and stopServer clears the property before stopping the
 * server.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.net.TapHttp
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The runtime start request (/runtime/v2/start) against a server on this machine. */
@RunWith(RobolectricTestRunner::class)
class MiniAppRuntimeHelperTest {
    private lateinit var server: HttpServer
    /**
     * The handler runs on the server's threads while the test thread reads this list, hence a
     * concurrent list.
     */
    private val seen = CopyOnWriteArrayList<String>()
    private var status = 200
    private var body = "{}"

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            seen += exchange.requestURI.toString()
            val bytes = body.toByteArray()
            // The length is given in bytes of the encoded body, for example 2 for the default
            // "{}".
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            // Closing the response stream ends the exchange, so the client sees a complete answer.
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // This is set only after start(), so the port read here is the bound one.
        System.setProperty(TapHttp.BASE_URL_SETTING, "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        // The property is cleared first, so no later test in this JVM is sent to a stopped server.
        System.clearProperty(TapHttp.BASE_URL_SETTING)
        server.stop(0)
    }

    /**
     * Runs the start request to completion on the test thread and returns its result directly.
     */
    private fun start(info: TapMiniAppInfo, localVersionId: Int? = null) = runBlocking {
        MiniAppRuntimeHelper.requestRuntimeStartWithDefaults(info, null, null, localVersionId, null)
    }

    @Test
    fun debugGamesAreRequestedAsLocalAndTheServersDataIsTheResult() {
        body = """{"success":true,"now":1700000000,"data":{"envVersion":"trial","deviceOrientation":"landscape"}}"""
        val result = start(TapMiniAppInfo("g1", "instant", "debug", 7), localVersionId = -1)
        // The is-check smart-casts result, so data is reachable on the next line.
        assertTrue(result is StartSuccess)
        assertEquals("trial", result.data!!.envVersion)
        // single() also fails the test unless exactly one request reached the server.
        val query = seen.single()
        assertTrue(query, query.startsWith("/runtime/v2/start?"))
        assertTrue(query, query.contains("type=local") && query.contains("versionId=7") && query.contains("localPackageId=0"))
        // A negative local version is no customized version
        assertTrue(query, !query.contains("localVersionId"))
    }

    @Test
    fun failuresCarryTheirHttpStatusAndCode() {
        // No id: refused before any request
        assertEquals(ErrorFailure(null, -1, "Invalid miniApp id"), start(TapMiniAppInfo("", "instant")))
        assertTrue(seen.isEmpty())
        // A 404 that is no server answer means the game was removed
        status = 404
        body = "not found"
        assertEquals(ErrorFailure(404, null, "Game has been removed"), start(TapMiniAppInfo("g1", "instant", "release")))
        // Any other status fails with -3
        status = 502
        body = "bad gateway"
        // The cast itself fails the test if the call did not end in an ErrorFailure.
        val failure = start(TapMiniAppInfo("g1", "instant", "release")) as ErrorFailure
        assertEquals(502, failure.httpCode)
        assertEquals(-3, failure.errorCode)
    }
}
