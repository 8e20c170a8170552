/*
 * Checks the H5 file-system capability end to end: mkdir, writeFile and readFile go through the
 * bridge, and the written text is verified on disk. The local call helper wraps each argument set
 * in a one-object JSON array, adds a complete callback, and returns that callback's answer.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.GameBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** An H5 game's files through the bridge: they live in the app's h5_game_fs folder, and no path leaves it. */
@RunWith(RobolectricTestRunner::class)
class H5FileSystemBridgeTest {

    @Test
    fun writeReadAndStayInsideTheGameFolder() {
        val bridge = GameBridge()
        val handle = bridge.create("H5FileSystemManager")
        fun call(method: String, args: String, callbackHandle: Long): String {
            bridge.call(handle, method, "[{$args,\"complete\":\"\$$callbackHandle\"}]")
            return bridge.answer(callbackHandle)
        }
        val files = bridge.activity.filesDir

        assertTrue(call("mkdir", "\"dirPath\":\"saves\",\"recursive\":true", 81).contains("mkdir:ok"))
        assertTrue(call("writeFile", "\"filePath\":\"saves/slot1.txt\",\"data\":\"level 3\",\"encoding\":\"utf8\"", 82).contains("writeFile:ok"))
        assertEquals("level 3", File(files, "h5_game_fs/saves/slot1.txt").readText())
        val read = call("readFile", "\"filePath\":\"saves/slot1.txt\",\"encoding\":\"utf8\"", 83)
        assertTrue(read, read.contains("readFile:ok") && read.contains("level 3"))

        // A path that climbs out with ".." must get a fail answer. The file must also be absent
        // from the folder one level up, which is the app's files directory.
        val escape = call("writeFile", "\"filePath\":\"../outside.txt\",\"data\":\"x\",\"encoding\":\"utf8\"", 84)
        assertTrue(escape, escape.contains("writeFile fail"))
        assertTrue(!File(files, "outside.txt").exists())
        bridge.close()
    }
}
