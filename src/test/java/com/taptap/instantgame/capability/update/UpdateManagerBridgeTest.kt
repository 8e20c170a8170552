package com.taptap.instantgame.capability.update

import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Parcel
import com.taptap.game.launcher.process.MainProcessService
import com.taptap.instantgame.capability.GameBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.ConcurrentRegistry
import unnamed.LaunchTaskBinder
import unnamed.MainProcessHolder
import unnamed.UpdateStateHost
import kotlin.concurrent.thread

/**
 * A game asks its update manager whether a newer version waits: the answer and the news that it is
 * installed come from the game's launch task in the main process, over the binder.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateManagerBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var bridge: GameBridge

    @Before
    fun setUp() {
        val server = Robolectric.setupService(MainProcessService::class.java).onBind(Intent())!!
        // Another process's binder: no local interface, so each call goes through the parcels.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = server.transact(code, data, reply, flags)
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, MainProcessService::class.java),
            ComponentName(app, MainProcessService::class.java), remote)
        MainProcessHolder.mainProcess = null
        bridge = GameBridge()
    }

    @After
    fun tearDown() {
        bridge.close()
        ConcurrentRegistry.registry.clear()
        MainProcessHolder.mainProcess = null
    }

    @Test
    fun checkAndReadyComeFromTheMainProcesssLaunchTask() {
        // The main process's launch task of this game (startLaunchTask registers it); a newer version is downloading.
        val task = LaunchTaskBinder(Intent().putExtra("appId", "mini1"), null)
        task.hasUpdateFlag = true
        ConcurrentRegistry.registry["mini1"] = task
        // The container's launch has bound the main process from its worker thread.
        val launch = thread { MainProcessHolder.instance.mainProcessSync }
        while (launch.isAlive) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }

        val handle = bridge.create("UpdateManager")
        bridge.call(handle, "onCheckForUpdate", "[\"\$31\"]")
        val check = bridge.answer(31)
        assertTrue(check, check.contains("hasUpdate: true"))

        bridge.call(handle, "onUpdateReady", "[\"\$32\"]")
        repeat(100) { if (task.updateCallbacks.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        LaunchTaskBinder.notifyUpdateState(task, true)
        bridge.answer(32)
    }

    @Test
    fun aListenerRegisteredInTheMainProcessGetsTheUpdateState() {
        // A caller in the main process holds the launch task itself and registers through its interface.
        val task = LaunchTaskBinder(Intent().putExtra("appId", "mini2"), null)
        val states = mutableListOf<Boolean>()
        task.registerListener(UpdateStateHost { states.add(it) }.binder)
        LaunchTaskBinder.notifyUpdateState(task, true)
        assertEquals(listOf(true), states)
    }

    @Test
    fun aListenerRegisteredAfterTheUpdateGetsItsState() {
        val task = LaunchTaskBinder(Intent().putExtra("appId", "mini3"), null)
        LaunchTaskBinder.notifyUpdateState(task, true)
        val states = mutableListOf<Boolean>()
        task.registerListener(UpdateStateHost { states.add(it) }.binder)
        assertEquals(listOf(true), states)
    }
}
