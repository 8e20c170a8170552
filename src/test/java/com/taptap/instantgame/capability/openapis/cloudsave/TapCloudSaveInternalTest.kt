package com.taptap.instantgame.capability.openapis.cloudsave

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.CloudSaveErrorCode
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.statistics.IPerformanceStatistics
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.capability.openapis.cloudsave.data.ArchiveListResponse
import com.taptap.instantgame.capability.openapis.cloudsave.data.ArchiveMetaData
import com.taptap.instantgame.capability.openapis.cloudsave.data.CreateOrUpdateArchiveResult
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.lite.stubserver.MiniGameServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FileHelper
import java.io.File

/** Cloud save below the bridge object: TapCloudSaveInternal through cloudsave_sdk to the local server. */
@RunWith(RobolectricTestRunner::class)
class TapCloudSaveInternalTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so archives written
     * by one test are never seen by another.
     */
    @get:Rule
    val dir = TemporaryFolder()

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private lateinit var server: MiniGameServer

    /**
     * The key id and MAC key vary per test, and the empty pair in the second test is what stops
     * the SDK from starting; the other fields are fixed.
     */
    private class Auth(override val authKeyId: String, override val authMacKey: String) : IObtainAuthorization {
        override val authXUA = "V=1&PN=TapTap"
        override val instantGameVersion = "1.0"
        override val signSecretKey = "secret"
    }

    /**
     * Lazy because the rule's folder only exists once the test is running, and reading dir.root
     * any earlier would fail.
     */
    private val files by lazy {
        object : FileHelper {
            override fun getDataDir() = dir.root.path + "/data"
            override fun getTargetDir() = dir.root.path + "/usr"
            override fun getTempDir() = dir.root.path + "/tmp"
            override fun resolvePath(path: String) = if (path.startsWith("ttfile://user/")) dir.root.path + "/usr/" + path.removePrefix("ttfile://user/") else null
        }
    }

    /**
     * The success flag, the payload and the error code of one callback; the message string is
     * dropped.
     */
    private class Outcome(val success: Boolean, val data: Any?, val code: Int?)

    /**
     * The callback must fire before call returns; if it does not, result is still null and the !!
     * throws NullPointerException.
     */
    private fun outcome(call: ((Boolean, Any?, Int?, String?) -> Unit) -> Unit): Outcome {
        var result: Outcome? = null
        call { success, data, code, _ -> result = Outcome(success, data, code) }
        return result!!
    }

    @Before
    fun setUp() {
        // Started before the proxy is initialised and the usr folder is made, so every request in
        // the test goes to this server.
        server = MiniGameServer.start().useAsBase()
        // A no-op statistics implementation installed on the shared proxy: no session timing is
        // stored and every option lookup returns null.
        PerformanceStatisticsProxy.INSTANCE.init(object : IPerformanceStatistics {
            override fun getPerformanceSessionId() = "p-session"
            override fun putNetworkStartTime(context: Context, key: String, milliseconds: Long) {}
            override fun getNetworkStartTime(context: Context, key: String): Long? = null
            override fun reportGameLaunch(context: Context, option: LaunchOption, currentTime: Long) {}
            override fun getOptionTime(context: Context, optionType: Int): Long? = null
            override fun isCollectionPackage() = false
            override fun isPerformanceReport() = false
        })
        // resolvePath points into usr, so the folder has to exist before the test writes save.bin
        // and cover.png there.
        File(dir.root, "usr").mkdirs()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun archivesAreCreatedListedReadUpdatedAndDeleted() {
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val cloudSave = TapCloudSaveInternal("mini1", Auth("kid-1", "mac-1"), files, gameInfo, 1)
        File(dir.root, "usr/save.bin").writeBytes(byteArrayOf(1, 2, 3))
        File(dir.root, "usr/cover.png").writeBytes(byteArrayOf(9))

        // The save and cover paths both resolve through the FileHelper, so the upload sends the
        // three bytes and the one byte written just above.
        val created = outcome { cloudSave.createArchive(ArchiveMetaData("slot 1", "lv 3", null, 60), "ttfile://user/save.bin", "ttfile://user/cover.png", it) }
        assertTrue(created.success)
        // Each later read names the archive by its uuid together with a file id, and that file id
        // changes whenever the archive is updated.
        val uuid = (created.data as CreateOrUpdateArchiveResult).uuid!!
        val fileId = (created.data as CreateOrUpdateArchiveResult).fileId!!

        val list = outcome { cloudSave.getArchiveList(it) }.data as ArchiveListResponse
        assertEquals(listOf("slot 1"), list.saves!!.map { it.name })
        // The reported size is the byte count of save.bin: three bytes give 3L.
        assertEquals(3L, list.saves!![0].saveSize)

        val read = outcome { cloudSave.getArchiveData(uuid, fileId, "ttfile://user/read.bin", it) }
        assertEquals("ttfile://user/read.bin", read.data)
        assertArrayEquals(byteArrayOf(1, 2, 3), File(dir.root, "usr/read.bin").readBytes())
        // Without a target the file lands under the target directory; the path given back is its temp name.
        val cover = outcome { cloudSave.getArchiveCover(uuid, fileId, null, it) }
        // Only the file name is kept, because the file is looked for under usr rather than at the
        // returned path.
        val coverName = File(cover.data as String).name
        assertArrayEquals(byteArrayOf(9), File(dir.root, "usr/$coverName").readBytes())

        File(dir.root, "usr/save.bin").writeBytes(byteArrayOf(4, 5))
        // A null cover updates only the save data, and the file now holds two bytes.
        val updated = outcome { cloudSave.updateArchive(uuid, ArchiveMetaData("slot 1", "lv 4", null, 90), "ttfile://user/save.bin", null, it) }
        // Reading with the new file id returns the two updated bytes; the old fileId from creation
        // is not used again.
        val newFileId = (updated.data as CreateOrUpdateArchiveResult).fileId!!
        outcome { cloudSave.getArchiveData(uuid, newFileId, "ttfile://user/read.bin", it) }
        assertArrayEquals(byteArrayOf(4, 5), File(dir.root, "usr/read.bin").readBytes())

        assertTrue(outcome { cloudSave.deleteArchive(uuid, it) }.success)
        assertEquals(0, (outcome { cloudSave.getArchiveList(it) }.data as ArchiveListResponse).saves!!.size)
        // Once the archive is deleted, a read with its last file id fails with SAVE_NOT_EXISTS
        // instead of returning stale data.
        val gone = outcome { cloudSave.getArchiveData(uuid, newFileId, "ttfile://user/read.bin", it) }
        assertFalse(gone.success)
        assertEquals(CloudSaveErrorCode.SAVE_NOT_EXISTS.errno, gone.code)
        // A path that resolves to nothing is refused before anything is sent.
        assertEquals(CloudSaveErrorCode.ARCHIVE_FILE_NOT_FOUND.errno, outcome { cloudSave.createArchive(ArchiveMetaData("x"), "/elsewhere", null, it) }.code)
    }

    @Test
    fun withoutSignInTheSdkDoesNotStart() {
        // Empty key id and MAC key mean there is no signed-in player, and the returned result
        // reports failure.
        val result = CloudSaveSdkMgr.init("tapAndroid", Auth("", ""), files, "2.19.0", "1")
        assertFalse(result.success)
    }
}
