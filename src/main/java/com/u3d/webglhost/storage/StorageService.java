/*
 * Keeps the host's key/value data in two MMKV stores that share one directory under the app's
 * files dir: one plain, one opened with a crypt key. Each StorageData is stored as Gson JSON. Each
 * store is opened lazily by its getter on first use, and MMKV itself is initialised first if it
 * has no root directory yet. Reads and writes use the store picked by isEncrypted. Removal,
 * clearing, size reporting and closing act on both stores.
 */
package com.u3d.webglhost.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.u3d.webglhost.StringBuilderHelper;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.AppContextHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StorageService {
    /**
     * Stores live under <filesDir>/<u3dResourceDir>/storage, and each new instance replaces the
     * one getCurrentStorage returns.
     */
    public StorageService(Context context, String u3dResourceDir) {
        this.rootPath = context.getFilesDir().getAbsolutePath() + "/" + u3dResourceDir + "/storage";
        currentInstance = this;
    }

    /**
     * Opens the store once and caches it; MMKV's global root goes under <filesDir>/mmkv, while
     * this store's own files go to rootPath.
     */
    private MMKV getEncryptedStore() {
        if (encryptedStore == null) {
            // 初始化MMKV
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(AppContextHolder.appContext, AppContextHolder.appContext.getFilesDir().getAbsolutePath() + "/mmkv", MMKVLogLevel.LevelWarning);
            }
            encryptedStore = MMKV.mmkvWithID("EncryptedMMKV", MMKV.SINGLE_PROCESS_MODE, "YOUR_CRYPT_KEY", this.rootPath);
            ULog.debug("Host", StringBuilderHelper.create("Storage root: ").append(this.rootPath).toString());
        }
        return encryptedStore;
    }

    private MMKV getHostStore() {
        if (hostStore == null) {
            // 初始化MMKV
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(AppContextHolder.appContext, AppContextHolder.appContext.getFilesDir().getAbsolutePath() + "/mmkv", MMKVLogLevel.LevelWarning);
            }
            // Same lazy pattern as the encrypted getter, but with a null crypt key, so values are
            // kept unencrypted.
            hostStore = MMKV.mmkvWithID("HostMMKV", MMKV.SINGLE_PROCESS_MODE, null, this.rootPath);
            ULog.debug("Host", StringBuilderHelper.create("Storage root: ").append(this.rootPath).toString());
        }
        return hostStore;
    }

    public static StorageService getCurrentStorage() {
        return currentInstance;
    }

    public void clearStorage() {
        MMKV hostStore = getHostStore();
        hostStore.clearAll();
        MMKV encryptedStore = this.getEncryptedStore();
        encryptedStore.clearAll();
    }

    public StorageData getStorage(String key, boolean isEncrypted) {
        // A key absent from the chosen store yields null, even if the other store holds that key.
        String scoreStr = isEncrypted ? getEncryptedStore().decodeString(key, null) : getHostStore().decodeString(key, null);
        if (scoreStr != null) {
            return new Gson().fromJson(scoreStr, StorageData.class);
        }

        return null;
    }

    public StorageInfo getStorageInfo() {
        // Merging into a set lists a key held by both stores only once, and a null key array from
        // either store is skipped.
        String[] hostKeys = getHostStore().allKeys();
        String[] encryptedKeys = getEncryptedStore().allKeys();
        Set<String> hashSet = new HashSet<>();
        if (hostKeys != null) {
            hashSet.addAll(Arrays.asList(hostKeys));
        }
        if (encryptedKeys != null) {
            hashSet.addAll(Arrays.asList(encryptedKeys));
        }
        String[] keys = hashSet.toArray(new String[0]);
        // Integer division plus one means 0 bytes reports 1 and 2500 bytes reports 3; the limit
        // passed is the constant 10 * 1024 = 10240.
        long currentSize = getHostStore().actualSize() + getEncryptedStore().actualSize();
        return new StorageInfo(keys, 10 * 1024, (currentSize / 1000) + 1);
    }

    public void removeStorage(String key) {
        // Removing from both stores means callers need not know which one held the key.
        getHostStore().removeValueForKey(key);
        getEncryptedStore().removeValueForKey(key);
    }

    /**
     * Overwrites only the chosen store, so an older value under the same key in the other store
     * stays.
     */
    public void setStorage(String key, StorageData data, boolean isEncrypted) {
        String json = new Gson().toJson(data);
        if (isEncrypted) {
            getEncryptedStore().encode(key, json);
        } else {
            getHostStore().encode(key, json);
        }
    }

    public void stop() {
        // A store never opened before is first opened by its getter and then closed.
        getHostStore().close();
        getEncryptedStore().close();
    }

    private String rootPath;
    private String storageName;
    private MMKV hostStore;
    private MMKV encryptedStore;
    private static StorageService currentInstance;
}
