/*
 * Wraps one private SharedPreferences file holding SDK flags. init stores the application context
 * once, and getInstance returns null until then, after which it lazily creates one instance keyed
 * by the file name in the shared map. The write methods use apply, so they return before anything
 * reaches disk.
 */
package com.tapsdk.tapad.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存存储类，用于管理 TapAD SDK 内部的状态标记。
 */
public final class CacheStorage {
    /**
     * 应用上下文，用于创建 SharedPreferences。
     */
    public static volatile Context appContext;

    /**
     * 单例存储实例映射，key 为 SharedPreferences 名称。
     */
    public static final ConcurrentHashMap<String, CacheStorage> instances = new ConcurrentHashMap<>();

    /**
     * SharedPreferences 实例，用于持久化存储标记。
     */
    public final SharedPreferences prefs;

    /**
     * 构造函数，初始化 SharedPreferences。
     */
    public CacheStorage() {
        // Dereferences appContext directly, so constructing before init throws; getInstance checks
        // for this first.
        prefs = appContext.getSharedPreferences("tap_cache", Context.MODE_PRIVATE);
    }

    /**
     * 初始化缓存存储上下文。
     *
     * @param context 应用上下文，可为 null（此时不执行初始化）
     */
    public static synchronized void init(Context context) {
        // The first non-null context wins; later calls, even with a different context, are
        // ignored.
        if (appContext != null) return;
        if (context == null) return;
        appContext = context.getApplicationContext();
    }

    /**
     * 标记已请求过权限。
     */
    public final void markPermissionRequested() {
        if (appContext != null) {
            // apply() updates memory now and writes to disk in the background, so write failures
            // are not reported here.
            prefs.edit().putBoolean("permission_requested", true).apply();
        }
    }

    /**
     * 删除指定的存储键。
     *
     * @param key 要删除的键名
     */
    public final void removeKey(String key) {
        if (appContext != null) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * 获取 CacheStorage 实例（单例模式）。
     *
     * @return CacheStorage 实例，如果上下文未初始化则返回 null
     */
    public static CacheStorage getInstance() {
        if (appContext == null) {
            return null;
        }
        CacheStorage instance = instances.get("tap_cache");
        if (instance == null) {
            instance = new CacheStorage();
            instances.put("tap_cache", instance);
        }
        return instance;
    }
}
