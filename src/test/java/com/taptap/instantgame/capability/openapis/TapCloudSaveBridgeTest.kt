/*
 * Drives TapCloudSave through GameBridge against the bridge's server. setUp installs
 * performance-statistics hooks that do nothing, a FileHelper rooted in a temporary folder, canned
 * host answers and fixed authorization keys, and only then registers the capability. The test
 * writes a save file, creates an archive that points at it, and expects the listing to show it.
 * Each callback number given as complete is read back with answer.
 */
package com.taptap.instantgame.capability.openapis

import android.content.Context
import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileHelper
import java.io.File

/** A game's cloud-save calls through the bridge: TapCloudSave bound by name, answered on the call's callback. */
@RunWith(RobolectricTestRunner::class)
class TapCloudSaveBridgeTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so save files never carry
     * over between runs.
     */
    @get:Rule
    val dir = TemporaryFolder()

    private lateinit var bridge: GameBridge

    /**
     * Fixed credentials, installed as ObtainAuthorization.oAuthKey in setUp before the capability
     * is registered.
     */
    private object Auth : IObtainAuthorization {
        override val authKeyId = "kid-1"
        override val authMacKey = "mac-1"
        override val authXUA = "V=1&PN=TapTap"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    @Before
    fun setUp() {
        bridge = GameBridge(server = true)
        // Every hook returns null, false or a fixed session id and stores nothing, so statistics
        // play no part in the results.
        PerformanceStatisticsProxy.INSTANCE.init(object : IPerformanceStatistics {
            override fun getPerformanceSessionId() = "p-session"
            override fun putNetworkStartTime(context: Context, key: String, milliseconds: Long) {}
            override fun getNetworkStartTime(context: Context, key: String): Long? = null
            override fun reportGameLaunch(context: Context, option: LaunchOption, currentTime: Long) {}
            override fun getOptionTime(context: Context, optionType: Int): Long? = null
            override fun isCollectionPackage() = false
            override fun isPerformanceReport() = false
        })
        // The usr folder must exist before the test writes save.bin into it; data and tmp are
        // never created here.
        File(dir.root, "usr").mkdirs()
        val files = object : FileHelper {
            override fun getDataDir() = dir.root.path + "/data"
            override fun getTargetDir() = dir.root.path + "/usr"
            override fun getTempDir() = dir.root.path + "/tmp"
            override fun resolvePath(path: String) = if (path.startsWith("ttfile://user/")) dir.root.path + "/usr/" + path.removePrefix("ttfile://user/") else null
        }
        // Canned host answers: the FileHelper is returned for getToolbar and 1 for getMenuStyle.
        bridge.answers["getToolbar"] = files
        bridge.answers["getMenuStyle"] = 1
        ObtainAuthorization.oAuthKey = Auth
        // The lite game binds the API's name to its own component; the capability itself is bound by hand.
        bridge.register(TapCloudSave::class.java)
    }

    @After
    fun tearDown() = bridge.close()

    private fun call(handle: Long, method: String, args: String) = bridge.call(handle, method, args)

    private fun answer(callbackHandle: Long) = bridge.answer(callbackHandle)

    @Test
    fun archiveIsCreatedAndListedThroughTheBridge() {
        val handle = bridge.create("TapCloudSave")
        // The three bytes are written before createArchive so that archiveFilePath points at a
        // file that exists.
        File(dir.root, "usr/save.bin").writeBytes(byteArrayOf(1, 2, 3))

        call(handle, "createArchive", "[{\"archiveMetaData\":{\"name\":\"slot 1\",\"playtime\":60}," +
                "\"archiveFilePath\":\"ttfile://user/save.bin\",\"complete\":\"\$21\"}]")
        val created = answer(21)
        // Success is judged by the errMsg and by the presence of a uuid key, not by the uuid's
        // value.
        assertTrue(created, created.contains("\"errMsg\":\"createArchive:ok\"") && created.contains("\"uuid\""))

        call(handle, "getArchiveList", "[{\"complete\":\"\$22\"}]")
        val list = answer(22)
        // The listing is requested after creation, so the archive named slot 1 must be among its
        // entries.
        assertTrue(list, list.contains("\"name\":\"slot 1\"") && list.contains("getArchiveList:ok"))
    }
}
