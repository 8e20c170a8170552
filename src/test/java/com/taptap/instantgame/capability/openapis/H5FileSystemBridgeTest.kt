package com.taptap.instantgame.capability.openapis

import android.app.Activity
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import unnamed.CrossObjectRegistry
import unnamed.GameHost
import unnamed.JsBoundObject
import unnamed.JsonSender
import unnamed.ObjectManager
import unnamed.RequestPayload
import unnamed.SceLogger
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections

/** An H5 game's files through the bridge: they live in the app's h5_game_fs folder, and no path leaves it. */
@RunWith(RobolectricTestRunner::class)
class H5FileSystemBridgeTest {
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sender = JsonSender { js, _ -> sent.add(js) }

    @Test
    fun writeReadAndStayInsideTheGameFolder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameHost::class.java, IGamePageHost::class.java)) { _, method, _ ->
            if (method.name == "getActivity" || method.name == "getContext") activity else null
        } as GameHost
        val manager = ObjectManager(sender, SceLogger(5), page)
        // The manager is internal to the open APIs: the test binds it by name, as the bridge does.
        @Suppress("UNCHECKED_CAST")
        CrossObjectRegistry.register(Class.forName("com.taptap.instantgame.capability.openapis.H5FileSystemManager") as Class<out JsBoundObject>)
        val handle = manager.findCrossObject(2L)!!.onCrossMethod(RequestPayload("#CREATE", "[\"H5FileSystemManager\"]", sender, manager.worker)).toString().toLong()
        fun call(method: String, args: String, callbackHandle: Long): String {
            manager.findCrossObject(handle)!!.onCrossMethod(RequestPayload(method, "[{$args,\"complete\":\"\$$callbackHandle\"}]", sender, manager.worker))
            val prefix = "tj.onNativeCall({\"handle\":$callbackHandle,\"method\":\"#RUN\""
            repeat(250) {
                ShadowLooper.idleMainLooper()
                synchronized(sent) { sent.firstOrNull { it.startsWith(prefix) } }?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("no answer on $callbackHandle: $sent")
        }

        assertTrue(call("mkdir", "\"dirPath\":\"saves\",\"recursive\":true", 81).contains("mkdir:ok"))
        assertTrue(call("writeFile", "\"filePath\":\"saves/slot1.txt\",\"data\":\"level 3\",\"encoding\":\"utf8\"", 82).contains("writeFile:ok"))
        assertEquals("level 3", File(activity.filesDir, "h5_game_fs/saves/slot1.txt").readText())
        val read = call("readFile", "\"filePath\":\"saves/slot1.txt\",\"encoding\":\"utf8\"", 83)
        assertTrue(read, read.contains("readFile:ok") && read.contains("level 3"))

        val escape = call("writeFile", "\"filePath\":\"../outside.txt\",\"data\":\"x\",\"encoding\":\"utf8\"", 84)
        assertTrue(escape, escape.contains("writeFile fail"))
        assertTrue(!File(activity.filesDir, "outside.txt").exists())
    }
}
