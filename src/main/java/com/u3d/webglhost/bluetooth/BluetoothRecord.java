/*
 * Plain holder for a name, paired and connected flags, and a payload.
 */
package com.u3d.webglhost.bluetooth;

public class BluetoothRecord {
    public String name;
    public boolean paired;
    public boolean connected;
    public byte[] payload;
}
