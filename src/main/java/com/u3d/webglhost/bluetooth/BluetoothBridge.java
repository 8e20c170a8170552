/*
 * Bridges a WebGL host to Android Bluetooth: classic discovery, BLE scans that decode iBeacon
 * frames, GATT client connections, a local GATT server and LE advertising. All state lives in
 * static fields shared by every caller. enableBluetooth has to run first: it fills
 * bluetoothManager, bluetoothAdapter and leScanner, registers the broadcast receiver and reports
 * already-connected devices to the current Host. Platform callbacks then write their results into
 * the static maps (RSSI, MTU, services, characteristics, beacons) and forward events through Host
 * or HostManager. Getters and lookups such as getRssi, getMtu, getServiceUuids and
 * getCharacteristics read those maps later.
 */
package com.u3d.webglhost.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.HostManager;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.AppContextHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.app.ActivityCompat;

/**
 * Everything here is static, so one adapter, one GATT server, one advertise callback and one
 * beacon scan callback serve the whole process. Several methods use bluetoothAdapter,
 * bluetoothManager or gattServer without a null check, so they depend on enableBluetooth or
 * openGattServer having run first.
 */
public class BluetoothBridge {
    public static final String TAG = "HostBluetooth";

    /**
     * Filled lazily by enableBluetooth together with bluetoothManager, and never cleared
     * afterwards.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothManager bluetoothManager;
    private static boolean scanning = false;
    /**
     * Request code sent with the system enable-Bluetooth intent; the user's answer comes back to
     * the activity's onActivityResult under this code.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int BOND_NONE = 10;

    /**
     * Keyed by the proximity UUID parsed from an iBeacon frame. The key is null when the frame is
     * shorter than 23 bytes, and HashMap accepts a null key. Only the scan callback writes to it.
     */
    private static final HashMap<UUID, BeaconInfo> beaconMap = new HashMap<>();

    /**
     * Returns the live map, not a copy, and as a raw type, so callers cast values back to
     * BeaconInfo.
     */
    public static HashMap getBeaconMap() {
        return beaconMap;
    }

    /**
     * Replaced on each openGattServer call. addGattService, removeService and
     * notifyCharacteristicChanged always act on the most recent server.
     */
    private static BluetoothGattServer gattServer = null;

    public static BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Address to device, filled only from classic discovery ACTION_FOUND broadcasts while a Host
     * is present.
     */
    private static final HashMap<String, BluetoothDevice> deviceMap = new HashMap<>();
    /**
     * Last RSSI per address, written by onReadRemoteRssi once after each GATT connection; getRssi
     * reads it.
     */
    private static final HashMap<String, Integer> rssiMap = new HashMap<>();
    private static final HashMap<UUID, Boolean> uuidFlagMap = new HashMap<>();
    /**
     * At most one open BluetoothGatt per address. connectGatt closes the previous handle it
     * replaces, and disconnectGatt closes the handle and removes it.
     */
    private static final HashMap<String, BluetoothGatt> gattConnections = new HashMap<>();
    private static final HashMap<String, UUID> addressUuidMap = new HashMap<>();
    /**
     * Negotiated MTU per address, written only when onMtuChanged reports success.
     */
    private static final HashMap<String, Integer> mtuMap = new HashMap<>();

    /**
     * Address to (service UUID string to service), filled by onServicesDiscovered. UUID.toString
     * gives lowercase, so keys are lowercase.
     */
    private static final HashMap<String, HashMap<String, BluetoothGattService>> servicesByDevice = new HashMap<>();
    /**
     * Service UUID string to (characteristic UUID string to characteristic). It is keyed by
     * service alone, not by device, so devices exposing the same service UUID share one inner map.
     */
    private static final HashMap<String, HashMap<String, BluetoothGattCharacteristic>> characteristicsByService = new HashMap<>();
    private static final HashMap<String, BluetoothGattServer> gattServerByAddress = new HashMap<>();

    public static HashMap getServicesByDevice() {
        return servicesByDevice;
    }

    public static HashMap getCharacteristicsByService() {
        return characteristicsByService;
    }

    public static HashMap getMtuMap()
    {
        return mtuMap;
    }

    public static HashMap getRssiMap()
    {
        return rssiMap;
    }

    public static BluetoothGattServer getGattServer() {
        return gattServer;
    }

