package com.u3d.webglhost.bluetooth;

/**
 * A BLE characteristic as the game sees it: reported by getBLEDeviceCharacteristics, and given to
 * addService for the peripheral server.
 */
public class CharacteristicInfo {
    public String uuid;
    public boolean read;
    public boolean write;
    public boolean writeNoResponse;
    public boolean notify;
    public boolean indicate;
    public boolean permissionRead;
    public boolean permissionWrite;
    public boolean permissionReadEncrypted;
    public boolean permissionWriteEncrypted;
    public byte[] value;
    public BluetoothRecord[] descriptors = new BluetoothRecord[0];
}
