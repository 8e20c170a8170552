/*
 * Static entry points that connect a game runtime to Android services. Named requests arrive at
 * HostManagerProxy, which looks up a public static method by reflection. If the method carries a
 * PrivacyGuard key and the host has a privacy checker, it runs only after that check passes. Most
 * methods work through Host.getCurrentHost() and return a neutral value when there is no host.
 * Asynchronous outcomes go back through CallbackNotifier.postResult or Host.onJavaResult, usually
 * wrapped in Host.RunOnGameThread. Shared static state covers a cached pixel ratio and CPU name,
 * one Messenger/MessageHandler pair handed to launched activities until cleanup(), and one audio
 * recording callback that register and unregister must pair up.
 */
package com.u3d.webglhost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.u3d.webglhost.appAuthSetting.AuthorizeSettingActivity;
import com.u3d.webglhost.audio.AudioFocusManager;
import com.u3d.webglhost.bluetooth.BeaconInfo;
import com.u3d.webglhost.bluetooth.BluetoothActivity;
import com.u3d.webglhost.bluetooth.BluetoothBridge;
import com.u3d.webglhost.bluetooth.BluetoothMessage;
import com.u3d.webglhost.bluetooth.CharacteristicInfo;
import com.u3d.webglhost.bluetooth.Device;
import com.u3d.webglhost.camera.CameraController;
import com.u3d.webglhost.camera.CameraOptions;
import com.u3d.webglhost.inspector.Page;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.profiler.performanceReporter.PerformanceReportMonitor;
import com.u3d.webglhost.runtime.mAnnotation.DeviceOrientationGuard;
import com.u3d.webglhost.runtime.privacy.PrivacyCallback;
import com.u3d.webglhost.runtime.privacy.PrivacyGuard;
import com.u3d.webglhost.runtime.privacy.PrivacyResult;
import com.u3d.webglhost.screen.ScreenUtil;
import com.u3d.webglhost.util.AppContextHolder;
import com.u3d.webglhost.util.BuildInfo;
import com.u3d.webglhost.util.FileUtil;
import com.u3d.webglhost.util.HexUtil;
import com.u3d.webglhost.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CodeUtils;
import unnamed.NotificationHelper;
import unnamed.NotificationManagerHolder;

/**
 * All members are static, so every caller shares the cached fields at the bottom. Most entry
 * points return false, 0, -1, null or an empty list, or simply return, when no current host
 * exists, rather than throwing.
 */
public class HostManager {
    /**
     * Always returns false.
     */
    public static boolean getIsRuntimeEnv() {
        return false;
    }

    /**
     * Public forwarders like this one sit beside private notify helpers. findMethodByName searches
     * getMethods(), which lists public methods only, so only the public name can be reached
     * through HostManagerProxy.
     */
    public static void notifyStartAccelerometerFail(int requestId) {
        HostManager.notifyStartAccelerometerFailure(requestId);
    }
    public static void notifyInvalidArgument(int requestId) {
        HostManager.notifyInvalidArgumentCode(requestId);
    }