    /**
     * Source of the ids passed to HostManager for server read and write requests. incrementAndGet
     * makes the first id 1; these ids are separate from the platform requestId.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(0);

    public static AtomicInteger getRequestCounter() {
        return requestCounter;
    }

    /**
     * Stops at the first permission that is not granted, logs it and returns false; true only when
     * every listed permission is granted.
     */
    private static boolean checkPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add("android.permission.BLUETOOTH");
        list.add("android.permission.BLUETOOTH_ADMIN");
        list.add("android.permission.ACCESS_FINE_LOCATION");
        list.add("android.permission.ACCESS_COARSE_LOCATION");
        // Android 12 (API 31) introduced these runtime permissions, so they are only checked there
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add("android.permission.BLUETOOTH_SCAN");
            list.add("android.permission.BLUETOOTH_CONNECT");
            list.add("android.permission.BLUETOOTH_ADVERTISE");
        }

        for (String perm : list) {
            if (ContextCompat.checkSelfPermission(AppContextHolder.appContext, perm) != PackageManager.PERMISSION_GRANTED) {
                ULog.info(TAG, "permission " + perm + " is not granted");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true without acting when there is no adapter or it is already off; otherwise returns
     * the result of disable().
     */
    public static boolean disableBluetooth() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return bluetoothAdapter.disable();
        }
        return true;
    }

    /**
     * Returns 0 without a Host or activity, otherwise 1 after opening the server. bluetoothManager
     * must already be set by enableBluetooth, since it is used here without a check.
     */
    public static int openGattServer()
    {
        Host _Host = Host.getCurrentHost();
        if (_Host == null) {
            return 0;
        }
        Context context = _Host.getCurrentActivity();
        if (context == null) {
            return 0;
        }
        // Stored in the public static field so the same callback object stays reachable after this
        // method returns.
        gattServerCallback = new BluetoothGattServerCallback() {
            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                // Answers at once with the characteristic's stored value, echoing the requested
                // offset. The host only hears of the read afterwards, so it cannot change what
                // this response carries.
                getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
                BluetoothGattService service = characteristic.getService();
                // The counter id sent here is unrelated to the platform requestId, so the host
                // cannot use it to answer this request.
                HostManager.CharacteristicReadRequest(service.getUuid().toString(), characteristic.getUuid().toString(), getRequestCounter().incrementAndGet());
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                // Storing the written bytes on the characteristic makes later read requests return
                // them through the read handler above.
                characteristic.setValue(value);
                if (responseNeeded) {
                    // Echoes the written bytes back as the response value only when the client
                    // asked for a response.
                    getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                }
                BluetoothGattService service = characteristic.getService();
                HostManager.CharacteristicWriteRequest(service.getUuid().toString(), characteristic.getUuid().toString(), getRequestCounter().incrementAndGet(), value);
            }

            // The empty string in both calls takes the place of a device name, which is not read
            // from the device here.
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    ULog.debug("BLE", "Device connected: " + device.getAddress());
                    HostManager.BLEPeripheralConnectionStateChange(device.getAddress(), "", true);

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ULog.debug("BLE", "Device disconnected: " + device.getAddress());
                    HostManager.BLEPeripheralConnectionStateChange(device.getAddress(), "", false);
                }
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                ULog.debug("BLE", "Service added: " + service.getUuid().toString());
            }
        };
        // Replaces any earlier server reference without closing it; services added before belong
        // to the old server.
        gattServer = bluetoothManager.openGattServer(context.getApplicationContext(), gattServerCallback);
        return 1;
    }

    /**
     * Builds a fresh list of the values in beaconMap, in HashMap iteration order, so callers can
     * hold it while scanning keeps updating the map.
     */
    public static ArrayList<BeaconInfo> getBeacons()
    {
        ArrayList<BeaconInfo> beacons = new ArrayList<>();
        Iterator<UUID> itr =  beaconMap.keySet().iterator();
        while (itr.hasNext()) {
            UUID uuid = itr.next();
            BeaconInfo info = beaconMap.get(uuid);
            beacons.add(info);
        }
        return beacons;
    }

    /**
     * Sets up the manager and adapter lazily. When the adapter is off it only calls enable() and
     * returns that result, skipping receiver registration and scanner setup, so a second call
     * after the adapter comes on is needed to finish them.
     */
    public static boolean enableBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) (AppContextHolder.appContext.getSystemService(Context.BLUETOOTH_SERVICE));
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (bluetoothAdapter != null) {
            // enable() works asynchronously; its true result means only that the request was
            // accepted, not that the adapter is on yet.
            if (!bluetoothAdapter.isEnabled()) {
                return bluetoothAdapter.enable();
            }

            // Covers classic discovery results and the adapter-state actions that
            // discoveryReceiver turns into host state updates.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the application context, so it keeps receiving after the current
            // activity changes.
            AppContextHolder.appContext.registerReceiver(discoveryReceiver, filter);

            Host _Host = Host.getCurrentHost();
            if (_Host != null) {
                // Devices already connected over GATT are reported to the host as connected, each
                // with name, address, cached UUIDs and, on API 30 and above, alias.
                List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                for (BluetoothDevice device : connectedDevices) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    Device pdevice = new Device();
                    pdevice.name = device.getName();
                    pdevice.address = device.getAddress();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        pdevice.alias = device.getAlias();
                    }
                    pdevice.setUuids(device.getUuids());
                    _Host.addConnectedBluetoothDevice(pdevice);
                }

                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    Activity activity = _Host.getCurrentActivity();
                    if (activity == null) {
                        return false;
                    }
                    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }

                // startLeScan depends on this assignment; when this line is not reached, leScanner
                // stays null and no scan starts.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                return bluetoothAdapter.isEnabled();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reports false whenever any permission in checkPermissions is missing, even if the adapter is
     * on.
     */
    public static boolean isBluetoothEnabled() {
        if (!checkPermissions()) {
            return false;
        }

        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Like isBluetoothEnabled, a missing permission makes this false whatever the adapter is
     * doing.
     */
    public static boolean isDiscovering() {
        if (!checkPermissions()) {
            return false;
        }

        return bluetoothAdapter != null && bluetoothAdapter.isDiscovering();
    }

    /**
     * Asks for a permission set only when one representative permission is missing: BLUETOOTH_SCAN
     * on API 31 and above, BLUETOOTH below. The request is asynchronous and its result goes to the
     * activity under request code 1.
     */
    private static void requestPermissions() {
        Host _Host = Host.getCurrentHost();
        if (_Host != null) {
            Activity activity = _Host.getCurrentActivity();
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    String[] permissions = {
                            android.Manifest.permission.BLUETOOTH_SCAN,
                            android.Manifest.permission.BLUETOOTH_CONNECT,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, permissions, 1);
                    }
                } else {
                    String[] array = {
                            android.Manifest.permission.BLUETOOTH_ADMIN,
                            android.Manifest.permission.BLUETOOTH,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, array, 1);
                    }
                }
            }
        }
    }

    /**
     * Starts classic discovery; found devices arrive later as ACTION_FOUND broadcasts in
     * discoveryReceiver, which needs enableBluetooth to have registered it.
     */
    public static boolean startDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothBridge.getBluetoothAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.startDiscovery();
    }

    /**
     * Relays classic discovery results and adapter state to the current Host. Every state action
     * (started, finished, state changed) leads to one fresh snapshot of availability and
     * discovering.
     */
    private static final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    Device pdevice = new Device();
                    pdevice.name = device.getName();
                    pdevice.address = device.getAddress();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        pdevice.alias = device.getAlias();
                    }
                    pdevice.setUuids(device.getUuids());
                    Host _Host = Host.getCurrentHost();
                    if (_Host != null) {
                        _Host.onBluetoothDeviceFound(pdevice);
                    } else {
                        // Without a Host the device is neither reported nor cached in deviceMap.
                        return;
                    }

                    BluetoothBridge.getDeviceMap().put(device.getAddress(), device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ||
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) ||
                    BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Re-reads both flags through the permission-checked helpers, not from intent
                // extras.
                Host _Host = Host.getCurrentHost();
                if (_Host != null) {
                    BluetoothAdapterState bluetoothAdapterState = new BluetoothAdapterState();
                    bluetoothAdapterState.available = BluetoothBridge.isBluetoothEnabled();
                    bluetoothAdapterState.discovering = BluetoothBridge.isDiscovering();
                    _Host.onBluetoothAdapterStateChange(bluetoothAdapterState);
                }
            }
        }
    };

    /**
     * Default callback for startLeScan. Each result is checked for Apple manufacturer data,
     * decoded as an iBeacon frame and recorded in beaconMap, and the host hears about new beacons
     * and large RSSI changes.
     */
    private static final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            ULog.debug("BeaconScan", "Device found: " + device.getName() + " [" + device.getAddress() + "]");
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                // 76 (0x004C) is Apple's company identifier, used by iBeacon frames
                byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData(76);
                // Data shorter than 23 bytes still passes this check. The parsers then return a
                // null UUID and -1 for major, minor and tx power, and that entry is stored under
                // the null key.
                if (manufacturerSpecificData != null && manufacturerSpecificData.length > 0) {
                    UUID uuid = parseBeaconUuid(manufacturerSpecificData);
                    int major = getMajor(manufacturerSpecificData);
                    int minor = getMinor(manufacturerSpecificData);
                    int txPower = getTxPower(manufacturerSpecificData);
                    int rssi = result.getRssi();
                    // Log-distance estimate with path-loss exponent 2. Example: txPower -59 and
                    // rssi -75 give 10^((−59+75)/20) = 10^0.8 ≈ 6.3, which the cast truncates to
                    // 6.
                    int distance = (int) Math.pow(10, (txPower - rssi) / 20.0);
                    // Beacons are told apart only by UUID, so two beacons sharing a UUID with
                    // different major or minor overwrite one entry.
                    BeaconInfo storedBeacon = (BeaconInfo) getBeaconMap().get(uuid);
                    if(storedBeacon == null)
                    {
                        String uuidString = "";
                        if(uuid != null)
                            uuidString = uuid.toString();
                        BeaconInfo beaconInfo = new BeaconInfo(uuidString, major, minor, distance, rssi);
                        getBeaconMap().put(uuid, beaconInfo);
                    }
                    else
                    {
                        // The stored entry is not replaced in this branch, so every later reading
                        // is compared with the RSSI of the first sighting.
                        int storedRssi = storedBeacon.getRssi();
                        int absRssi = Math.abs(storedRssi - rssi);
                        // Example: stored -60 and new -72 differ by 12, which exceeds 10 and
                        // reports a change; a new reading of -65 (difference 5) is ignored.
                        if(absRssi > 10)
                        {
                            ULog.debug("Beacon", "Beacon signal strength changed: UUID: " + uuid + ", Major: " + major + ", Minor: " + minor + ", RSSI: " + rssi);
                            Host _Host = Host.getCurrentHost();
                            if (_Host != null)
                            {
                                // The first argument is true when a UUID was parsed; the second
                                // reads live discovery state from the adapter.
                                _Host.onBeaconServiceChange(!(uuid==null), BluetoothBridge.getBluetoothAdapter().isDiscovering());
                            }
                        }
                    }

                    // A beacon seen for the first time is reported; the branch above has stored it
                    // already.
                    if (storedBeacon == null) {
                        ULog.debug("BeaconScan", "beaconInfo.toString()");

                        String uuidString = "";
                        if(uuid != null)
                            uuidString = uuid.toString();
                        BeaconInfo beaconInfo = new BeaconInfo(uuidString, major, minor, distance, rssi);
                        getBeaconMap().put(uuid, beaconInfo);
                        Host _Host = Host.getCurrentHost();
                        if (_Host != null) {
                            ArrayList<BeaconInfo> beacons = getBeacons();
                            _Host.onBeaconUpdate(beacons);
                        }
                    }
                }
                // Service UUIDs from the advertisement are only logged; they do not affect beacon
                // handling.
                List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
                if (serviceUuids != null) {
                    for (ParcelUuid uuid : serviceUuids) {
                        ULog.debug("BeaconScan", "Service UUID: " + uuid.toString());
                    }
                }
            }
        }

        // Batches arrive only when a report delay is set. startLeScan sets none, so results
        // normally come through onScanResult, and here they are only logged.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                ULog.debug("BeaconScan", "Batch Device found: " + device.getName() + " [" + device.getAddress() + "]");
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            ULog.error("BeaconScan", "Scan failed with error: " + errorCode);
        }
    };

    private static BluetoothLeScanner leScanner = null;
    private static ScanCallback beaconScanCallback = null;
    private static AdvertiseCallback advertiseCallback = null;
    public static BluetoothGattServerCallback gattServerCallback = null;

    /**
     * Returns true without acting when not discovering, which includes a missing permission or a
     * null adapter.
     */
    public static boolean cancelDiscovery() {
        if (isDiscovering()) {
            return bluetoothAdapter.cancelDiscovery();
        } else {
            return true;
        }
    }

    /**
     * Expands a 16-bit UUID into the Bluetooth base UUID. Example: "2902" becomes
     * 00002902-0000-1000-8000-00805F9B34FB, the standard client characteristic configuration
     * descriptor used below.
     */
    private static UUID shortToUuid(String uuidString) {
        return UUID.fromString("0000" + uuidString + "-0000-1000-8000-00805F9B34FB");
    }

    /**
     * leScanner is set by enableBluetooth(), which happens only with the adapter on and a host
     * present; until then no scan starts. The permission request is asynchronous.
     */
    public static void startLeScan() {
        requestPermissions();
        if (leScanner == null) {
            enableBluetooth();
        }
        if (leScanner == null) {
            return;
        }
        // Unfiltered scan with default settings; results go to leScanCallback, the beacon parser,
        // not to startBeaconScan's logging callback.
        leScanner.startScan(leScanCallback);
    }

    /**
     * Stops scans using leScanCallback and the latest beacon scan callback.
     */
    public static void stopLeScan() {
        if (leScanner == null) {
            return;
        }
        leScanner.stopScan(leScanCallback);
        if (beaconScanCallback != null) {
            leScanner.stopScan(beaconScanCallback);
            // Clearing the field keeps a later startBeaconScan from stopping a scan that is no
            // longer running.
            beaconScanCallback = null;
        }
    }

    public static void stopAdvertising() {
        // Uses the default adapter instead of the cached field, so this works even if
        // enableBluetooth has not run.
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        if (advertiser != null && advertiseCallback != null) {
            advertiser.stopAdvertising(advertiseCallback);
            ULog.info("BLE", "Advertising stopped");
        } else {
            // Also reached when the advertiser exists but startAdvertising has never set
            // advertiseCallback.
            ULog.error("BLE", "BluetoothLeAdvertiser is null, cannot stop advertising");
        }
    }

    public static HashMap getDeviceMap() {
        return deviceMap;
    }

    private static void logScanResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        ULog.debug("BLEScan", "Device found: " + device.getName() + device.getAddress() + " - RSSI: " + rssi);
    }

    /**
     * Objects.equals makes a null mode safe; any value other than "low" or "high", null included,
     * gives BALANCED.
     */
    private static int toScanMode(String mode) {
        if (Objects.equals(mode, "low")) {
            return ScanSettings.SCAN_MODE_LOW_POWER;
        } else if (Objects.equals(mode, "high")) {
            return ScanSettings.SCAN_MODE_LOW_LATENCY;
        } else {
            return ScanSettings.SCAN_MODE_BALANCED;
        }
    }

    /**
     * FIRST_MATCH reports a device once when it starts matching; ALL_MATCHES reports every
     * advertisement received.
     */
    private static int toCallbackType(boolean allowDuplicates) {
        if (allowDuplicates) {
            return ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
        } else {
            return ScanSettings.CALLBACK_TYPE_FIRST_MATCH;
        }
    }

    /**
     * True only for BOND_BONDED; bonding in progress counts as not paired. bluetoothAdapter must
     * already be set, and getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    static public boolean isDevicePaired(String address) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDING:
                ULog.debug("BluetoothPairing", "Device is pairing.");
                return false;
            case BluetoothDevice.BOND_BONDED:
                ULog.debug("BluetoothPairing", "Device is paired.");
                return true;
            case BluetoothDevice.BOND_NONE:
                ULog.debug("BluetoothPairing", "Device is not paired.");
                return false;
        }
        return false;
    }


    /**
     * Does nothing without a Host and activity, even though only gattServer is used.
     * UUID.fromString throws for a short form such as "180D", so a full UUID is required.
     */
    public static void removeService(String serviceUUID) {
        Host _Host = Host.getCurrentHost();
        if (_Host == null) {
            return;
        }
        Activity activity = _Host.getCurrentActivity();
        if (activity == null) {
            return;
        }
        UUID uuid = UUID.fromString(serviceUUID);
        if (gattServer != null) {
            BluetoothGattService service = gattServer.getService(uuid);
            if (service != null) {
                gattServer.removeService(service);
                ULog.info("BLE", "Service removed successfully");
            } else {
                ULog.error("BLE", "Service not found, cannot remove");
            }
        }

    }

    /**
     * Shared handler for startBeaconScan results in both immediate and batched mode; it only logs.
     */
    public static void handleScanResult(ScanResult result) {
        logScanResult(result);
    }

    /**
     * setReportDelay takes milliseconds. With 0, each result arrives through onScanResult; with a
     * larger value, results come in batches through onBatchScanResults. The callback is kept in
     * beaconScanCallback, so stopLeScan can stop this scan. Returns true as soon as
     * startScan is issued; a start failure only reaches the log through onScanFailed.
     */
    public static boolean startBeaconScan(ArrayList<String> serviceUuidsList, boolean allowDuplicates, int scanInterval, String scanMode) {
        if (isBluetoothEnabled()) {
            // Fetched again on each call so the scan uses the current adapter's scanner, even if
            // enableBluetooth set leScanner earlier.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(toScanMode(scanMode));
            // Example: 0 delivers each result at once through onScanResult; 5000 groups results
            // and delivers them about every five seconds through onBatchScanResults.
            builder.setReportDelay(scanInterval);
            builder.setCallbackType(toCallbackType(allowDuplicates));
            ScanSettings scanSettings = builder.build();

            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    handleScanResult(result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        handleScanResult(result);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    ULog.error("BLEScan", "Scan failed with error code: " + errorCode);
                }
            };

            ArrayList<ScanFilter> scanFilters = new ArrayList<>();
            // Entries toUuid cannot convert (wrong length) are skipped, so an invalid UUID narrows
            // nothing. If every entry is skipped, the filter list is empty.
            for (String item : serviceUuidsList) {
                UUID uuid = toUuid(item);
                if (uuid == null) {
                    continue;
                }

                ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
                filterBuilder.setServiceUuid(new ParcelUuid(uuid));
                ScanFilter scanFilter = filterBuilder.build();
                scanFilters.add(scanFilter);
            }
            // Stops the previous beacon scan before its callback is replaced; once the field is
            // overwritten that scan could no longer be stopped.
            if (beaconScanCallback != null) {
                leScanner.stopScan(beaconScanCallback);
            }
            beaconScanCallback = callback;
            leScanner.startScan(scanFilters, scanSettings, callback);
            scanning = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * requestCode is used as the delay in milliseconds before bond state is checked again.
     * Example: 3000 checks after three seconds and calls createBond again if the device is still
     * not bonded.
     */
    public static void pairDevice(String address, String pin, int requestCode) {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Converts the PIN with the platform default charset; a null pin throws
        // NullPointerException here.
        device.setPin(pin.getBytes());
        final boolean result = device.createBond();

        // The no-argument Handler binds to the calling thread's Looper, so the caller must run on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    device.createBond();
                    // The log reflects the first createBond result, not the retry just made.
                    if (result) {
                        ULog.debug("BluetoothPairing", "Pairing started");
                    } else {
                        ULog.error("BluetoothPairing", "Pairing could not be started");
                    }
                }
            }
        }, requestCode);
    }

    /**
     * Returns null, not an empty list, when enableBluetooth has never set bluetoothManager. A
     * device is added once per matching target UUID, so a device that matches two targets appears
     * twice.
     */
    public static ArrayList<Device> findConnectedDevices(ArrayList<String> uuids) {
        if (bluetoothManager == null) {
            return null;
        }
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        ArrayList<Device> devices = new ArrayList<>();
        for (int i = 0; i < uuids.size(); i++) {
            UUID targetUuid = toUuid(uuids.get(i));
            if (targetUuid == null) {
                continue;
            }
            for (BluetoothDevice device : connectedDevices) {

                // getUuids gives the UUIDs cached for the device, which can be null; such devices
                // never match.
                ParcelUuid[] deviceUuids = device.getUuids();
                if (deviceUuids != null) {
                    for (ParcelUuid uuid : deviceUuids) {
                        if (uuid.getUuid().equals(targetUuid)) {
                            ULog.debug("BluetoothDevice", "Found device with matching UUID: " + device.getName());
                            Device pdevice = new Device();
                            pdevice.name = device.getName();
                            pdevice.address = device.getAddress();
                            devices.add(pdevice);
                        }
                    }
                }
            }
        }
        return devices;
    }

    /**
     * Reads bytes 2 to 17 as two big-endian longs. wrap sets position 2 and limit 18, so the two
     * getLong calls consume exactly those 16 bytes. All four parsers require at least 23 bytes,
     * indices 0 to 22.
     */
    public static UUID parseBeaconUuid(byte[] manufacturerSpecificData) {
        if (manufacturerSpecificData != null && manufacturerSpecificData.length >= 23) {
            ByteBuffer buffer = ByteBuffer.wrap(manufacturerSpecificData, 2, 16);
            long mostSigBits = buffer.getLong();
            long leastSigBits = buffer.getLong();
            return new UUID(mostSigBits, leastSigBits);
        }
        return null;
    }

    public static int getTxPower(byte[] manufacturerSpecificData) {
        if (manufacturerSpecificData != null && manufacturerSpecificData.length >= 23) {
            // The Java byte is signed, so the tx power is sign-extended. Example: 0xC5 returns
            // -59.
            return manufacturerSpecificData[22];
        }
        return -1;
    }

    public static int getMajor(byte[] manufacturerSpecificData) {
        if (manufacturerSpecificData != null && manufacturerSpecificData.length >= 23) {
            // Big-endian unsigned 16-bit value. Example: bytes 0x01 and 0x02 give (1 << 8) | 2 =
            // 258. Masking with 0xFF keeps bytes above 0x7F from turning negative.
            return ((manufacturerSpecificData[18] & 0xFF) << 8) | (manufacturerSpecificData[19] & 0xFF);
        }
        return -1;
    }

    public static int getMinor(byte[] manufacturerSpecificData) {
        if (manufacturerSpecificData != null && manufacturerSpecificData.length >= 23) {
            return ((manufacturerSpecificData[20] & 0xFF) << 8) | (manufacturerSpecificData[21] & 0xFF);
        }
        return -1;
    }

    /**
     * Returns 0 when the manager is unset or the address is neither GATT-connected nor bonded,
     * otherwise 1 as soon as the connection is requested. The outcome arrives later through the
     * callback. Devices known only from discovery in deviceMap are not looked up.
     */
    public static int connectGatt(Context context, String address, long timeout) {
        if(bluetoothManager == null)
            return 0;
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        BluetoothDevice bluetoothDevice = null;
        for (int i = 0; i < connectedDevices.size(); i++) {
            BluetoothDevice device = connectedDevices.get(i);
            if (device.getAddress().equals(address)) {
                bluetoothDevice = device;
                break;
            }
        }
        // A bonded match replaces one found among connected devices; both lookups compare
        // addresses exactly.
        if (bluetoothAdapter != null) {
            Iterator<BluetoothDevice> iterator = bluetoothAdapter.getBondedDevices().iterator();

            while (iterator.hasNext()) {
                BluetoothDevice bondedDevice = iterator.next();
                String bondedAddress = bondedDevice.getAddress();
                if (bondedAddress.equals(address)) {
                    bluetoothDevice = bondedDevice;
                    break;
                }
            }
        }
        if (bluetoothDevice == null) {
            return 0;
        }

        // autoConnect false asks for a direct connection attempt instead of waiting in the
        // background for the device to appear.
        BluetoothGatt connectGatt = bluetoothDevice.connectGatt(context, false, new BluetoothGattCallback() {
            // Only one GATT operation may be outstanding, so descriptor writes go one at a time.
            private final ArrayList<BluetoothGattDescriptor> pendingDescriptorWrites = new ArrayList<>();

            // Takes descriptors from the head of the queue until a write is accepted. A rejected
            // write is dropped and the next one tried, so one refusal cannot stall the chain;
            // onDescriptorWrite calls this again to send the next.
            private void writeNextDescriptor(BluetoothGatt gatt) {
                while (!pendingDescriptorWrites.isEmpty()) {
                    if (gatt.writeDescriptor(pendingDescriptorWrites.remove(0))) {
                        return;
                    }
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ULog.debug("BLE", "Device RSSI: " + rssi);
                    BluetoothBridge.getRssiMap().put(gatt.getDevice().getAddress(), rssi);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    ULog.debug("BLE", "Connected to GATT server.");
                    // Discovery and the RSSI read are both asynchronous; their results land in
                    // onServicesDiscovered and onReadRemoteRssi, which fill servicesByDevice and
                    // rssiMap.
                    gatt.discoverServices();
                    gatt.readRemoteRssi();
                    HostManager.BLEConnectionStateChange(gatt.getDevice().getAddress(), true);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ULog.debug("BLE", "Disconnected from GATT server.");
                    // The handle is not closed here; it stays in gattConnections until
                    // disconnectGatt or a new connectGatt for the same address.
                    HostManager.BLEConnectionStateChange(gatt.getDevice().getAddress(), false);
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt mtuGatt, int mtu, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ULog.debug("BLE", "MTU set to: " + mtu);
                    // Stored under the address given to connectGatt, which getMtu looks up; the
                    // host gets the device's own address.
                    BluetoothBridge.getMtuMap().put(address, mtu);
                    HostManager.BLEMTUChange(mtuGatt.getDevice().getAddress(), mtu);
                } else {
                    ULog.debug("BLE", "MTU change request failed with status: " + status);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Clearing first drops writes left over from an earlier discovery, so only
                    // this round's descriptors are queued.
                    pendingDescriptorWrites.clear();
                    List<BluetoothGattService> services = gatt.getServices();
                    for (BluetoothGattService service : services) {
                        ULog.debug("BLE", "Service discovered: " + service.getUuid());
                        UUID serviceUuid = service.getUuid();
                        BluetoothDevice device = gatt.getDevice();
                        if (!BluetoothBridge.getServicesByDevice().containsKey(device.getAddress())) {
                            BluetoothBridge.getServicesByDevice().put(device.getAddress(), new HashMap<String, BluetoothGattService>());
                        }

                        HashMap<String, BluetoothGattService> map = (HashMap<String, BluetoothGattService>) BluetoothBridge.getServicesByDevice().get(device.getAddress());
                        map.put(serviceUuid.toString(), service);
                        // characteristicsByService is shared between devices: the inner map is
                        // created once per service UUID, and the containsKey check below keeps the
                        // first device's characteristic objects.
                        if(!BluetoothBridge.getCharacteristicsByService().containsKey(serviceUuid.toString())) {
                            BluetoothBridge.getCharacteristicsByService().put(serviceUuid.toString(), new HashMap<String, BluetoothGattCharacteristic>());
                        }
                        HashMap<String, BluetoothGattCharacteristic> characteristicMap = (HashMap<String, BluetoothGattCharacteristic>) BluetoothBridge.getCharacteristicsByService().get(serviceUuid.toString());
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            UUID characteristicUuid = characteristic.getUuid();
                            if (!characteristicMap.containsKey(characteristicUuid.toString())) {
                                characteristicMap.put(characteristicUuid.toString(), characteristic);
                            }
                            // A missing configuration descriptor is created and attached only to
                            // the local object; the remote device never receives it, but the
                            // queued write still targets that UUID.
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(shortToUuid("2902"));
                            if (descriptor == null) {
                                descriptor = new BluetoothGattDescriptor(shortToUuid("2902"), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
                                characteristic.addDescriptor(descriptor);
                            }
                            // Each characteristic gets local notification routing and a queued
                            // indication-enable write, whatever its declared properties.
                            gatt.setCharacteristicNotification(characteristic, true);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            pendingDescriptorWrites.add(descriptor);
                        }
                    }
                    // Starts the write chain; the remaining descriptors go out one by one from
                    // onDescriptorWrite.
                    writeNextDescriptor(gatt);
                } else {
                    ULog.warn("BLE", "onServicesDiscovered received: " + status);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                byte[] value = characteristic.getValue();
                String address = gatt.getDevice().getAddress();
                byte[] data = characteristic.getValue();
                List<BluetoothGattService> services = gatt.getServices();

                for (BluetoothGattService service : services) {
                    String srv = service.getUuid().toString();
                    String chr = characteristic.getUuid().toString();
                    // Reference comparison with the characteristic's own service, so the host gets
                    // one event per change even when several services are listed. The payload is
                    // Arrays.toString text, for example "[1, 2, 3]".
                    if (!chr.isEmpty() && service == characteristic.getService()) {
                        HostManager.BLECharacteristicChange(address, srv, chr, Arrays.toString(data));
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ULog.error(TAG, "开启监听成功");
                }
                // Advances the queue whatever the status, so one failed write does not block the
                // rest.
                writeNextDescriptor(gatt);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] data = characteristic.getValue();
                    ULog.debug("BLE", "Characteristic value: " + new String(data));
                    // Read results use the same host event as notifications, so the host cannot
                    // tell a read from a change.
                    HostManager.BLECharacteristicChange(gatt.getDevice().getAddress(), characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), Arrays.toString(data));
                } else {
                    ULog.warn("BLE", "Failed to read characteristic, status: " + status);
                }
            }
        });

        // put returns the handle it replaced; a different earlier handle is disconnected and
        // closed so only one connection per address stays open.
        BluetoothGatt previousGatt = BluetoothBridge.gattConnections.put(address, connectGatt);
        if (previousGatt != null && previousGatt != connectGatt) {
            previousGatt.disconnect();
            previousGatt.close();
        }
        return 1;
    }


    /**
     * Closes and forgets the handle; the cached services, MTU and RSSI for the address are kept.
     */
    public static void disconnectGatt(Context appContext, String address) {
        BluetoothDevice device = deviceMap.get(address);
        if (BluetoothBridge.gattConnections.containsKey(address)) {
            BluetoothGatt gatt = gattConnections.get(address);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            gattConnections.remove(address);
        }
    }

    public static void writeCharacteristic(String address, String serviceUuid, String characteristicUuid, byte[] data, String sessionId) {

        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            // UUID.fromString needs the dashed form, so a short form like "180D" throws here.
            // Comparing the normalised strings matches the UUID whatever letter case the caller
            // used.
            UUID serviceUUID = UUID.fromString(serviceUuid);
            for (int i = 0; i < services.size(); i++) {
                if (serviceUUID.toString().equals(services.get(i).getUuid().toString())) {
                    BluetoothGattService bluetoothGattService = services.get(i);
                    if (bluetoothGattService == null) {
                        return;
                    }
                    UUID characteristicUUID = UUID.fromString(characteristicUuid);
                    BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
                    if (characteristic == null) {
                        return;
                    }

                    int properties = characteristic.getProperties();
                    // Only PROPERTY_WRITE is accepted; a characteristic that supports only
                    // write-without-response is skipped without a log entry.
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
                        return;
                    }

                    characteristic.setValue(data);
                    // The boolean says only whether the write was queued; it is logged in both
                    // branches and the call returns nothing.
                    boolean result = gatt.writeCharacteristic(characteristic);
                    if (result) {
                        ULog.debug("BLE", String.valueOf(result));
                    } else {
                        ULog.debug("BLE", String.valueOf(result));
                    }
                }
            }
        }
    }

    public static void readCharacteristic(String address, String serviceUuid, String characteristicUuid) {
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            UUID serviceUUID = UUID.fromString(serviceUuid);
            for (int i = 0; i < services.size(); i++) {
                if (serviceUUID.toString().equals(services.get(i).getUuid().toString())) {
                    BluetoothGattService bluetoothGattService = services.get(i);
                    if (bluetoothGattService == null) {
                        return;
                    }
                    UUID characteristicUUID = UUID.fromString(characteristicUuid);
                    BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
                    if (characteristic == null) {
                        return;
                    }

                    // The read is asynchronous; the logged value is the one cached before this
                    // read, and the new value reaches the host through onCharacteristicRead.
                    boolean result = gatt.readCharacteristic(characteristic);
                    if (result) {
                        ULog.debug("BLE", Arrays.toString(characteristic.getValue()));
                    }
                }
            }
        }
    }

    public static void setCharacteristicNotify(String address, String serviceUuid, String characteristicUuid, boolean connect, String sessionId) {
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            UUID serviceUUID = UUID.fromString(serviceUuid);
            for (int i = 0; i < services.size(); i++) {
                if (serviceUUID.toString().equals(services.get(i).getUuid().toString())) {
                    BluetoothGattService bluetoothGattService = services.get(i);
                    if (bluetoothGattService == null) {
                        return;
                    }
                    UUID characteristicUUID = UUID.fromString(characteristicUuid);
                    BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
                    if (characteristic == null) {
                        return;
                    }

                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(shortToUuid("2902"));
                    if (descriptor != null) {
                        // Writes the notification value, where service discovery queued the
                        // indication value; the write goes out directly, not through the discovery
                        // queue.
                        descriptor.setValue(connect ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }

                    try {
                        // Local routing of changes to onCharacteristicChanged; a missing
                        // BLUETOOTH_CONNECT permission on newer Android raises the
                        // SecurityException caught below.
                        boolean notificationEnabled = gatt.setCharacteristicNotification(characteristic, connect);
                        if (!notificationEnabled) {
                            ULog.error("BLE", "Failed to enable notification for characteristic: " + characteristic.getUuid());
                        }
                    } catch (SecurityException e) {
                        ULog.error("BLE", "SecurityException: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns 1 whenever a connection handle exists, whatever requestMtu returns; the negotiated
     * value arrives in onMtuChanged.
     */
    public static int requestMtu(String address, int mtu) {
        BluetoothGatt gatt = gattConnections.get(address);
        if (gatt == null) {
            return 0;
        }
        gatt.requestMtu(mtu);
        return 1;
    }

    /**
     * -1 means no successful MTU exchange has been recorded for the address.
     */
    public static int getMtu(String address) {
        Integer mtu = mtuMap.get(address);
        if(mtu == null)
            return -1;
        return mtu;
    }

    /**
     * 0 means no reading is stored; real readings are negative dBm.
     */
    public static int getRssi(String address) {
        Integer rssi = rssiMap.get(address);
        if(rssi == null)
            return 0;
        else
            return rssi;
    }

    /**
     * Accepts 36-character full UUIDs, 8-character 32-bit values and 4-character 16-bit values;
     * every other length logs and returns null. Example: "180D" becomes
     * 0000180D-0000-1000-8000-00805F9B34FB. Bad hex still throws from UUID.fromString.
     */
    public static UUID toUuid(String uuidString) {
        if (uuidString.length() == 36) {
            return UUID.fromString(uuidString);
        } else if (uuidString.length() == 8) {
            return UUID.fromString(uuidString + "-0000-1000-8000-00805F9B34FB");
        } else if (uuidString.length() == 4) {
            return UUID.fromString("0000" + uuidString + "-0000-1000-8000-00805F9B34FB");
        } else {
            ULog.debug(TAG, "Invalid UUID length.");
            return null;
        }
    }

    /**
     * Lists service UUIDs cached from discovery for the address, in HashMap order; empty if
     * services were never discovered.
     */
    public static ArrayList<String> getServiceUuids(String address) {
        ArrayList<String> list = new ArrayList<String>();
        HashMap<String, BluetoothGattService> map = servicesByDevice.get(address);
        if (map != null) {
            Iterator entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                if (entry == null) {
                    continue;
                }

                String key = (String) entry.getKey();
                list.add(key);

            }
        }
        return list;
    }

    /**
     * The device map must exist, but characteristics come from the shared per-service table, and
     * the key must be the lowercase UUID string, so an uppercase serviceUUID finds nothing.
     */
    public static ArrayList<CharacteristicInfo> getCharacteristics(String address, String serviceUUID) {
        ArrayList<CharacteristicInfo> list = new ArrayList<>();
        HashMap<String, BluetoothGattService> map = servicesByDevice.get(address);
        if (map != null) {
            map.get(serviceUUID);
            HashMap<String, BluetoothGattCharacteristic> characteristicMap = characteristicsByService.get(serviceUUID);
            if (characteristicMap != null) {
                Iterator entries = characteristicMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    if (entry == null) {
                        continue;
                    }

                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) entry.getValue();
                    CharacteristicInfo info = new CharacteristicInfo();
                    info.uuid = characteristic.getUuid().toString();
                    int property = characteristic.getProperties();
                    // Each capability flag comes from its own property bit; for example,
                    // properties 0x12 set read (0x02) and notify (0x10).
                    if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        info.read = true;
                    }
                    if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        info.write = true;
                    }
                    if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        info.notify = true;
                    }
                    if ((property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                        info.indicate = true;
                    }
                    if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        info.writeNoResponse = true;
                    }
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * gattServer must already be opened by openGattServer. The service is built from
     * CharacteristicInfo flags, and registration finishes asynchronously, logged in
     * onServiceAdded.
     */
    public static void addGattService(String serviceUUID, ArrayList<CharacteristicInfo> characteristics) {
        List<BluetoothGattService> services = gattServer.getServices();
        UUID uuid = UUID.fromString(serviceUUID);
        BluetoothGattService service = new BluetoothGattService(uuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.size(); i++) {
            CharacteristicInfo characteristicInfo = characteristics.get(i);
            UUID characteristicUUID = UUID.fromString(characteristicInfo.uuid);
            // Example: read and notify give PROPERTY_READ | PROPERTY_NOTIFY = 0x12; with no flag
            // set the characteristic gets 0.
            int properties = 0x00;
            if (characteristicInfo.write) {
                properties = properties | BluetoothGattCharacteristic.PROPERTY_WRITE;
            }
            if (characteristicInfo.writeNoResponse) {
                properties = properties | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            }
            if (characteristicInfo.read) {
                properties = properties | BluetoothGattCharacteristic.PROPERTY_READ;
            }
            if (characteristicInfo.notify) {
                properties = properties | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            }
            if (characteristicInfo.indicate) {
                properties = properties | BluetoothGattCharacteristic.PROPERTY_INDICATE;
            }
            // Access permissions are set apart from the properties, so a characteristic can
            // advertise read while denying unencrypted reads.
            int permissions = 0x00;
            if (characteristicInfo.permissionRead) {
                permissions = permissions | BluetoothGattCharacteristic.PERMISSION_READ;
            }
            if (characteristicInfo.permissionWrite) {
                permissions = permissions | BluetoothGattCharacteristic.PERMISSION_WRITE;
            }
            if (characteristicInfo.permissionReadEncrypted) {
                permissions = permissions | BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED;
            }
            if (characteristicInfo.permissionWriteEncrypted) {
                permissions = permissions | BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED;
            }

            BluetoothGattCharacteristic characteristic =
                    new BluetoothGattCharacteristic(characteristicUUID, properties, permissions);
            if (characteristicInfo.value != null) {
                characteristic.setValue(characteristicInfo.value);
            }
            for (int di = 0; di < characteristicInfo.descriptors.length; di++) {
                BluetoothRecord record = characteristicInfo.descriptors[di];
                int settings = 0x00;
                // For descriptors, the record's connected flag grants read and its paired flag
                // grants write; record.name must be a full dashed UUID.
                if (record.connected) {
                    settings = settings | BluetoothGattDescriptor.PERMISSION_READ;
                }
                if (record.paired) {
                    settings = settings | BluetoothGattDescriptor.PERMISSION_WRITE;
                }
                BluetoothGattDescriptor descriptor =
                        new BluetoothGattDescriptor(UUID.fromString(record.name), settings);
                if (record.payload != null) {
                    descriptor.setValue(record.payload);
                }

                characteristic.addDescriptor(descriptor);
            }
            service.addCharacteristic(characteristic);
        }

        gattServer.addService(service);
    }

    /**
     * Starts low-latency LE advertising with no timeout. The outcome is reported only in the log
     * through the callback, and advertiseCallback is kept so stopAdvertising can stop this
     * advertisement.
     */
    public static void startAdvertising(boolean connectable, String localName, ArrayList<String> serviceUUIDs, ArrayList<BluetoothMessage> manufacturerData, BeaconInfo beacon, String powerLevel) {
        BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        int power = -1;

        // Any value other than "low", "medium" or "high" falls back to low power; a null
        // powerLevel throws here.
        if (powerLevel.equals("low")) {
            power = AdvertiseSettings.ADVERTISE_TX_POWER_LOW;
        } else if (powerLevel.equals("medium")) {
            power = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
        } else if (powerLevel.equals("high")) {
            power = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
        } else {
            power = AdvertiseSettings.ADVERTISE_TX_POWER_LOW;
        }

        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(power)
                .setConnectable(connectable)
                .setTimeout(0)
                .build();


        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // Including the device name takes payload space; with several full service UUIDs the data
        // can exceed what the advertiser accepts, which arrives as
        // ADVERTISE_FAILED_DATA_TOO_LARGE.
        dataBuilder.setIncludeDeviceName(true);
        for (int i = 0; i < serviceUUIDs.size(); i++) {
            UUID uuid = UUID.fromString(serviceUUIDs.get(i));
            dataBuilder.addServiceUuid(new ParcelUuid(uuid));
        }
        for (int i = 0; i < manufacturerData.size(); i++) {
            BluetoothMessage item = manufacturerData.get(i);
            // item.uuid is parsed as a decimal company identifier, so Apple's is "76"; hex text
            // such as "004C" throws NumberFormatException.
            dataBuilder.addManufacturerData(Integer.parseInt(item.uuid), item.data);
        }

        AdvertiseData data = dataBuilder.build();

        // Each call replaces the stored callback, so stopAdvertising can only stop the most recent
        // advertisement.
        advertiseCallback = new AdvertiseCallback() {

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                ULog.info("BLE", "Advertising started successfully");
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                switch (errorCode) {
                    case ADVERTISE_FAILED_DATA_TOO_LARGE:
                        ULog.error("BLE", "Failed to start advertising: Data too large");
                        break;
                    case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                        ULog.error("BLE", "Failed to start advertising: Too many advertisers");
                        break;
                    case ADVERTISE_FAILED_ALREADY_STARTED:
                        ULog.error("BLE", "Failed to start advertising: Already started");
                        break;
                    case ADVERTISE_FAILED_INTERNAL_ERROR:
                        ULog.error("BLE", "Failed to start advertising: Internal error");
                        break;
                    case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                        ULog.error("BLE", "Failed to start advertising: Feature unsupported");
                        break;
                    default:
                        ULog.error("BLE", "Failed to start advertising: Unknown error");
                        break;
                }
            }
        };

        advertiser.startAdvertising(settings, data, advertiseCallback);
    }

    /**
     * Sends to every device connected over GATT, as an indication when indicate is true and a
     * notification otherwise. Returns true even when no service matches.
     */
    public static boolean notifyCharacteristicChanged(String serviceUUID, String characteristicUUID, byte[] data, boolean indicate, int session) {
        // Without an open server nothing is sent; a matching service that lacks the characteristic
        // also returns false.
        if (gattServer == null) {
            return false;
        }
        List<BluetoothGattService> services = gattServer.getServices();
        UUID serviceUuid = UUID.fromString(serviceUUID);
        for (int i = 0; i < services.size(); i++) {
            if (serviceUuid.toString().equals(services.get(i).getUuid().toString())) {
                BluetoothGattService bgs = services.get(i);
                if (bgs == null) {
                    return false;
                }

                UUID characteristicUuid = UUID.fromString(characteristicUUID);
                BluetoothGattCharacteristic characteristic = bgs.getCharacteristic(characteristicUuid);
                if (characteristic == null) {
                    return false;
                }

                // The value is stored once on the characteristic and then pushed to every
                // connected device, so each device receives the same bytes.
                characteristic.setValue(data);
                List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                for (BluetoothDevice device : connectedDevices) {
                    gattServer.notifyCharacteristicChanged(device, characteristic, indicate);
                }
            }
        }
        return true;
    }
}
