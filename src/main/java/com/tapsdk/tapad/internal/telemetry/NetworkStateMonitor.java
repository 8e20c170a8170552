/*
 * Process-wide holder of the current network type. init runs its body once, guarded by the
 * instance lock and the initialized flag. It takes an initial sample, then registers a
 * NetworkChangeCallback for the default network, which overwrites networkType on each change.
 */
package com.tapsdk.tapad.internal.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tapsdk.tapad.internal.utils.NetworkUtils;

/**
 * 网络状态监视器，实时监控设备的网络连接状态和类型变化。
 */
public final class NetworkStateMonitor {

    /** 单例实例 */
    public static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();

    /** 当前网络类型 */
    public volatile int networkType;
    public boolean initialized;

    public NetworkStateMonitor() {
    }

    /**
     * 初始化网络状态监视器，注册网络状态变化回调。
     *
     * @param context Android 上下文
     */
    public final synchronized void init(Context context) {
        if (initialized) return;
        Context applicationContext = context.getApplicationContext();
        context = applicationContext != null ? applicationContext : context;
        // Set before sampling and registration, so a failure inside the try is not retried by
        // later init calls.
        initialized = true;
        networkType = NetworkUtils.getNetworkType(context, true);
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return;
            NetworkChangeCallback callback = new NetworkChangeCallback(this, context);
            cm.registerDefaultNetworkCallback(callback);
        } catch (Throwable ignored) {
            // 获取服务或注册回调失败时静默忽略
        }
    }
}