    /**
     * Drops the event with no reply when there is no current host or the host has no current
     * activity. The event forwarders that follow, from BLEConnectionStateChange to
     * CharacteristicWriteRequest, use the same guard.
     */
    public static void BLECharacteristicChange(String deviceId, String serviceId, String characteristicId, String base64Value) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.onBLECharacteristicChange(deviceId, serviceId, characteristicId, base64Value);
    }
    public static void BLEConnectionStateChange(String mac_addr, boolean state) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.onBLEConnectionStateChange(mac_addr, state);
    }

    public static void BLEMTUChange(String mac_addr, int mtu) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.onBLEMTUChange(mac_addr, mtu);
    }

    public static void BLEPeripheralConnectionStateChange(String clientId, String deviceId, boolean state) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.onBLEPeripheralConnectionStateChange(clientId, deviceId, state);
    }

    public static void notifyStartAccelerometerOk(int positionId) {
        HostManager.notifyStartAccelerometerSuccess(positionId);
    }

    public static void CharacteristicReadRequest(String clientId, String characteristic, int handler) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.onCharacteristicReadRequest(clientId, characteristic, handler);
    }

    /**
     * offset and value reach the host exactly as received; nothing here checks the offset against
     * the array length.
     */
    public static void CharacteristicWriteRequest(String clientId, String characteristic, int offset, byte[] value) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.onCharacteristicWriteRequest(clientId, characteristic, offset, value);
    }

    public static void notifyStartDeviceMotionFail(int requestId) {
        HostManager.notifyStartDeviceMotionFailure(requestId);
    }

    /**
     * status is passed on as the success flag of the posted result.
     */
    public static void notifyCameraSuccess(int requestId, boolean status) {
        HostManager.notifyCameraCreated(requestId, status);
    }

    /**
     * The boolean goes on unchanged and becomes the success flag in notifyCameraFailed;
     * startCameraManager calls this only with false.
     */
    public static void notifyCameraFailure(int requestId, boolean status) {
        HostManager.notifyCameraFailed(requestId, status);
    }

    public static void notifyInvalidArgumentValue(int requestId) {
        HostManager.notifyInvalidArgumentValueCode(requestId);
    }

    public static void notifyFailureWithoutMessage(int requestId) {
        HostManager.notifyFailureNoMessage(requestId);
    }

    public static void notifySuccessWithoutMessage(int requestId) {
        HostManager.notifySuccessNull(requestId);
    }

    public static void notifyStartCompassOk(int requestId) {
        HostManager.notifyStartCompassSuccess(requestId);
    }

    public static void notifyCreateBLEPeripheralServerFail(int requestId) {
        HostManager.notifyBLEServerCreateFailed(requestId);
    }

    public static void notifyOperationNotPermittedCode(int requestId) {
        HostManager.notifyOperationNotPermittedFile(requestId);
    }

    public static void notifySetDeviceOrientationOk(int requestId) {
        HostManager.notifySetDeviceOrientationSuccess(requestId);
    }

    public static void notifyInternalError(int requestId) {
        HostManager.notifyInternalErrorPlain(requestId);
    }

    public static void notifyStartGyroscopeOk(int requestId) {
        HostManager.notifyStartGyroscopeSuccess(requestId);
    }

    public static void notifyPermissionDenied(int requestId) {
        HostManager.notifyPermissionDeniedCode(requestId);
    }

    public static void notifyBLESuccess(int requestId) {
        HostManager.notifySuccessNoMessage(requestId);
    }

    public static void notifyOperationNotPermittedGyroscope(int requestId) {
        HostManager.notifyOperationNotPermittedGyro(requestId);
    }

    public static void notifyStartGyroscopeFail(int requestId) {
        HostManager.notifyStartGyroscopeFailure(requestId);
    }

    public static void notifyStartCompassFail(int requestId) {
        HostManager.notifyStartCompassFailure(requestId);
    }

    /**
     * Dispatches a request by method name. An unguarded method, or any method when the host has no
     * privacy checker, is invoked at once with reqId and args. A method with a PrivacyGuard key
     * waits for the checker's verdict first. A null host makes the call a silent no-op with no
     * reply. Any exception thrown before requirePrivacy returns, including an unknown name, is
     * answered with a generic internal error on the game thread.
     */
    public static void HostManagerProxy(String methodName, int reqId, Object ...args) {
        ULog.info(TAG, CodeUtils.buildLine(reqId, "HostManagerProxy: ", methodName, ", requestId: ", ", args count: ").append(args.length).toString());
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        try {
            // Throws for a name that matches no public method; the catch below turns that into
            // notifyInternalError.
            Method method = findMethodByName(methodName);
            // Both inner branches invoke the method the same way; the DeviceOrientationGuard test
            // only decides whether the bypass is logged.
            if (!method.isAnnotationPresent(PrivacyGuard.class) || host.getPrivacyChecker() == null) {
                if (!method.isAnnotationPresent(DeviceOrientationGuard.class)) {
                    ULog.info(TAG, "No privacy checker found, bypass: " + methodName);
                    invokeMethodWithReqId(method, reqId, args);
                    return;
                }
                invokeMethodWithReqId(method, reqId, args);
                return;
            }
            // The annotation value is the key the checker sees, for example "startCompass" for
            // startCompass.
            String key = method.getAnnotation(PrivacyGuard.class).value();
            host.getPrivacyChecker().requirePrivacy(key, new PrivacyCallback() {

                // Looks up the current host pointer when the failure is reported, not when the
                // request arrived.
                private void reportPrivacyFailure(int requestId, PrivacyResult privacyResult) {
                    Host.onJavaResult(Host.getCurrentHost().getHostPtr(), requestId, false, privacyResult.getErrorNo(),
                            privacyResult.getErrorMessage());
                }

                @Override
                public void onPrivacyResult(String key, PrivacyResult result) {
                    // On a pass the method runs on whatever thread delivered the callback. Each
                    // guarded method posts its own result through Host.RunOnGameThread.
                    if (result.isPassed()) {
                        ULog.info(TAG, "Privacy check passed: " + key);
                        invokeWithRequestId(method, reqId, args);
                    } else {
                        ULog.info(TAG, "Privacy check failed: " + key + ", error: " + result.getErrorMessage());
                        // On failure the checker's own error number and message go back for this
                        // request id instead of invoking the method.
                        Host.RunOnGameThread(new Runnable() {

                            @Override
                            public void run() {
                                reportPrivacyFailure(reqId, result);
                            }
                        });
                    }
                }
            });
        } catch (Exception exception) {
            ULog.error(TAG, "HostManagerProxy: " + exception);
            Host.RunOnGameThread(() -> notifyInternalError(reqId));
        }
    }

    /**
     * Overrides the value getPixelRatio returns. Passing null clears the cache so the next
     * getPixelRatio reloads it from display density.
     */
    public static void SetPixelRatio(Float _pixelRatio) {
        ULog.info(TAG, StringBuilderHelper.create("SetPixelRatio ").append(_pixelRatio == null ? "null" : _pixelRatio.toString()).toString());
        pixelRatio = _pixelRatio;
    }

    /**
     * Public entry used by the privacy callback to reach the private invoker.
     */
    public static void invokeWithRequestId(Method method, int requestId, Object[] args) {
        HostManager.invokeMethodWithReqId(method, requestId, args);
    }

    public static void abandonAudioFocus() {
        AudioFocusManager.getInstance().abandonFocus();
    }

    /**
     * Always returns 1, whatever happens inside BluetoothBridge.addGattService. removeService,
     * startAdvertising, stopAdvertising, startBeaconDiscovery, stopBeaconDiscovery and
     * writeCharacteristicValue follow the same pattern.
     */
    public static int addService(String serviceId, ArrayList<CharacteristicInfo> characteristics) {
        BluetoothBridge.addGattService(serviceId, characteristics);
        return 1;
    }

    /**
     * Builds the shared handler and messenger lazily and reuses them until cleanup(). The
     * no-argument Handler constructor binds to the calling thread's Looper, so the first call must
     * come from a thread that has one. The Bluetooth and authorization-setting activities all
     * receive this same Messenger, so their replies land in one MessageHandler.
     */
    private static Messenger getMessenger() {
        if (messageHandler == null) {
            messageHandler = new MessageHandler();
        }
        if (messenger == null) {
            messenger = new Messenger(messageHandler);
        }
        return messenger;
    }

    private static void notifyBLEServerCreatedOk(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, "createBLEPeripheralServer:ok");
    }

    /**
     * Removes pending messages and drops both references, so the next getMessenger call builds a
     * fresh pair. A Messenger already put into an intent still targets the old handler.
     */
    public static void cleanup() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
        messenger = null;
    }

    /**
     * Does nothing without a host or activity. The disconnect uses the activity's application
     * context.
     */
    public static void closeBLEConnection(String deviceId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        Context context = host.getCurrentActivity();
        if (context == null) {
            return;
        }
        BluetoothBridge.disconnectGatt(context.getApplicationContext(), deviceId);
    }

    public static boolean closeBluetoothAdapter() {
        return BluetoothBridge.disableBluetooth();
    }

    /**
     * Maps a 0..65535 brightness through a two-part curve into the range [minVal, maxVal]. Input 0
     * gives n = 0, curve 0, and returns minVal. Input 39321 gives n ≈ 0.6, curve 1, and with min 0
     * and max 255 returns 1/12·255 = 21.25. Input 65535 gives n = 1, exp(0.44009/0.17883) ≈
     * 11.716, plus 0.2847 ≈ 12.0, which returns about maxVal.
     */
    public static float convertGammaToLinearFloat(float brightness, float minVal, float maxVal) {
        // Inputs above 65535 give n above 1, and negative inputs give a negative n.
        float brightnessNormalized = (brightness - 0) / 65535;
        // For n up to 0.6 the square-root branch yields 0..1; above 0.6 the exponential branch
        // yields larger values.
        float brightnessLinear = brightnessNormalized <= 0.6f ? (float)Math.sqrt((double)brightnessNormalized / 0.6f) : (float)Math.exp((double)(brightnessNormalized - 0.5599107f) / 0.17883277f) + 0.28466892f;
        // Clamping to [0, 12] keeps the scale below within [minVal, maxVal]. It also catches the
        // NaN-free negative case, since sqrt of a negative n returns NaN, and NaN fails both
        // comparisons and passes through unchanged.
        if (brightnessLinear <= 0.0f) {
            brightnessLinear = 0.0f;
        } else if (brightnessLinear >= 12.0f) {
            brightnessLinear = 12.0f;
        }
        // Linear rescale of the 0..12 curve value: a curve value of 6 with min 0 and max 100 gives
        // 50.
        return brightnessLinear / 12.0f * (maxVal - minVal) + minVal;
    }

    /**
     * A return of 1 only means the request was handed to the host along with requestId; the
     * connection outcome is not part of this return value. A return of 0 means no host or no
     * activity.
     */
    public static int createBLEConnection(String macAddress, int requestId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0;
        }
        if (host.getCurrentActivity() == null) {
            return 0;
        }
        host.createBLEConnection(macAddress, requestId);
        return 1;
    }

    /**
     * Privacy-guarded. A disabled adapter yields "operation not permitted". Otherwise
     * BluetoothBridge.openGattServer() decides: any nonzero return is treated as success, and 0 as
     * failure.
     */
    @PrivacyGuard("createBLEPeripheralServer")
    public static void createBLEPeripheralServer(int taskId) {
        if (!BluetoothBridge.isBluetoothEnabled()) {
            Host.RunOnGameThread(() -> notifyOperationNotPermittedBle(taskId));
            return;
        }
        int serviceId = BluetoothBridge.openGattServer();
        if (serviceId != 0) {
            Host.RunOnGameThread(() -> notifyBLEPeripheralServerCreated(taskId));
        } else {
            Host.RunOnGameThread(() -> notifyCreateBLEPeripheralServerFail(taskId));
        }
    }

    /**
     * Failure results in this class use code 1001 for "…:fail" messages and 1300001 for "operation
     * not permitted". Invalid-argument and generic results use 0.
     */
    private static void notifyBLEServerCreateFailed(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1001, "createBLEPeripheralServer:fail");
    }

    /**
     * Failure with code 0 and no message; invokeMethodWithReqId falls back to this through
     * notifyFailureWithoutMessage.
     */
    private static void notifyFailureNoMessage(int requestId) {
        CallbackNotifier.postResult(requestId, false, 0, null);
    }

    /**
     * Success with no message, reached from openBluetoothAdapter when the adapter is already on.
     */
    private static void notifySuccessNoMessage(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, null);
    }

    /**
     * Finishes the host's current activity; a no-op without a host or activity.
     */
    public static void finish() {
        Host currentHost = Host.getCurrentHost();
        if (currentHost == null) {
            return;
        }
        Activity activity = currentHost.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    /**
     * Missing arguments and bad argument values both produce this same failure text with code 0.
     */
    private static void notifyInvalidArgumentCode(int requestId) {
        CallbackNotifier.postResult(requestId, false, 0, "Invalid argument value!");
    }
    /**
     * Appends the fixed WEBSOCKET_GUID to the key, hashes the UTF-8 bytes with SHA-1 into a
     * 20-byte digest, and Base64-encodes it with flag 2. Returns null for a null or empty key, or
     * when SHA-1 is unavailable.
     */
    public static String generateAcceptString(String clientWebSocketKeyAnswer) {
        byte[] hashBytes;
        MessageDigest messageDigest;
        if (clientWebSocketKeyAnswer == null || clientWebSocketKeyAnswer.isEmpty()) {
            return null;
        }
        String seed = clientWebSocketKeyAnswer.concat(WEBSOCKET_GUID);
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        hashBytes = messageDigest.digest(seed.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(hashBytes, 2);
    }
    
    /**
     * Reads through the application context without checking for a host. Reports 0 on a low-RAM
     * device or while the system flags low memory.
     */
    public static long getAvailableMemory() {
        Object systemService = AppContextHolder.appContext.getSystemService("activity");
        ActivityManager activityManager = (ActivityManager)systemService;
        if (activityManager.isLowRamDevice()) {
            return 0L;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.lowMemory) {
            return 0L;
        }
        long limit = memoryInfo.availMem;
        long lowMemThreshold = memoryInfo.threshold;
        // Reports memory above the low-memory threshold. For example, availMem 3 GiB and threshold
        // 1 GiB give 2 GiB. availMem at or below the threshold gives 0, never a negative value.
        return limit > lowMemThreshold ? limit - lowMemThreshold : 0L;
    }

    /**
     * Returns null, not an empty list, when there is no host or activity.
     */
    public static ArrayList<CharacteristicInfo> getBLEDeviceCharacteristics(String clientId, String deviceId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return null;
        }
        if (host.getCurrentActivity() == null) {
            return null;
        }
        return BluetoothBridge.getCharacteristics(clientId, deviceId);
    }

    /**
     * 0 stands in for "no reading" when there is no host or activity.
     */
    public static int getBLEDeviceRSSI(String clientId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0;
        }
        if (host.getCurrentActivity() == null) {
            return 0;
        }
        return BluetoothBridge.getRssi(clientId);
    }

    /**
     * Returns an empty list without a host or activity, unlike getBLEDeviceCharacteristics, which
     * returns null.
     */
    public static ArrayList<String> getBLEDeviceServices(String clientId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return new ArrayList<String>(){};
        }
        if (host.getCurrentActivity() == null) {
            return new ArrayList<String>(){};
        }
        return BluetoothBridge.getServiceUuids(clientId);
    }

    /**
     * Returns -1 when there is no host or activity; otherwise it returns BluetoothBridge's value.
     */
    public static int getBLEMTU(String deviceId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return -1;
        }
        if (host.getCurrentActivity() == null) {
            return -1;
        }
        return BluetoothBridge.getMtu(deviceId);
    }

    /**
     * The host only gates the call; the BatteryManager comes from the application context. Returns
     * 0 with no host.
     */
    public static int getBatteryLevel() {
        if (Host.getCurrentHost() == null) {
            return 0;
        }
        Context context = AppContextHolder.appContext;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(4);
    }

    /**
     * Compares the BatteryManager int property with id 6 against 2; returns false with no host.
     */
    public static boolean getBatteryStatus() {
        if (Host.getCurrentHost() == null) {
            return false;
        }
        Context context = AppContextHolder.appContext;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(6) == 2;
    }

    public static ArrayList<BeaconInfo> getBeacons() {
        return BluetoothBridge.getBeacons();
    }

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED, the same test the other permission
     * getters spell out.
     */
    public static boolean getBluetoothGranted() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        int res = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH");
        return res == 0;
    }

    /**
     * True only when both read and write calendar permissions are granted; one of the two alone
     * gives false.
     */
    public static boolean getCalenderGranted() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        int writeResult = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_CALENDAR");
        int readResult = ContextCompat.checkSelfPermission(context, "android.permission.READ_CALENDAR");
        
        return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean getCameraGranted() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        int cameraResult = ContextCompat.checkSelfPermission(context, "android.permission.CAMERA");
        return cameraResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs and returns null with no host; the service filter goes to BluetoothBridge unchanged.
     */
    public static ArrayList<Device> getConnectedBluetoothDevices(ArrayList<String> services) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            ULog.error("HostBluetooth", "Host is null");
            return null;
        }
        return BluetoothBridge.findConnectedDevices(services);
    }

    /**
     * SUPPORTED_ABIS is ordered with the preferred ABI first, so this is the primary ABI.
     * "Unknown" is returned only when there is no host.
     */
    public static String getCpuABI() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return "Unknown";
        }
        Context context = host.getContext();
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Double-checked caching: the first check skips the lock once a name is cached, and the
     * second, inside the lock, stops a second thread from re-reading the file.
     */
    public static String getCpuName() {
        if (HostManager.cpuName != null) {
            return HostManager.cpuName;
        }
        synchronized (HostManager.class) {
            if (HostManager.cpuName != null) {
                return HostManager.cpuName;
            }
            // Scans /proc/cpuinfo for the first line containing "Hardware". The try-with-resources
            // closes both readers on every path.
            try (Reader reader = new FileReader("/proc/cpuinfo");
                 BufferedReader br = new BufferedReader(reader)) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (!line.contains("Hardware")) continue;
                    // Splits on a colon followed by whitespace and keeps the last piece.
                    // "Hardware\t: X1" becomes ["Hardware\t", "X1"], giving "X1". A matching line
                    // with no such separator is cached whole.
                    String[] parts = line.split(":\\s+");
                    return HostManager.cpuName = parts[parts.length - 1];
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Also cached after an IOException or when no line matches, so the file is read at
            // most once per process.
            return HostManager.cpuName = "Unknown";
        }
    }

    /**
     * Derived from getCpuABI. "arm64-v8a" gives ARM64, "armeabi-v7a" gives ARM, "x86_64" gives
     * x86_64, "x86" gives x86, and the no-host "Unknown" gives "Unknown".
     */
    public static String getCpuType() {
        String abi = HostManager.getCpuABI();
        if (abi.contains("arm")) {
            if (abi.contains("64")) {
                return "ARM64";
            }
            return "ARM";
        }
        if (abi.contains("x86")) {
            if (abi.contains("64")) {
                return "x86_64";
            }
            return "x86";
        }
        return "Unknown";
    }

    /**
     * Returns the host context's Configuration.orientation, or 1 when there is no host.
     */
    public static int getDeviceOrientation() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 1;
        }
        Context context = host.getContext();
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Without a host, returns a monitor value built from two zeros.
     */
    public static PerformanceReportMonitor.JavaMonitorPerf getEpochAvgPerf() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return new PerformanceReportMonitor.JavaMonitorPerf(0.0f, 0.0f);
        }
        return host.perfReportMonitor.getEpochAvgPerf();
    }

    /**
     * Hashes a file with the named algorithm and returns the digest as hex text. It returns "" for
     * a blank path, a missing file, an unknown algorithm or a read error; each of those errors is
     * printed.
     */
    public static String getFileDigestToString(String path, String algorithm) {
        String result;
        byte[] digest = null;
        File file = null;
        DigestInputStream digestInputStream = null;
        int buildInfoValue = BuildInfo.value;
        if (!StringUtil.isBlank(path)) {
            file = new File(path);
        }
        if (file != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                FileInputStream fileInputStream = new FileInputStream(file);
                digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
                // 262144 bytes is a 256 KiB chunk. The loop body is empty because each read
                // already feeds the MessageDigest inside the DigestInputStream.
                byte[] buffer = new byte[262144];
                while (digestInputStream.read(buffer) > 0) {
                }
                // The digest is taken only after read returns -1 (or 0) at end of stream.
                digest = digestInputStream.getMessageDigest().digest();
            }
            catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }
            finally {
                // Closing the DigestInputStream also closes the FileInputStream it wraps. If the
                // FileInputStream could not be opened, nothing was opened, so nothing needs
                // closing.
                if (digestInputStream != null) {
                    try {
                        digestInputStream.close();
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
            }
        }
        result = "";
        if (digest != null) {
            char[] HEX_DIGITS = HexUtil.HEX_DIGITS;
            int length = digest.length;
            if (length > 0) {
                // Two hex characters per byte: a 32-byte SHA-256 digest gives 64 characters.
                char[] hexChars = new char[length << 1];
                int offset = 0;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        result = new String(hexChars);
                        break;
                    }
                    byte value = digest[index];
                    // Shifting and masking with 0xF yields a 0..15 index even for negative bytes.
                    // For byte -85 (0xAB), -85 >> 4 = -6 and -6 & 0xF = 10, then -85 & 0xF = 11,
                    // so HEX_DIGITS[10] and HEX_DIGITS[11] are written.
                    hexChars[offset++] = HEX_DIGITS[value >> 4 & 0xF];
                    hexChars[offset++] = HEX_DIGITS[value & 0xF];
                    ++index;
                }
            }
        }
        return result;
    }

    /**
     * On the two manufacturers named below, a vendor setting is read first. The first needs the
     * value 1 and the second the value 4; a present setting with any other value returns false
     * without trying anything else. The PowerManager fallback runs only when that setting is
     * missing, or on other devices. It asks PowerManager whether battery saver is on.
     */
    public static boolean getIsLowPowerModeEnabled() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        // The host only gates the call; the service and the content resolver both come from the
        // application context.
        Context context = AppContextHolder.appContext;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            ContentResolver contentResolver = AppContextHolder.appContext.getContentResolver();
            try {
                // Settings.System.getInt without a default throws SettingNotFoundException when
                // the key is absent, and that exception is what leads to the PowerManager
                // fallback.
                return Settings.System.getInt(contentResolver, "POWER_SAVE_MODE_OPEN") == 1;
            }
            catch (Settings.SettingNotFoundException settingNotFoundException) {
                if (powerManager == null) {
                    return false;
                }
                return powerManager.isPowerSaveMode();
            }
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            ContentResolver contentResolver = AppContextHolder.appContext.getContentResolver();
            try {
                return Settings.System.getInt(contentResolver, "SmartModeStatus") == 4;
            }
            catch (Settings.SettingNotFoundException settingNotFoundException2) {
                if (powerManager == null) {
                    return false;
                }
                return powerManager.isPowerSaveMode();
            }
        }
        if (powerManager == null) {
            return false;
        }
        return powerManager.isPowerSaveMode();
    }

    /**
     * Returns the host's keyboard height, or 0 with no host.
     */
    public static int getKeyboardHeight() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0;
        }
        return host.getKeyboardHeight();
    }

    /**
     * True if either the "gps" or the "network" provider is enabled; false with no host or no
     * LocationManager.
     */
    public static boolean getLocationEnabled() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        Object systemService = context.getSystemService("location");
        LocationManager locationManager = (LocationManager)systemService;
        if (locationManager == null) {
            return false;
        }
        boolean isGpsEnabled = locationManager.isProviderEnabled("gps");
        boolean isNetworkEnabled = locationManager.isProviderEnabled("network");
        return isGpsEnabled || isNetworkEnabled;
    }

    /**
     * Checks only ACCESS_FINE_LOCATION, so an app granted only coarse location gets false.
     */
    public static boolean getLocationGranted() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        int locationResult = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        return locationResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports total device RAM from MemoryInfo.totalMem (not available memory) and logs it; 0 with
     * no host or no ActivityManager.
     */
    public static long getMemorySizeInBytes() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0L;
        }
        Context context = host.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        ULog.info("Memory", StringBuilderHelper.create("getMemorySizeInBytes: ").append(memoryInfo.totalMem).toString());
        long limit = memoryInfo.totalMem;
        return limit;
    }

    /**
     * Returns the top offset of the window's content view, in pixels, within its parent; a view
     * not yet laid out reports 0.
     */
    public static int getMenuHeight() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0;
        }
        Context context = host.getCurrentActivity();
        if (context == null) {
            return 0;
        }
        return ((Activity)context).getWindow().findViewById(android.R.id.content).getTop();
    }

    /**
     * True only when RECORD_AUDIO is granted; false with no host.
     */
    public static boolean getMicrophoneGranted() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        int microphoneResult = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO");
        return microphoneResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API level O onward it asks NotificationManager.areNotificationsEnabled(). Earlier
     * releases go through NotificationManagerHolder and NotificationHelper instead.
     */
    public static boolean getNotificationGranted() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        }
        NotificationManagerHolder notification = new NotificationManagerHolder(context);
        return NotificationHelper.isEnabled(notification.notificationManager);
    }

    /**
     * Loads display density once and caches it. For example, density 2.75 is cached and returned
     * on every later call until SetPixelRatio changes it. A missing host returns 1.0 without
     * caching, so a later call with a host still loads the real value.
     */
    public static float getPixelRatio() {
        if (HostManager.pixelRatio == null) {
            Host host = Host.getCurrentHost();
            if (host == null) {
                return 1.0f;
            }
            Context context = host.getContext();
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            float density = displayMetrics.density;
            HostManager.pixelRatio = Float.valueOf(density);
            ULog.info(TAG, StringBuilderHelper.create("loaded PixelRatio: ").append(HostManager.pixelRatio).append(", context ").append(context.getClass().getCanonicalName()).toString());
            return HostManager.pixelRatio.floatValue();
        }
        return HostManager.pixelRatio.floatValue();
    }

    /**
     * Puts the status bar height in one of four slots chosen by screen orientation: slot 0 for
     * portrait, 1 for reverse landscape, 2 for reverse portrait and 3 for landscape. The other
     * slots are 0. Returns null without a host or activity.
     */
    public static float[] getSafeArea() {
        float[] safeArea;
        Host host = Host.getCurrentHost();
        if (host == null) {
            return null;
        }
        Activity activity = host.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        int screenOrientation = HostManager.getScreenOrientation();
        int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
                safeArea = new float[]{0.0f, 0.0f, 0.0f, statusBarHeight};
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: {
                safeArea = new float[]{0.0f, 0.0f, statusBarHeight, 0.0f};
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
                safeArea = new float[]{statusBarHeight, 0.0f, 0.0f, 0.0f};
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: {
                safeArea = new float[]{0.0f, statusBarHeight, 0.0f, 0.0f};
                break;
            }
            default: {
                return null;
            }
        }
        return safeArea;
    }

    /**
     * Maps display rotation onto ActivityInfo orientation constants: 90 gives LANDSCAPE, 270 gives
     * REVERSE_LANDSCAPE and 180 gives REVERSE_PORTRAIT. Rotation 0, no host and no WindowManager
     * all give PORTRAIT.
     */
    public static int getScreenOrientation() {
        if (Host.getCurrentHost() == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        Context usedContext = AppContextHolder.appContext;
        WindowManager windowManager = (WindowManager) usedContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_270: {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                case Surface.ROTATION_180: {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                case Surface.ROTATION_90: {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                case Surface.ROTATION_0: {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Looks up the framework "status_bar_height" dimension by name and returns its size in pixels;
     * returns 0 with no host.
     */
    public static int getStatusBarHeight() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0;
        }
        Context context = host.getContext();
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Returns 0 with no host or activity and -2 when the window follows the system setting but
     * that setting cannot be read. An explicit window brightness is returned unchanged. Following
     * the system value, 128 gives 128/255 ≈ 0.502.
     */
    public static float getSubScreenBrightness() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return 0.0f;
        }
        Context context = host.getCurrentActivity();
        if (context == null) {
            return 0.0f;
        }
        Activity activity = (Activity)context;
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        // -1 means the window follows the system brightness setting
        if (screenBrightness == -1.0f) {
            int systemBrightness;
            try {
                systemBrightness = Settings.System.getInt(activity.getApplicationContext().getContentResolver(), "screen_brightness");
            }
            catch (Settings.SettingNotFoundException e) {
                return -2.0f;
            }
            // The 0..255 setting is scaled and clamped to [0, 1], the range a window's
            // screenBrightness uses.
            float linearBrightness = systemBrightness / 255.0f;
            if (linearBrightness <= 0.0f) {
                return 0.0f;
            }
            if (linearBrightness >= 1.0f) {
                return 1.0f;
            }
            return linearBrightness;
        }
        return screenBrightness;
    }

    /**
     * Asks the WifiManager from the application context; false when there is no host or no
     * WifiManager.
     */
    public static boolean getWifiEnabled() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return false;
        }
        Context context = host.getContext();
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Same failure text and code as notifyInvalidArgumentCode; setDeviceOrientation uses this one
     * for a value other than landscape or portrait.
     */
    private static void notifyInvalidArgumentValueCode(int requestId) {
        CallbackNotifier.postResult(requestId, false, 0, "Invalid argument value!");
    }

    /**
     * Asks the host to hide the keyboard, passing an empty string; a no-op without a host.
     */
    public static void hideKeyboard() {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.onHideKeyboard("");
    }

    /**
     * The success result for setDeviceOrientation, reached through notifySetDeviceOrientationOk.
     */
    private static void notifySetDeviceOrientationSuccess(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, "setDeviceOrientation:ok");
    }

    /**
     * Forwards both flags to the host; ignored when there is no host.
     */
    public static void initPerfReportMonitor(boolean isDevMode, boolean isPreviewEnv) {
        Host host = Host.getCurrentHost();
        if (host != null) {
            host.initPerfReportMonitor(isDevMode, isPreviewEnv);
        }
    }

    /**
     * Returns whether the adapter is enabled, the same check openBluetoothAdapter and
     * createBLEPeripheralServer use.
     */
    public static boolean isBluetoothAdapterAvailable() {
        return BluetoothBridge.isBluetoothEnabled();
    }

    public static boolean isBluetoothAdapterDiscovering() {
        return BluetoothBridge.isDiscovering();
    }

    /**
     * Logs and returns false with no host; otherwise BluetoothBridge decides.
     */
    public static boolean isBluetoothDevicePaired(String deviceId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            ULog.error("HostBluetooth", "Host is null");
            return false;
        }
        return BluetoothBridge.isDevicePaired(deviceId);
    }

    /**
     * accelerometer_rotation set to 0 means auto-rotate is off, which is reported here as locked.
     * A missing setting is printed and reported as not locked.
     */
    public static boolean isRotationLocked(Context context) {
        int i;
        try {
            i = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation");
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return i == 0;
    }

    /**
     * Same code 1300001 and message as the other "operation not permitted" helpers;
     * startDeviceMotionListening reaches it when a sensor is missing.
     */
    private static void notifyPermissionDeniedCode(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1300001, "operation not permitted");
    }

    private static void notifyStartAccelerometerSuccess(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, "startAccelerometer:ok");
    }

    /**
     * Sent when the host's startAccelerometer returns a nonzero value.
     */
    private static void notifyStartAccelerometerFailure(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1001, "startAccelerometer:fail, has enable, should stop pre operation");
    }

    private static void notifyOperationNotPermittedBluetooth(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1300001, "operation not permitted");
    }

    /**
     * The pairing request carries requestId into BluetoothBridge; without a host it only logs.
     */
    public static void makeBluetoothPair(String deviceId, String pin, int requestId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            ULog.error("HostBluetooth", "Host is null");
            return;
        }
        BluetoothBridge.pairDevice(deviceId, pin, requestId);
    }

    private static void notifyStartCompassSuccess(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, "startCompass:ok");
    }

    /**
     * Despite the name, this forwards to BluetoothBridge.setCharacteristicNotify with all five
     * values; it is skipped without a host or activity.
     */
    public static void notifyBLECharacteristicValueChange(String deviceId, String serviceId, String characteristicId, boolean success, String valueBase64) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        BluetoothBridge.setCharacteristicNotify(deviceId, serviceId, characteristicId, success, valueBase64);
    }

    private static void notifyStartCompassFailure(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1001, "startCompass:fail, has enable, should stop pre operation");
    }

    /**
     * Privacy-guarded. An adapter that is already on answers success at once. Otherwise
     * BluetoothActivity is launched with the shared Messenger, so any reply it sends arrives in
     * MessageHandler.handleMessage. A missing host only logs and leaves the request unanswered.
     */
    @PrivacyGuard("openBluetoothAdapter")
    public static void openBluetoothAdapter(final int requestId) {
        if (BluetoothBridge.isBluetoothEnabled()) {
            Host.RunOnGameThread(() -> notifyBLESuccess(requestId));
            return;
        }
        Host host = Host.getCurrentHost();
        if (host == null) {
            ULog.error("HostBluetooth", "Host is null");
            return;
        }
        ULog.info("HostBluetooth", "openBluetoothAdapter: " + requestId);
        Context context = host.getContext();
        // The extras carry the shared Messenger, a request type string and the request id for
        // BluetoothActivity.
        Intent intent = new Intent(context, BluetoothActivity.class);
        intent.putExtra("messenger", getMessenger());
        intent.putExtra("reqType", "openBluetoothAdapter");
        intent.putExtra("reqId", requestId);
        context.startActivity(intent);
    }

    /**
     * Launches the same BluetoothActivity with a different reqType and no check on adapter state.
     */
    public static void openSystemBluetoothSetting(final int requestId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            ULog.error("HostBluetooth", "Host is null");
            return;
        }
        ULog.info("HostBluetooth", "openSystemBluetoothSetting: " + requestId);
        Context context = host.getContext();
        Intent intent = new Intent(context, BluetoothActivity.class);
        intent.putExtra("messenger", getMessenger());
        intent.putExtra("reqType", "openSystemBluetoothSetting");
        intent.putExtra("reqId", requestId);
        context.startActivity(intent);
    }

    private static void notifyOperationNotPermittedGyro(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1300001, "operation not permitted");
    }

    /**
     * Forwards to the inspector Page singleton with no host check.
     */
    public static void pageStartScreencast(String type, int quality, int width, int height) {
        Page.getInstance().startScreencast(type, quality, width, height);
    }

    public static void pageStopScreencast() {
        Page.getInstance().stopScreencast();
    }

    private static void notifyStartDeviceMotionSuccess(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, "startDeviceMotionListening:ok");
    }

    private static void notifyStartDeviceMotionFailure(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1001, "startDeviceMotionListening:fail, has enable, should stop pre operation");
    }

    /**
     * Skipped without a host or activity; the read result is not returned here.
     */
    public static void readBLECharacteristicValue(String deviceId, String serviceId, String characteristicId) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        BluetoothBridge.readCharacteristic(deviceId, serviceId, characteristicId);
    }

    /**
     * createRecordingCallback reuses an existing callback. Because the field is kept across calls,
     * a second register without an unregister hands the same callback object to AudioManager
     * again. A null handler is passed for callback delivery.
     */
    public static void registerAudioRecordingListener() {
        if (Host.getCurrentHost() == null) {
            return;
        }
        HostManager.createRecordingCallback();
        AudioManager audioManager = AudioFocusManager.getInstance().getAudioManager();
        audioManager.registerAudioRecordingCallback(audioRecordingCallback, null);
    }

    /**
     * Always returns 1.
     */
    public static int removeService(String serviceId) {
        BluetoothBridge.removeService(serviceId);
        return 1;
    }

    public static void reportGeneralMetric(String data) {
        Host host = Host.getCurrentHost();
        if (host != null) {
            host.reportGeneralMetrics(data);
        }
    }

    /**
     * Returns AudioFocusManager's result for the requested mode.
     */
    public static boolean requestAudioFocus(boolean playbackFlag) {
        return AudioFocusManager.getInstance().requestFocusForMode(playbackFlag);
    }

    /**
     * reRunScript runs on the UI thread, posted there from whichever thread called this.
     */
    public static void restartGame() {
        final Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        Host.runOnUiThread(() -> host.reRunScript());
    }

    private static void notifyStartGyroscopeSuccess(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, "startGyroscope:ok");
    }

    /**
     * Forwards request id and payload to the host; dropped with no host.
     */
    public static void sendVConsole(int reqId, String reqData) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.sendVConsole(reqId, reqData);
    }

    /**
     * Skipped without a host or activity.
     */
    public static void setBLEMTU(String deviceId, int mtu) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.setBLEMTU(deviceId, mtu);
    }

    /**
     * Reached through HostManagerProxy with args as an Object[]. Only "landscape" and "portrait"
     * are accepted, compared case-sensitively. Missing args give notifyInvalidArgument, and any
     * other string gives notifyInvalidArgumentValue.
     */
    @DeviceOrientationGuard("setDeviceOrientation")
    public static void setDeviceOrientation(int requestId, Object[] args) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        if (args == null || args.length == 0) {
            Host.RunOnGameThread(() -> notifyInvalidArgument(requestId));
            return;
        }
        // A non-String first argument throws ClassCastException; when called through the proxy,
        // that becomes a no-message failure in invokeMethodWithReqId.
        String orientation = (String)args[0];
        if (!"landscape".equals(orientation) && !"portrait".equals(orientation)) {
            Host.RunOnGameThread(() -> notifyInvalidArgumentValue(requestId));
            return;
        }
        host.onSetDeviceOrientation(orientation, requestId);
        // Success is posted as soon as the host call returns, not when the rotation is visible.
        Host.RunOnGameThread(() -> notifySetDeviceOrientationOk(requestId));
    }

    /**
     * Only logs a warning; the flag has no effect.
     */
    public static void setEnableDebug(boolean enable) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        ULog.warn(TAG, "setEnableDebug is currently unavailable");
    }

    /**
     * Forwards the flag to the host; ignored with no host.
     */
    public static void setKeepScreenOn(boolean keepScreenOn) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.onSetKeepScreenOn(keepScreenOn);
    }

    public static boolean setSpeakerOn(boolean toSpeaker) {
        return AudioFocusManager.getInstance().setSpeakerOn(toSpeaker);
    }

    /**
     * The value is passed to the host unchanged, with no clamping here.
     */
    public static void setSubScreenBrightness(float brightness) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.onScreenBrightnessChange(brightness);
    }

    /**
     * Forwards the effect string to the host; ignored with no host.
     */
    public static void setSubVisualEffectOnCapture(String effect) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.onSetVisualEffectOnCapture(effect);
    }

    /**
     * All five keyboard parameters go to the host unchanged.
     */
    public static void showKeyboard(String v, int cursor, boolean confirmHold, boolean confirmValue, String callback) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.onShowKeyboard(v, cursor, confirmHold, confirmValue, callback);
    }

    /**
     * Privacy-guarded. A host without an accelerometer gets "operation not permitted". Otherwise
     * args[0] goes to the host, a return of 0 posts startAccelerometer:ok and any other value
     * posts the 1001 failure.
     */
    @PrivacyGuard("startAccelerometer")
    public static void startAccelerometer(int requestId, Object[] args) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        if (!host.isAccelerometerAvailable()) {
            Host.RunOnGameThread(() -> notifyOperationNotPermittedPlainCode(requestId));
            return;
        }
        // An empty args array reaches invokeMethodWithReqId's single-argument branch; that invoke
        // fails for this two-parameter method and is reported as a failure there.
        int res = host.startAccelerometer((String)args[0]);
        if (res != 0) {
            Host.RunOnGameThread(() -> notifyStartAccelerometerFail(requestId));
        } else {
            Host.RunOnGameThread(() -> notifyStartAccelerometerOk(requestId));
        }
    }

    /**
     * All six values go to BluetoothBridge.startAdvertising in the same order; always returns 1.
     */
    public static int startAdvertising(boolean advertisingType, String advertisingIntervalMs, ArrayList<String> broadcastChannels, ArrayList<BluetoothMessage> advertisingDelay, BeaconInfo responseTimeout, String enableMaskRaw) {
        BluetoothBridge.startAdvertising(advertisingType, advertisingIntervalMs, broadcastChannels, advertisingDelay, responseTimeout, enableMaskRaw);
        return 1;
    }

    /**
     * Launches AuthorizeSettingActivity with the shared Messenger and request id, so its reply
     * arrives through MessageHandler; without a host it only logs.
     */
    public static void startAppAuthSettingActivity(int requestId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            ULog.error("HostAppAuthSetting", "Host is null");
            return;
        }
        ULog.info("HostAppAuthSetting", "startAppAuthSettingActivity: " + requestId);
        Context context = host.getContext();
        Intent intent = new Intent(context, AuthorizeSettingActivity.class);
        intent.putExtra("messenger", getMessenger());
        intent.putExtra("reqId", requestId);
        context.startActivity(intent);
    }

    /**
     * Starts a BluetoothBridge LE scan and returns 1.
     */
    public static int startBeaconDiscovery(ArrayList<String> systemUtf8String, boolean optionalUnknownStruDataLength) {
        BluetoothBridge.startLeScan();
        return 1;
    }

    /**
     * The result is BluetoothBridge.startDiscovery's return value.
     */
    public static boolean startBluetoothDevicesDiscovery(ArrayList<String> serviceUuids, boolean scanMode, int interval, String callback) {
        return BluetoothBridge.startDiscovery();
    }

    /**
     * Privacy-guarded, with no host check. args[0] must be a CameraOptions.
     * CameraController.startCamera's boolean decides between notifyCameraSuccess and
     * notifyCameraFailure, and also becomes the posted success flag.
     */
    @PrivacyGuard("startCameraManager")
    public static void startCameraManager(int requestId, Object[] args) {
        ULog.info(TAG, "startCameraManager: " + requestId);
        CameraOptions option = (CameraOptions)args[0];
        boolean result = CameraController.startCamera(option);
        if (result) {
            Host.RunOnGameThread(() -> notifyCameraSuccess(requestId, result));
        } else {
            Host.RunOnGameThread(() -> notifyCameraFailure(requestId, result));
        }
    }

    /**
     * Privacy-guarded and takes no args. A missing magnetometer gives "operation not permitted". A
     * host startCompass result of 0 means ok, and any other value is the 1001 failure.
     */
    @PrivacyGuard("startCompass")
    public static void startCompass(int requestId) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        if (!host.isMagnetometerAvailable()) {
            Host.RunOnGameThread(() -> notifyOperationNotPermittedCode(requestId));
            return;
        }
        int result = host.startCompass();
        if (result != 0) {
            Host.RunOnGameThread(() -> notifyStartCompassFail(requestId));
        } else {
            Host.RunOnGameThread(() -> notifyStartCompassOk(requestId));
        }
    }

    /**
     * Privacy-guarded. Both a gyroscope and an accelerometer are required; if either is missing,
     * notifyPermissionDenied answers.
     */
    @PrivacyGuard("startDeviceMotionListening")
    public static void startDeviceMotionListening(int requestId, Object[] args) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        // A single missing sensor is enough to refuse the request.
        if (!host.isGyroscopeAvailable() || !host.isAccelerometerAvailable()) {
            Host.RunOnGameThread(() -> notifyPermissionDenied(requestId));
            return;
        }
        int result = host.startDeviceMotionListening((String)args[0]);
        if (result != 0) {
            Host.RunOnGameThread(() -> notifyStartDeviceMotionFail(requestId));
        } else {
            Host.RunOnGameThread(() -> notifyStartDeviceMotionOk(requestId));
        }
    }

    /**
     * Privacy-guarded. A missing gyroscope gives "operation not permitted". args[0] goes to
     * host.startGyroscope, and 0 means ok.
     */
    @PrivacyGuard("startGyroscope")
    public static void startGyroscope(int requestId, Object[] args) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        if (!host.isGyroscopeAvailable()) {
            Host.RunOnGameThread(() -> notifyOperationNotPermittedGyroscope(requestId));
            return;
        }
        int result = host.startGyroscope((String)args[0]);
        if (result != 0) {
            Host.RunOnGameThread(() -> notifyStartGyroscopeFail(requestId));
        } else {
            Host.RunOnGameThread(() -> notifyStartGyroscopeOk(requestId));
        }
    }

    /**
     * Carries the "startRecorderManager" privacy key. Once the check passes it only logs and posts
     * a success with no message.
     */
    @PrivacyGuard("startRecorderManager")
    public static void startRecorderManagerPlaceHolder(int requestId) {
        ULog.info(TAG, "startRecorderManagerPlaceHolder: " + requestId);
        Host.RunOnGameThread(() -> notifySuccessWithoutMessage(requestId));
    }

    public static int stopAdvertising() {
        BluetoothBridge.stopAdvertising();
        return 1;
    }

    public static int stopBeaconDiscovery() {
        BluetoothBridge.stopLeScan();
        return 1;
    }

    /**
     * Returns BluetoothBridge.cancelDiscovery's result.
     */
    public static boolean stopBluetoothDevicesDiscovery() {
        return BluetoothBridge.cancelDiscovery();
    }

    private static void notifyStartGyroscopeFailure(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1001, "startGyroscope:fail, has enable, should stop pre operation");
    }

    /**
     * Sets AudioFocusManager's pause-on-interrupt flag.
     */
    public static void toggleAudioPlaybackInterruptionBegin(boolean val) {
        AudioFocusManager.getInstance().setPauseOnInterrupt(val);
    }

    /**
     * Sets AudioFocusManager's resume-on-interrupt flag.
     */
    public static void toggleAudioPlaybackInterruptionEnd(boolean val) {
        AudioFocusManager.getInstance().setResumeOnInterrupt(val);
    }

    /**
     * Returns FileUtil.saveTmpUriToFile's result for the two paths.
     */
    public static boolean trySaveTmpUriToFile(String destPath, String filePath) {
        return FileUtil.saveTmpUriToFile(destPath, filePath);
    }

    private static void notifyOperationNotPermittedFile(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1300001, "operation not permitted");
    }

    /**
     * Clearing the field after unregistering lets a later registerAudioRecordingListener build a
     * new callback. With no host the callback stays registered and the field is kept.
     */
    public static void unregisterAudioRecordingListener() {
        if (Host.getCurrentHost() == null) {
            return;
        }
        if (audioRecordingCallback != null) {
            AudioManager audioManager = AudioFocusManager.getInstance().getAudioManager();
            audioManager.unregisterAudioRecordingCallback(audioRecordingCallback);
            audioRecordingCallback = null;
        }
    }

    public static void updateKeyboard(String v) {
        Host host = Host.getCurrentHost();
        if (host == null) {
            return;
        }
        host.onUpdateKeyboard(v);
    }

    private static void notifySuccessNull(int requestId) {
        CallbackNotifier.postResult(requestId, true, 0, null);
    }

    /**
     * Public route to the private "createBLEPeripheralServer:ok" helper.
     */
    public static void notifyBLEPeripheralServerCreated(int requestId) {
        HostManager.notifyBLEServerCreatedOk(requestId);
    }

    public static void writeBLECharacteristicValue(String deviceId, String serviceId, String characteristicId, byte[] value, String extra) {
        Host host = Host.getCurrentHost();
        if (host == null || host.getCurrentActivity() == null) {
            return;
        }
        host.writeBLECharacteristicValue(deviceId, serviceId, characteristicId, value, extra);
    }

    /**
     * Hands the value and confirm flag to BluetoothBridge and always returns 1.
     */
    public static int writeCharacteristicValue(String clientId, String characteristic, byte[] value, boolean confirm, int handler) {
        BluetoothBridge.notifyCharacteristicChanged(clientId, characteristic, value, confirm, handler);
        return 1;
    }

    public static void notifyOperationNotPermittedPlainCode(int requestId) {
        HostManager.notifyOperationNotPermittedPlain(requestId);
    }

    public static void notifyOperationNotPermittedBle(int requestId) {
        HostManager.notifyOperationNotPermittedBluetooth(requestId);
    }

    public static void notifyStartDeviceMotionOk(int requestId) {
        HostManager.notifyStartDeviceMotionSuccess(requestId);
    }

    /**
     * Public wrapper over containsCaptureSource, called from the recording callback.
     */
    public static boolean hasRecordingSource(List<AudioRecordingConfiguration> configs) {
        return containsCaptureSource(configs);
    }

    /**
     * Matches on name only and returns the first public method with that name, in getMethods()
     * order. Private helpers can never be found, and inherited public Object methods can. An
     * unmatched name throws, which HostManagerProxy reports as an internal error.
     */
    private static Method findMethodByName(String methodName) throws Exception {
        Method[] methods = HostManager.class.getMethods();
        for (int i = 0; i < methods.length; ++i) {
            Method method = methods[i];
            if (!method.getName().equals(methodName)) continue;
            return method;
        }
        throw new Exception("Method not found: " + methodName);
    }

    /**
     * No args invokes method(requestId), so the target must take only an int. Otherwise it invokes
     * method(requestId, args) with the whole array as the second parameter, so the target must
     * take (int, Object[]). Any reflection failure, including a wrong parameter count or an
     * exception inside the target, is logged and answered with a no-message failure.
     */
    private static void invokeMethodWithReqId(Method method, int requestId, Object ...args) {
        try {
            if (args == null || args.length == 0) {
                method.invoke(null, requestId);
            } else {
                method.invoke(null, requestId, args);
            }
        } catch (Exception exception) {
            ULog.info(TAG, StringBuilderHelper.create("InvokeMethodWithReqId: ").append(method.getName()).append(", reqId: ").append(requestId).append(", args: ").append(args).append(", error: ").append(exception).toString());
            Host.RunOnGameThread(() -> notifyFailureWithoutMessage(requestId));
        }
    }

    /**
     * errorCode is really the success flag; code 1000 and "createCamera failed" are fixed.
     */
    private static void notifyCameraFailed(int requestId, boolean errorCode) {
        CallbackNotifier.postResult(requestId, errorCode, 1000, "createCamera failed");
    }

    private static void notifyOperationNotPermittedPlain(int requestId) {
        CallbackNotifier.postResult(requestId, false, 1300001, "operation not permitted");
    }

    private static void notifyCameraCreated(int requestId, boolean status) {
        CallbackNotifier.postResult(requestId, status, 0, "createCamera success");
    }

    /**
     * True as soon as any configuration's client audio source is one of the four listed values;
     * false for a null or empty list.
     */
    private static boolean containsCaptureSource(List<AudioRecordingConfiguration> configs) {
        if (configs == null) {
            return false;
        }
        for (AudioRecordingConfiguration config : configs) {
            if (1 != config.getClientAudioSource() && 5 != config.getClientAudioSource() && 7 != config.getClientAudioSource() && 6 != config.getClientAudioSource()) continue;
            return true;
        }
        return false;
    }

    /**
     * The generic failure HostManagerProxy sends when the lookup or privacy setup throws.
     */
    private static void notifyInternalErrorPlain(int requestId) {
        CallbackNotifier.postResult(requestId, false, 0, "internal error");
    }

    /**
     * Creates the callback only once; while one is held, later calls log a warning and keep it.
     */
    private static void createRecordingCallback() {
        if (audioRecordingCallback != null) {
            ULog.warn(TAG, "AudioRecordingCallback already exists");
            return;
        }
        audioRecordingCallback = new AudioManager.AudioRecordingCallback() {
            // Size of the previous configuration list; it lets a shrinking list be recognised as
            // an end.
            private int lastCount = 0;

            @Override
            public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                super.onRecordingConfigChanged(configs);
                if (configs == null) {
                    return;
                }
                Host host = Host.getCurrentHost();
                if (host == null) {
                    return;
                }
                boolean hasCaptureSource = hasRecordingSource(configs);
                // More than one active recording, with at least one capture source among them,
                // signals the start of an interruption.
                if (configs.size() > 1 && hasCaptureSource) {
                    host.onAudioRecordingInterruptBegin();
                } else if (lastCount > configs.size() && !configs.isEmpty()) {
                    host.onAudioRecordingInterruptEnd();
                }
                lastCount = configs.size();
            }
        };
    }


    /**
     * Receives replies from launched activities through the shared Messenger and forwards each one
     * to the game thread as a Host.onJavaResult. The MSG_ constants are not referenced by the code
     * below, which uses the literals 1, 2 and 3.
     */
    public static class MessageHandler extends Handler {
        public static final int MSG_START = 1;
        public static final int MSG_STOP = 2;
        public static final int MSG_RESULT = 3;

        @Override
        public void handleMessage(Message msg) {
            // arg1 and arg2 are read as plain ints, whichever obtain* factory built the message.
            int reqId = msg.arg1;
            int hostPtr = msg.arg2;
            switch (msg.what) {
                // what values 1 and 2 both take the success path, and 3 takes the failure path.
                // The current host pointer is read on the game thread when the task runs.
                case 1: 
                case 2: {
                    Host.RunOnGameThread(() -> dispatchSuccess(Host.getCurrentHost().getHostPtr(), hostPtr, reqId));
                    break;
                }
                case 3: {
                    Host.RunOnGameThread(() -> dispatchFailure(Host.getCurrentHost().getHostPtr(), hostPtr, reqId));
                    break;
                }
                // Any other what value goes to the base Handler, which does nothing with it.
                default: {
                    super.handleMessage(msg);
                }
            }
        }

        /**
         * Message.obtain() takes a message from the global pool; these factories only fill in
         * what, arg1 and arg2.
         */
        public static Message obtainStartMessage(int reqId, int hostPtr) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = reqId;
            msg.arg2 = hostPtr;
            return msg;
        }

        /**
         * Forwards its three ints, in the same order, to notifyJavaResultSuccess.
         */
        public static void dispatchSuccess(int hostPtr, int reqId, int type) {
            notifyJavaResultSuccess(hostPtr, reqId, type);
        }

        public static void dispatchFailure(int hostPtr, int reqId, int type) {
            notifyJavaResultFailure(hostPtr, reqId, type);
        }

        /**
         * Builds a message with what = 2, which handleMessage sends down the success path.
         */
        public static Message obtainResultMessage(int reqId, int status) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = reqId;
            msg.arg2 = status;
            return msg;
        }

        /**
         * Builds a message with what = 3, which handleMessage sends down the failure path.
         */
        public static Message obtainStopMessage(int reqId, int status) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = reqId;
            msg.arg2 = status;
            return msg;
        }

        /**
         * onJavaResult gets true only when type is 0, with code 0 and no message.
         */
        private static void notifyJavaResultSuccess(int hostPtr, int reqId, int type) {
            Host.onJavaResult(hostPtr, reqId, type == 0, 0, null);
        }

        /**
         * onJavaResult gets true only when type is -1, with code 0 and no message.
         */
        private static void notifyJavaResultFailure(int hostPtr, int reqId, int type) {
            Host.onJavaResult(hostPtr, reqId, type == -1, 0, null);
        }
    }

    /**
     * null means "not loaded yet"; set by getPixelRatio or SetPixelRatio.
     */
    private static Float pixelRatio = null;
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Holds the single recording callback between register and unregister.
     */
    private static AudioManager.AudioRecordingCallback audioRecordingCallback = null;
    /**
     * The handler and messenger below are created together in getMessenger and cleared together in
     * cleanup().
     */
    private static MessageHandler messageHandler = null;
    private static Messenger messenger = null;
    /**
     * Filled once by getCpuName, with "Unknown" when the hardware line cannot be read.
     */
    private static String cpuName = null;
    private static final String TAG = "HostManager";
}
