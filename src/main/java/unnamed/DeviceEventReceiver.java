/*
 * Routes Android broadcasts by the kind given at construction, casting target to match. Kind 0
 * passes USB attach, detach and permission results to a HIDDeviceManager. Kind 1 handles Bluetooth
 * link connect and disconnect events for the same manager. Every other kind closes an
 * H5GameActivity when a stop request names its game and session. Actions that a kind does not
 * handle are ignored.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.taptap.h5game.container.H5GameActivity;

import org.libsdl.urhox.HIDDeviceManager;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public DeviceEventReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                HIDDeviceManager hIDDeviceManager = (HIDDeviceManager) this.target;
                String action = intent.getAction();
                if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                    // Each USB action reads the device from the "device" extra. The permission
                    // result defaults to false when the "permission" extra is absent.
                    hIDDeviceManager.handleUsbDeviceAttached((UsbDevice) intent.getParcelableExtra("device"));
                    return;
                }
                if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    hIDDeviceManager.handleUsbDeviceDetached((UsbDevice) intent.getParcelableExtra("device"));
                    return;
                } else {
                    if (action.equals("org.libsdl.urhox.USB_PERMISSION")) {
                        hIDDeviceManager.handleUsbDevicePermission((UsbDevice) intent.getParcelableExtra("device"), intent.getBooleanExtra("permission", false));
                        return;
                    }
                    return;
                }
            case 1:
                HIDDeviceManager hIDDeviceManager2 = (HIDDeviceManager) this.target;
                String action2 = intent.getAction();
                if (action2.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.d("hidapi", "Bluetooth device connected: " + bluetoothDevice);
                    // Only devices that isSteamController accepts are connected. Disconnects, by
                    // contrast, are passed on for every device.
                    if (hIDDeviceManager2.isSteamController(bluetoothDevice)) {
                        hIDDeviceManager2.connectBluetoothDevice(bluetoothDevice);
                    }
                }
                // The connect branch has no return and falls through to this check, but one action
                // cannot match both strings.
                if (action2.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.d("hidapi", "Bluetooth device disconnected: " + bluetoothDevice);
                    hIDDeviceManager2.disconnectBluetoothDevice(bluetoothDevice);
                    return;
                }
                return;
            default:
                H5GameActivity h5GameActivity = (H5GameActivity) this.target;
                Intrinsics.checkNotNullParameter(intent, "intent");
                if ("com.taptap.STOP_H5_GAME".equals(intent.getAction())) {
                    // A stop request with no gameId extra closes the activity whatever game or
                    // session it runs.
                    if (!intent.hasExtra("gameId")) {
                        h5GameActivity.finishAndRemoveTask();
                        return;
                    }
                    CharSequence gameId = intent.getStringExtra("gameId");
                    String sessionId = intent.getStringExtra("session_id");
                    boolean gameMatches = true;
                    // A gameId extra that is present but null or empty matches nothing, so the
                    // activity stays open.
                    if (gameId == null || gameId.length() == 0) {
                        gameMatches = false;
                    } else {
                        gameMatches = Intrinsics.areEqual(gameId, h5GameActivity.getAppId());
                    }
                    // A missing or empty session_id matches any session. Example: gameId equal to
                    // getAppId() with no session_id closes the activity.
                    boolean sessionMatches = sessionId == null || sessionId.length() == 0;
                    if (!sessionMatches) {
                        sessionMatches = Intrinsics.areEqual(sessionId, h5GameActivity.getSessionId());
                    }
                    if (gameMatches && sessionMatches) {
                        h5GameActivity.finishAndRemoveTask();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
