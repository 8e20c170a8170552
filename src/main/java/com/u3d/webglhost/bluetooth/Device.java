/*
 * Holds a device's name, address, alias and service UUID strings for the game; setUuids fills the
 * UUIDs from platform ParcelUuid values.
 */
package com.u3d.webglhost.bluetooth;

import android.os.ParcelUuid;

/**
 * A Bluetooth device as reported to the game.
 */
public class Device {
    public String name;
    public String address;
    public String alias;
    public String[] uuids = new String[0];

    public void setUuids(ParcelUuid[] parcelUuids) {
        // A null input gives an empty array rather than null.
        if (parcelUuids == null) {
            uuids = new String[0];
            return;
        }
        uuids = new String[parcelUuids.length];
        for (int i = 0; i < parcelUuids.length; i++) {
            uuids[i] = parcelUuids[i].toString();
        }
    }
}
