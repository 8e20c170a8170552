package com.u3d.webglhost.bluetooth;

/**
 * The adapter state reported to the game on onBluetoothAdapterStateChange.
 */
public class BluetoothAdapterState {
    public boolean available;
    public boolean discovering;
}
