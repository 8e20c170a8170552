/*
 * Runs a two-player online battle: player A goes through TapOnlineBattleInternal to the stub
 * server's battle service, and player B is played by raw HTTP requests sent with a different key
 * id. A's listener pushes every notification into one queue. next() takes from that queue by type,
 * and await() blocks until one request's callback answers, so each step waits for the server's
 * answer or push before moving on. The test follows connect, room creation, B matching into the
 * room, frame sync with one input, a custom message from B, and the shared random number
 * generator, then ends by disconnecting.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle

import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo
import com.taptap.instantgame.capability.openapis.onlinebattle.data.ConnectResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CreateRoomResponse
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CustomMessageNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.EnterRoomNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStartNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStopNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSynchronization
import com.taptap.instantgame.capability.openapis.onlinebattle.data.LeaveRoomNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomPropertiesNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomStatusNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerOfflineNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPlayerKickedNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPropertiesNotification
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IBattleNotificationListener
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackDispatcher
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileHelper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Online battle below the bridge object: TapOnlineBattleInternal through onlinebattle_sdk to the
 * battle service of the local server, with a second player on another device (plain HTTP).
 */
@RunWith(RobolectricTestRunner::class)
class TapOnlineBattleInternalTest {
    /**
     * Started before and stopped after each test.
     */
    private lateinit var server: MiniGameServer
    /**
     * Every notification from A's listener, in the order it arrived, whatever its type.
     */
    private val pushed = LinkedBlockingQueue<Any>()

    private class Auth(override val authKeyId: String, override val authMacKey: String) : IObtainAuthorization {
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    /**
     * Every directory is /tmp and every path resolves to null.
     */
    private val files = object : FileHelper {
        override fun getDataDir() = "/tmp"
        override fun getTargetDir() = "/tmp"
        override fun getTempDir() = "/tmp"
        override fun resolvePath(path: String) = null
    }

