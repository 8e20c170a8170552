/*
 * Calls WxClipboard through GameBridge, setting the game's privacy agreement state in the runtime
 * database before each step. After a row with status 2 is inserted, setClipboardData answers with
 * errno 104 and leaves the system clipboard empty. After a row with status 1, the same write
 * succeeds and a read returns the stored text.
 */
package com.taptap.instantgame.capability.openinterface

import android.content.ClipboardManager
import android.content.Context
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DatabaseHolder
import java.io.File

/** A game's clipboard calls through the bridge: WxClipboard reads and writes the clipboard only after the player accepted the game's privacy agreement. */
@RunWith(RobolectricTestRunner::class)
class WxClipboardBridgeTest {
    /**
     * A new bridge for each test, closed in tearDown.
     */
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        bridge = GameBridge()
        // The runtime opens its databases once a process; tests share one directory for them.
        DatabaseHolder.INSTANCE.init(bridge.activity, File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
    }

    @After
    fun tearDown() = bridge.close()

    private fun privacyAnswer(userStatus: Int) = runBlocking {
        // Writes a row for "mini1" with the given user status; the bridge's clipboard calls then
        // answer according to the row that was just written.
        DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("mini1", 7, 0, userStatus, "{}"))
    }

    @Test
    fun clipboardNeedsThePlayersPrivacyConsent() {
        val handle = bridge.create("WxClipboard")
        val clipboard = bridge.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        privacyAnswer(2)
        // "$31" names the callback handle, and bridge.answer(31) fetches the reply sent to it.
        bridge.call(handle, "setClipboardData", "[{\"data\":\"room 42\",\"complete\":\"\$31\"}]")
        assertTrue(bridge.answer(31), bridge.answer(31).contains("\"errno\":104"))
        // The refused call must not reach the system clipboard.
        assertEquals(false, clipboard.hasPrimaryClip())

        privacyAnswer(1)
        bridge.call(handle, "setClipboardData", "[{\"data\":\"room 42\",\"complete\":\"\$32\"}]")
        assertTrue(bridge.answer(32).contains("\"errMsg\":\"setClipboardData:ok\""))
        bridge.call(handle, "getClipboardData", "[{\"complete\":\"\$33\"}]")
        // The read returns the text written by callback 32.
        assertTrue(bridge.answer(33).contains("\"data\":\"room 42\""))
    }
}
