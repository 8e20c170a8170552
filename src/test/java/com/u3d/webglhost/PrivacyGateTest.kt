/*
 * Drives a started WebGL game through a host method guarded by a privacy scene. The call is first
 * refused while the recording scope is declined and RECORD_AUDIO is missing, then runs once both
 * are granted. A guarded method with no scene, the accelerometer, answers at once. Both databases
 * are filled before startGame hands the checker to the handle. Each HostManagerProxy call is
 * matched to its result line by its request id.
 */
package com.u3d.webglhost

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.sun.net.httpserver.HttpServer
import com.taptap.instantgame.capability.GameBridge
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import com.u3d.webglhost.engine.GameEngineStandIn
import com.u3d.webglhost.runtime.TJHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import unnamed.DatabaseHolder
import unnamed.PrivacyPermissionManager
import java.io.File

/**
 * The WebGL host's privacy gate (PrivacyPermissionManager as the game handle's checker): a guarded
 * host method with a privacy scene runs only once the app's checker passes the game's scope and
 * the system permission; a guarded method without a scene runs at once.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyGateTest {
    /**
     * Supplies the activity used for the databases, the checker and the permission grant; tearDown
     * closes it last.
     */
    private val bridge = GameBridge()
    private lateinit var server: HttpServer

    /**
     * Destroys the game handle before stopping the server and closing the bridge, so TJHost holds
     * no handle when the next test starts.
     */
    @After
    fun tearDown() {
        TJHost.destroyGameHandle()
        server.stop(0)
        bridge.close()
    }

    @Test
    fun theRecorderStartsOnlyOnceItsScopeAndPermissionAreGranted() {
        // The process id in the folder name keeps test processes that run at once from opening the
        // same database files.
        DatabaseHolder.INSTANCE.init(bridge.activity, File(System.getProperty("java.io.tmpdir"), "privacy-gate-db-" + ProcessHandle.current().pid()).path)
        val scopes = DatabaseHolder.scopeDb!!.invoke()
        runBlocking {
            // The privacy row uses app id mini1, the appId in the GameInfo below, and the scope
            // row starts at grant status 2, which the req=71 call shows is refused.
            DatabaseHolder.privacyDb!!.invoke().insert(PrivacyDbInfo("mini1", 7, 0, 1, "{\"id\":7,\"name\":\"terms\"}"))
            scopes.insertAll(listOf(ScopeDbInfo("scope.record", 2, "voice")))
        }
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage(""))
        GameEngineStandIn.clear()
        WebGlTestSupport.startGame(server, PrivacyPermissionManager(bridge.activity, GameInfo(tapAppId = "1001", appId = "mini1", gameType = "instant", sessionId = "s1", versionId = 1, packageId = 1, gameFilePath = "", isFullPackage = true)))

        // The player declined the recording scope: the host refuses without running the method.
        HostManager.HostManagerProxy("startRecorderManagerPlaceHolder", 71)
        assertEquals("result req=71 success=0 code=1300001 msg=unknown error", WebGlTestSupport.awaitReceived("result req=71"))

        // Status 1 marks the scope granted, and the permission is granted next, so req=72 meets
        // both conditions that req=71 lacked.
        runBlocking { scopes.updateGrantStatus(1, "scope.record") }
        shadowOf(bridge.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        HostManager.HostManagerProxy("startRecorderManagerPlaceHolder", 72)
        assertEquals("result req=72 success=1 code=0 msg=null", WebGlTestSupport.awaitReceived("result req=72"))

        // The accelerometer has no privacy scene.
        val sensors = bridge.activity.application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Robolectric's SensorManager lists no accelerometer until one is added, so the start call
        // has a sensor to use.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        HostManager.HostManagerProxy("startAccelerometer", 73, "game")
        assertEquals("result req=73 success=1 code=0 msg=startAccelerometer:ok", WebGlTestSupport.awaitReceived("result req=73"))
    }
}
