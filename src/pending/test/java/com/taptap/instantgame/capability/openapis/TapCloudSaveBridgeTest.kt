package com.taptap.instantgame.capability.openapis

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.FileHelper
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's cloud-save calls through the bridge: TapCloudSave bound by name, answered on the call's callback. */
@RunWith(RobolectricTestRunner::class)
class TapCloudSaveBridgeTest {
    @get:Rule
    val dir = TemporaryFolder()

    private lateinit var server: MiniGameServer
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var manager: ObjectManager

    private object Auth : IObtainAuthorization {
        override val authKeyId = "kid-1"
        override val authMacKey = "mac-1"
        override val authXUA = "V=1&PN=TapTap"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    @Before
    fun setUp() {
        server = MiniGameServer.start().useAsBase()
        PerformanceStatisticsProxy.INSTANCE.init(object : IPerformanceStatistics {
            override fun getPerformanceSessionId() = "p-session"
            override fun putNetworkStartTime(context: Context, key: String, milliseconds: Long) {}
            override fun getNetworkStartTime(context: Context, key: String): Long? = null
            override fun reportGameLaunch(context: Context, option: LaunchOption, currentTime: Long) {}
            override fun getOptionTime(context: Context, optionType: Int): Long? = null
            override fun isCollectionPackage() = false
            override fun isPerformanceReport() = false
        })
        File(dir.root, "usr").mkdirs()
        val files = object : FileHelper {
            override fun getDataDir() = dir.root.path + "/data"
            override fun getTargetDir() = dir.root.path + "/usr"
            override fun getTempDir() = dir.root.path + "/tmp"
            override fun resolvePath(path: String) = if (path.startsWith("ttfile://user/")) dir.root.path + "/usr/" + path.removePrefix("ttfile://user/") else null
        }
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getNavigation" -> gameInfo
                "getToolbar" -> files
                "getMenuStyle" -> 1
                else -> null
            }
        } as GameHost
        ObtainAuthorization.oAuthKey = Auth
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(TapCloudSave::class.java)
    }

    @After
    fun tearDown() = server.stop()

    private fun call(handle: Long, method: String, args: String) =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    /** What the game's callback under callbackHandle got, once it came. */
    private fun answer(callbackHandle: Long): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        repeat(500) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer on $callbackHandle: $sent")
    }

    @Test
    fun archiveIsCreatedAndListedThroughTheBridge() {
        val handle = call(2L, "#CREATE", "[\"TapCloudSave\"]").toString().toLong()
        File(dir.root, "usr/save.bin").writeBytes(byteArrayOf(1, 2, 3))

        call(handle, "createArchive", "[{\"archiveMetaData\":{\"name\":\"slot 1\",\"playtime\":60}," +
                "\"archiveFilePath\":\"ttfile://user/save.bin\",\"complete\":\"\$21\"}]")
        val created = answer(21)
        assertTrue(created, created.contains("\"errMsg\":\"createArchive:ok\"") && created.contains("\"uuid\""))

        call(handle, "getArchiveList", "[{\"complete\":\"\$22\"}]")
        val list = answer(22)
        assertTrue(list, list.contains("\"name\":\"slot 1\"") && list.contains("getArchiveList:ok"))
    }
}
