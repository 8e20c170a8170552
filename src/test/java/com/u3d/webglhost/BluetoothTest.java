/*
 * Robolectric tests that drive the Bluetooth calls of a running game: each test serves a one-line
 * game package over HTTP, starts it with a privacy callback that approves every key, then calls
 * into HostManager or BluetoothBridge and fires the platform callbacks through Robolectric
 * shadows. Replies and events are checked as the text lines that WebGlTestSupport.awaitReceived
 * returns. The two adapter tests follow BluetoothActivity through the permission answer and the
 * enable request. The beacon and characteristic tests skip the prompt by granting permissions and
 * enabling the shadow adapter themselves, then invoke the scan and GATT callbacks by hand.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.bluetooth.BluetoothActivity;
import com.u3d.webglhost.bluetooth.BluetoothBridge;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Requested and answered as one batch, so the granted and denied arrays below are built to the
     * same length and line up with these names index by index.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE"};
    /**
     * Assigned by every test before tearDown runs, since tearDown stops it without a null check.
     */
    private HttpServer server;

    /**
     * TJHost holds the game handle statically, so it is destroyed after every test so that the
     * next test starts its own game.
     */
    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        server.stop(0);
    }

    @Test
    public void openingTheAdapterAsksTheUserAndAnswersTheGame() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.openBluetoothAdapter({});"));
        GameEngineStandIn.clear();
        // The privacy callback answers each key at once as allowed with code 0, so the Bluetooth
        // call is never held up by the privacy check.
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        Activity game = Host.getCurrentHost().getCurrentActivity();

        // Request id 31 is echoed in the "result req=31" line, which is how the reply is matched
        // to this call.
        HostManager.HostManagerProxy("openBluetoothAdapter", 31);
        // The call doesn't answer at once; it starts BluetoothActivity from the game's activity,
        // and this captured intent is replayed into Robolectric so the prompt can be driven by
        // hand.
        Intent launched = shadowOf(game).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), launched.getComponent().getClassName());

        // The prompt asks for the Bluetooth and location permissions, then for the radio.
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class, launched);
        // Set before setup(), because setup() runs onCreate and the AppCompat theme must already
        // be in place then.
        controller.get().setTheme(R.style.Theme_AppCompat_Host_Transparent);
        BluetoothActivity prompt = controller.setup().get();
        // The shadow application is granted the permissions as well, so checks made after the
        // result callback also see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Request code 0 with every entry granted; only after this does the prompt go on to ask
        // for the radio.
        prompt.onRequestPermissionsResult(0, PERMISSIONS, granted);
        Intent enable = shadowOf(prompt).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // RESULT_OK answers the enable request; the reply to the game is posted, so the main
        // looper is idled before waiting for it.
        shadowOf(prompt).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result req=31 success=1 code=0 msg=null", WebGlTestSupport.awaitReceived("result req=31"));

        // Connection changes of a device reach the game as events.
        HostManager.BLEConnectionStateChange("00:11:22:33:44:55", true);
        // The address and the connected flag passed to BLEConnectionStateChange come back
        // unchanged as the event's JSON fields.
        assertEquals("event onBLEConnectionStateChange {\"deviceId\":\"00:11:22:33:44:55\",\"connected\":true}",
                WebGlTestSupport.awaitReceived("event onBLEConnectionStateChange"));
    }

    @Test
    public void refusingThePermissionsAnswersTheGameWithAFailure() throws Exception {
        // Same setup as the test above but with request id 32, so its reply line can't be confused
        // with another test's.
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.openBluetoothAdapter({});"));
        GameEngineStandIn.clear();
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        Activity game = Host.getCurrentHost().getCurrentActivity();

        HostManager.HostManagerProxy("openBluetoothAdapter", 32);
        Intent launched = shadowOf(game).getNextStartedActivity();
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class, launched);
        controller.get().setTheme(R.style.Theme_AppCompat_Host_Transparent);
        BluetoothActivity prompt = controller.setup().get();
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is denied, so no enable request follows and the game gets success=0
        // with code 0 and no message.
        prompt.onRequestPermissionsResult(0, PERMISSIONS, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result req=32 success=0 code=0 msg=null", WebGlTestSupport.awaitReceived("result req=32"));
        // The prompt closes itself after sending the failure.
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void beaconsSeenForTheFirstTimeReachTheGame() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.startBeaconDiscovery({});"));
        GameEngineStandIn.clear();
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        // Permissions and an enabled adapter have to be in place before discovery starts, because
        // no prompt activity is driven in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        // An empty uuid list and false are passed; the scan below is still expected to register a
        // callback.
        HostManager.startBeaconDiscovery(new ArrayList<>(), false);
        // The first registered scan callback is the one discovery installed; this throws if
        // discovery registered none.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // An iBeacon advertisement: Apple's company id, type 0x02 0x15, the uuid, major, minor, power.
        byte[] record = {
                26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
                0x00, 0x01, 0x00, 0x02, (byte) 0xC5};
        // RSSI -60 and timestamp 0 are arbitrary; only the uuid is checked in the event.
        ScanResult seen = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:66"), ScanRecord.parseFromBytes(record), -60, 0L);
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen);
        // Only a substring is checked, so the other fields of the beacon event may change freely.
        assertTrue(WebGlTestSupport.awaitReceived("event onBeaconUpdate").contains("11223344-5566-7788-1122-334455667788"));
    }

    @Test
    public void aOneByteCharacteristicReadReachesTheGame() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.readBLECharacteristicValue({});"));
        GameEngineStandIn.clear();
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // enableBluetooth runs first so that getBluetoothAdapter hands back the adapter the bridge
        // now holds, the same one set up above.
        BluetoothBridge.enableBluetooth();
        BluetoothAdapter adapter = BluetoothBridge.getBluetoothAdapter();
        // The device is bonded so that connectGatt can reach it by address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:77")));
        // The test expects 1 from connectGatt for this bonded address; 0 is the last argument
        // passed.
        assertEquals(1, BluetoothBridge.connectGatt(RuntimeEnvironment.getApplication(), "00:11:22:33:44:77", 0));
        // The bridge keeps this test's adapter in statics; drop them so later tests start afresh.
        for (String name : new String[]{"bluetoothManager", "bluetoothAdapter", "leScanner"}) {
            // The fields are private statics, so reflection clears them; the local adapter and
            // gatt stay usable for the rest of this test.
            Field field = BluetoothBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }

        // A battery level read: one byte.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:77")).getBluetoothGatts().get(0);
        // Service 0x180F and characteristic 0x2A19 written in the Bluetooth base UUID form, the
        // standard battery service and battery level.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(level);
        // A one-byte value, 87, which the event reports as the bracketed list string "[87]".
        level.setValue(new byte[]{87});
        // The callback handed to connectGatt is invoked directly as a successful read, the path a
        // real device reply would take.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, level, BluetoothGatt.GATT_SUCCESS);
        assertTrue(WebGlTestSupport.awaitReceived("event onBLECharacteristicValueChange").contains("\"value\":\"[87]\""));
    }
}
