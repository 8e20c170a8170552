package com.taptap.instantgame.capability.openinterface

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.entities.GameInfoWrapper
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.DatabaseHolder
import unnamed.GameHost
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** A game's clipboard calls through the bridge: WxClipboard reads and writes the clipboard only after the player accepted the game's privacy agreement. */
@RunWith(RobolectricTestRunner::class)
class WxClipboardBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }
    private lateinit var activity: Activity
    private lateinit var manager: ObjectManager

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The runtime opens its databases once a process; tests share one directory for them.
        DatabaseHolder.INSTANCE.init(activity, File(System.getProperty("java.io.tmpdir"), "openapi-runtime-db-" + ProcessHandle.current().pid()).path)
        val gameInfo = GameInfoWrapper(GameInfo(tapAppId = "1002", appId = "clip-game", gameType = "instant", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true))
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            when (method.name) {
                "getActivity", "getContext" -> activity
                "getNavigation" -> gameInfo
                else -> null
            }
        } as GameHost
        manager = ObjectManager(sender, SceLogger(5), page)
        CrossObjectRegistry.register(WxClipboard::class.java)
    }

    private fun call(handle: Long, method: String, args: String) =
        manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, args, sender, manager.worker))

    private fun answer(callbackHandle: Long): String {
        val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
        repeat(250) {
            ShadowLooper.idleMainLooper()
            synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer on $callbackHandle: $sent")
    }

    private fun privacyAnswer(userStatus: Int) = runBlocking {
        DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("clip-game", 7, 0, userStatus, "{}"))
    }

    @Test
    fun clipboardNeedsThePlayersPrivacyConsent() {
        val handle = call(2L, "#CREATE", "[\"WxClipboard\"]").toString().toLong()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        privacyAnswer(2)
        call(handle, "setClipboardData", "[{\"data\":\"room 42\",\"complete\":\"\$31\"}]")
        assertTrue(answer(31), answer(31).contains("\"errno\":104"))
        assertEquals(false, clipboard.hasPrimaryClip())

        privacyAnswer(1)
        call(handle, "setClipboardData", "[{\"data\":\"room 42\",\"complete\":\"\$32\"}]")
        assertTrue(answer(32).contains("\"errMsg\":\"setClipboardData:ok\""))
        call(handle, "getClipboardData", "[{\"complete\":\"\$33\"}]")
        assertTrue(answer(33).contains("\"data\":\"room 42\""))
    }
}
