/*
 * Plain holder pairing a uuid string with a byte payload.
 */
package com.u3d.webglhost.bluetooth;

public class BluetoothMessage {
    public String uuid;
    public byte[] data;
}