    /**
     * Each call builds a new instance for the given credentials; the game info is the same every
     * time.
     */
    private fun battle(auth: Auth) = TapOnlineBattleInternal(
        "mini1", auth, files,
        GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true)), 1
    )

    /** Runs one request and waits for its result. */
    private fun await(call: (Long, (OnlineBattleCallbackResult) -> Unit) -> Unit): OnlineBattleCallbackResult {
        // The callback may come from another thread, so a blocking queue hands the result to the
        // test thread.
        val result = LinkedBlockingQueue<OnlineBattleCallbackResult>()
        call(OnlineBattleCallbackDispatcher.generateRequestId()) { result.put(it) }
        // Waits up to 10 seconds, and the !! fails the test if no result came in that time.
        return result.poll(10, TimeUnit.SECONDS)!!
    }

    /**
     * Events of any other type are taken off the queue and thrown away, so a later next for that
     * type cannot see them. Each poll waits up to 10 seconds, and the !! fails the test when the
     * queue stays empty that long.
     */
    private inline fun <reified T> next(): T {
        while (true) {
            val event = pushed.poll(10, TimeUnit.SECONDS)!!
            if (event is T) return event
        }
    }

    /** The other player's device. */
    private fun other(api: String, body: String): JSONObject {
        // Player B uses the same server as A, through a fixed "/battle/v1/" path.
        val http = URL(server.baseUrl + "/battle/v1/" + api).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        // The key id kid-b is what tells the server that this is a different player from A's
        // kid-a.
        http.setRequestProperty("Authorization", "MAC id=\"kid-b\",ts=\"1\",nonce=\"n\",mac=\"m\"")
        http.doOutput = true
        http.outputStream.use { it.write(body.toByteArray()) }
        // Responses with status 400 or above are read from the error stream, so B's errors are
        // still parsed as JSON instead of throwing.
        return JSONObject((if (http.responseCode < 400) http.inputStream else http.errorStream).bufferedReader().readText())
    }

    @Before
    fun setUp() {
        server = MiniGameServer.start().useAsBase()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun playersMeetInARoomAndShareFrames() {
        val battle = battle(Auth("kid-a", "mac-a"))
        // The check has to pass before the listener is set and connect is called.
        assertTrue(battle.checkInit().success)
        // Every callback pushes into the shared queue, so next can wait for any kind of
        // notification.
        battle.setNotificationListener(object : IBattleNotificationListener {
            override fun onBattleServiceError(errorInfo: BattleErrorInfo) { pushed.put(errorInfo) }
            override fun onCustomMessageReceived(data: CustomMessageNotification) { pushed.put(data) }
            override fun onDisconnected(errorInfo: BattleErrorInfo) { pushed.put(errorInfo) }
            override fun onFrameReceived(data: FrameSynchronization) { pushed.put(data) }
            override fun onFrameSyncStarted(data: FrameSyncStartNotification) { pushed.put(data) }
            override fun onFrameSyncStopped(data: FrameSyncStopNotification) { pushed.put(data) }
            override fun onPlayerCustomPropertiesChanged(data: PlayerCustomPropertiesNotification) { pushed.put(data) }
            override fun onPlayerCustomStatusChanged(data: PlayerCustomStatusNotification) { pushed.put(data) }
            override fun onPlayerEntered(data: EnterRoomNotification) { pushed.put(data) }
            override fun onPlayerKicked(data: RoomPlayerKickedNotification) { pushed.put(data) }
            override fun onPlayerLeft(data: LeaveRoomNotification) { pushed.put(data) }
            override fun onPlayerOffline(data: PlayerOfflineNotification) { pushed.put(data) }
            override fun onRoomPropertiesChanged(data: RoomPropertiesNotification) { pushed.put(data) }
        })

        val connected = await { id, cb -> battle.connect(id, cb) } as OnlineBattleCallbackResult.SUCCESS<*>
        // A's key id comes back as its player id.
        assertEquals("kid-a", (connected.data as ConnectResponse).playerId)
        val room = (await { id, cb -> battle.createRoom(id, """{"roomCfg":{"maxPlayerCount":2,"type":"duel","name":"r1"},"playerCfg":{"customStatus":0}}""".toByteArray(), cb) }
                as OnlineBattleCallbackResult.SUCCESS<*>).data as CreateRoomResponse

        // B connects first and is then placed by room type, which must match the "duel" room A
        // created.
        other("connect", "{}")
        val matched = other("matchRoom", """{"roomCfg":{"type":"duel"}}""")
        assertEquals(room.roomInfo!!.id, matched.getJSONObject("data").getJSONObject("roomInfo").getString("id"))
        // The server tells A that B entered, under B's key id.
        assertEquals("kid-b", next<EnterRoomNotification>().playerInfo!!.id)

        assertTrue(await { id, cb -> battle.startBattle(id, cb) } is OnlineBattleCallbackResult.SUCCESS<*>)
        // Sync must have started before the input is sent.
        next<FrameSyncStartNotification>()
        await { id, cb -> battle.sendInput(id, """{"data":"jump"}""".toByteArray(), cb) }
        var frame = next<FrameSynchronization>()
        // Frames can arrive without inputs, so empty ones are skipped until the frame carrying A's
        // input shows up.
        while (frame.inputs.isNullOrEmpty()) frame = next()
        assertEquals("jump", frame.inputs!![0].data)
        assertEquals("kid-a", frame.inputs!![0].playerId)

        // B's message is pushed to A as a CustomMessageNotification.
        other("sendCustomMessage", """{"msg":"gg","type":0}""")
        assertEquals("gg", next<CustomMessageNotification>().msg)

        // The shared generator gives every device the same numbers for one seed.
        val first = battle.newRandomNumberGenerator(42)
        val second = battle.newRandomNumberGenerator(42)
        // Both generators take seed 42, so their first three values must match one for one.
        assertEquals(List(3) { battle.randomInt(first) }, List(3) { battle.randomInt(second) })
        // Each generator gets its own handle, and both handles are freed.
        battle.freeRandomNumberGenerator(first)
        battle.freeRandomNumberGenerator(second)

        assertTrue(await { id, cb -> battle.disconnect(id, cb) } is OnlineBattleCallbackResult.SUCCESS<*>)
    }
}
