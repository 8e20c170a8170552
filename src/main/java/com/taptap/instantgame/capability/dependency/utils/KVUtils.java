/*
 * Exposes a host key-value store through a process-wide holder: init stores the implementation in
 * a static field, and every read, write and removal forwards to it. Before init, reads return the
 * caller's default value, allKeys returns null, and writes and removals are dropped, with an error
 * logged for each call. createScopedKV throws instead. Each method copies the static field into a
 * local once, so its null check and the forwarded call use the same reference even if init runs in
 * between.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;

import unnamed.AppLog;
import kotlin.jvm.functions.Function1;

/**
 * KeyValue 存储
 */
public final class KVUtils implements IHostKeyValueStore {
    private static final String TAG = "KVUtils";
    /**
     * Null until init. Init may be called again to replace the store, or with null to clear it.
     */
    private static IHostKeyValueStore kvApi = null;

    public static final KVUtils INSTANCE = new KVUtils();

    private KVUtils() {
    }

    /**
     * 未初始化时记录日志并返回默认值，否则在 kvApi 上执行 block
     */
    private <T> T withKv(T defaultValue, String action, Function1 block) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, " + action + " fallback to default");
            return defaultValue;
        }
        return (T) block.invoke(kv);
    }

    public final void init(IHostKeyValueStore kv) {
        kvApi = kv;
    }

    @Override
    public IHostKeyValueStore createScopedKV(String id, int mode) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            String msg = "kvApi not initialized when createScopedKV(" + id + ") called; throw to keep lazy retryable";
            AppLog.DEFAULT.e(TAG, msg);
            throw new IllegalStateException(("KVUtils not initialized: createScopedKV(" + id + ")").toString());
        }
        return kv.createScopedKV(id, mode);
    }

    @Override
    public String[] allKeys() {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, allKeys fallback to default");
            return null;
        }
        return kv.allKeys();
    }



    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, getBoolean fallback to default");
            return defaultValue;
        }
        return kv.getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, getFloat fallback to default");
            return defaultValue;
        }
        return kv.getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, getInt fallback to default");
            return defaultValue;
        }
        return kv.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, getLong fallback to default");
            return defaultValue;
        }
        return kv.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, getString fallback to default");
            return defaultValue;
        }
        return kv.getString(key, defaultValue);
    }

    @Override
    public void removeValueForKey(String key) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, removeValueForKey fallback to default");
            return;
        }
        kv.removeValueForKey(key);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, setBoolean fallback to default");
            return;
        }
        kv.setBoolean(key, value);
    }

    @Override
    public void setFloat(String key, float value) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, setFloat fallback to default");
            return;
        }
        kv.setFloat(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, setInt fallback to default");
            return;
        }
        kv.setInt(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, setLong fallback to default");
            return;
        }
        kv.setLong(key, value);
    }

    @Override
    public void setString(String key, String value) {
        IHostKeyValueStore kv = kvApi;
        if (kv == null) {
            AppLog.DEFAULT.e(TAG, "kvApi not initialized, setString fallback to default");
            return;
        }
        kv.setString(key, value);
    }

}
