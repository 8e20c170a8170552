/*
 * Tests how device calls from the game pass the privacy check and reach the sensor services. Each
 * test starts a game with an accelerometer script and a privacy callback chosen by that test;
 * askedKeys records the key of each privacy request in order. The tests check that an allowed
 * start registers one sensor listener and a second start is refused, that a refused privacy check
 * or an unknown name is answered without touching the sensors, that destroying the game
 * unregisters its listener, and that the brightness reported to the game is the system setting
 * scaled to 0 to 1.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.privacy.PrivacyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    private HttpServer server;
    /**
     * Privacy keys in the order the host asked for them, one entry per checked call.
     */
    private final List<String> askedKeys = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before each test: the package is served, and an accelerometer is added to the
        // shadow sensor manager so that startAccelerometer finds a sensor.
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.startAccelerometer({});"));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        GameEngineStandIn.clear();
    }

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        server.stop(0);
    }

    @Test
    public void gameCallsReachTheDeviceByNameOnceThePrivacyCheckPasses() throws Exception {
        // The game's script starts the accelerometer twice.
        File calls = File.createTempFile("game-calls", ".txt");
        // Each line is a call name, a request id and an argument, separated by tabs; the property
        // points the engine at this file and is cleared in finally so that other tests don't run
        // it.
        Files.write(calls.toPath(), "startAccelerometer\t11\tgame\nstartAccelerometer\t12\tgame\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("webglhost.engine.script", calls.getPath());
        try {
            WebGlTestSupport.startGame(server, (key, callback) -> {
                askedKeys.add(key);
                callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok"));
            });
            // The first start succeeds with the message "startAccelerometer:ok".
            assertEquals("result req=11 success=1 code=0 msg=startAccelerometer:ok", WebGlTestSupport.awaitReceived("result req=11"));
            // A second start while the sensor runs is refused until it is stopped.
            assertTrue(WebGlTestSupport.awaitReceived("result req=12").startsWith("result req=12 success=0 code=1001"));
            // The second call, although refused, was still put through the privacy check, so the
            // key is recorded twice.
            assertEquals(List.of("startAccelerometer", "startAccelerometer"), askedKeys);
        } finally {
            System.clearProperty("webglhost.engine.script");
        }
    }

    @Test
    public void refusedPrivacyAndUnknownNamesAnswerWithoutRunningAnything() throws Exception {
        // The refusal's code 1300002 and message are handed to the game unchanged as its result.
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(false, 1300002, "policy is not agreement")));
        HostManager.HostManagerProxy("startAccelerometer", 21, "game");
        assertEquals("result req=21 success=0 code=1300002 msg=policy is not agreement", WebGlTestSupport.awaitReceived("result req=21"));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A refused call registers no sensor listener.
        assertEquals(0, shadowOf(sensors).getListeners().size());

        HostManager.HostManagerProxy("noSuchMethod", 22);
        // An unknown method name gets code 0 and the message "internal error".
        assertEquals("result req=22 success=0 code=0 msg=internal error", WebGlTestSupport.awaitReceived("result req=22"));
    }

    @Test
    public void destroyingTheGameStopsTheSensorsItStarted() throws Exception {
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        HostManager.HostManagerProxy("startAccelerometer", 31, "game");
        assertEquals("result req=31 success=1 code=0 msg=startAccelerometer:ok", WebGlTestSupport.awaitReceived("result req=31"));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // One listener is registered for the running accelerometer.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        TJHost.destroyGameHandle();
        // Destroying the handle removes the listener without a stop call from the game.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void screenBrightnessFollowsTheSystemSetting() throws Exception {
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        // The game's window follows the system setting, here at its middle value.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The setting 128 out of 255 gives about 0.502; the check allows a difference of 0.001.
        assertEquals(128 / 255.0f, HostManager.getSubScreenBrightness(), 0.001f);
    }
}
