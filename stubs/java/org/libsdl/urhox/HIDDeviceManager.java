/*
 * Stand-in for org.libsdl.urhox.HIDDeviceManager of the SDL fork that the Urho3D engine ships:
 * the members the app's USB and Bluetooth receivers call. It opens no HID device; no device is a
 * Steam controller.
 */
package org.libsdl.urhox;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

public class HIDDeviceManager {
    public void handleUsbDeviceAttached(UsbDevice device) {
    }

    public void handleUsbDeviceDetached(UsbDevice device) {
    }

    public void handleUsbDevicePermission(UsbDevice device, boolean permissionGranted) {
    }

    public boolean isSteamController(BluetoothDevice device) {
        return false;
    }

    public void connectBluetoothDevice(BluetoothDevice device) {
    }

    public void disconnectBluetoothDevice(BluetoothDevice device) {
    }

    public void chromebookConnectionHandler() {
    }
}
