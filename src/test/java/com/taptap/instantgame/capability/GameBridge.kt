package com.taptap.instantgame.capability

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.net.GameEngineNetKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.CrossObjectRegistry
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.HostPorts
import unnamed.JsBoundObject
import unnamed.JsonSender
import unnamed.LazyValueFactory
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import unnamed.StartupTaskRunner2
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * A game page ("mini1") bound to the bridge core as a game container binds it, after the
 * container's own start (the deferred host-ports step, which fills the registry from ApiRegistry).
 * With server, the mini-game server stand-in is the base address and the net kit is signed in;
 * with online, the device has a network; gameFilePath is where the game's package is unpacked. The page answers its activity and the game's info, and
 * whatever the test puts in answers. close() stops the server and takes back any hand registration.
 */
class GameBridge(server: Boolean = false, online: Boolean = false, gameFilePath: String = "") {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", sessionId = "s1", versionId = 1, packageId = 1, gameFilePath = gameFilePath, isFullPackage = true))
    val server: MiniGameServer? = if (server) MiniGameServer.start().useAsBase() else null
    val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    val sender = JsonSender { js, _ -> sent.add(js) }
    val manager: ObjectManager
    /** The page's further answers, by method name. */
    val answers = HashMap<String, Any?>()
    private val registry: Map<String, Class<out JsBoundObject>>

    private object Auth : IObtainAuthorization {
        override val authKeyId = "ann"
        override val authMacKey = "mac-1"
        override val authXUA = "V=1"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    init {
        // A fresh process: nothing bound by name yet, the host ports not installed (they are once a
        // process, and Robolectric keeps statics between test classes).
        CrossObjectRegistry.classMap.clear()
        freshProcess()
        // As a game process's Application runs it (LiteGameApplication.onCreate).
        StartupTaskRunner2(activity.applicationContext, 3).invoke()
        LazyValueFactory(10).invoke()
        StartupTaskRunner2(activity.applicationContext, 4).invoke()
        registry = HashMap(CrossObjectRegistry.classMap)
        if (server) GameEngineNetKit.INSTANCE.init(Auth, false, 0, { false }, null, null)
        if (online) {
            val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                in answers -> answers[method.name]
                "getActivity", "getContext" -> activity
                "getNavigation", "getAppInfo", "getRunningGameInfo" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
    }

    /** For an API whose class the lite game's registry does not bind under its name. */
    fun register(vararg classes: Class<out JsBoundObject>) = CrossObjectRegistry.register(*classes)

    fun create(name: String): Long = call(2L, "#CREATE", "[\"$name\"]").toString().toLong()

    fun call(handle: Long, method: String, args: String?): CrossResult =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    /** The first line sent to the game that matches, waiting for the game's loopers. */
    fun answer(matches: (String) -> Boolean): String {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull(matches) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer: $sent")
    }

    /** The game's callback run on callbackHandle. */
    fun answer(callbackHandle: Long): String =
        answer { it.startsWith("tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\"") }

    fun close() {
        server?.stop()
        CrossObjectRegistry.classMap.clear()
        CrossObjectRegistry.classMap.putAll(registry)
        freshProcess()
    }

    private fun freshProcess() =
        HostPorts::class.java.getDeclaredField("installed").apply { isAccessible = true }.set(null, null)
}
