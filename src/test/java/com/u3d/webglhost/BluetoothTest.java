package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.bluetooth.BluetoothActivity;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.privacy.PrivacyResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String[] PERMISSIONS = {
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE"};
    private HttpServer server;

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        server.stop(0);
    }

    @Test
    public void openingTheAdapterAsksTheUserAndAnswersTheGame() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.openBluetoothAdapter({});"));
        GameEngineStandIn.clear();
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        Activity game = Host.getCurrentHost().getCurrentActivity();

        HostManager.HostManagerProxy("openBluetoothAdapter", 31);
        Intent launched = shadowOf(game).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), launched.getComponent().getClassName());

        // The prompt asks for the Bluetooth and location permissions, then for the radio.
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class, launched);
        controller.get().setTheme(R.style.Theme_AppCompat_Host_Transparent);
        BluetoothActivity prompt = controller.setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        prompt.onRequestPermissionsResult(0, PERMISSIONS, granted);
        Intent enable = shadowOf(prompt).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        shadowOf(prompt).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result req=31 success=1 code=0 msg=null", WebGlTestSupport.awaitReceived("result req=31"));

        // Connection changes of a device reach the game as events.
        HostManager.BLEConnectionStateChange("00:11:22:33:44:55", true);
        assertEquals("event onBLEConnectionStateChange {\"deviceId\":\"00:11:22:33:44:55\",\"connected\":true}",
                WebGlTestSupport.awaitReceived("event onBLEConnectionStateChange"));
    }
}
