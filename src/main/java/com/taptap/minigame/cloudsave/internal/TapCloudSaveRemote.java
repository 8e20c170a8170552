/*
 * Exposes cloud-save work as native methods on one shared instance: setup from a config string,
 * then creating, listing, updating, deleting and reading saves and their covers by key, plus cache
 * clearing, log level and version queries. Results come back as strings, ints or byte arrays from
 * native code.
 */
package com.taptap.minigame.cloudsave.internal;

public final class TapCloudSaveRemote {

    public static final TapCloudSaveRemote INSTANCE = new TapCloudSaveRemote();

    public final native int clearCache(String key);

    public final native String createSave(String key, byte[] saveData, byte[] coverData, String metadata);

    public final native String deleteSave(String key, String saveId);

    public final native int initialize(String config);

    public final native String listSaves(String key);

    public final native byte[] readCover(String key, String saveId, String path);

    public final native byte[] readSave(String key, String saveId, String path);

    public final native void setLogLevel(int appId, int iOSAppId);

    public final native String updateSave(String key, String saveId, byte[] saveData, byte[] coverData, String metadata);

    public final native String version();

}
