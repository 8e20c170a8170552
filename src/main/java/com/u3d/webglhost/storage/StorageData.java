package com.u3d.webglhost.storage;

/**
 * One value a game stores (setStorage): the value as text and the script type it is read back
 * as.
 */
public class StorageData {
    public String data;
    public String dataType;

    public StorageData(String data, String dataType) {
        this.data = data;
        this.dataType = dataType;
    }
}
