/*
 * Keeps NetworkStateMonitor.networkType current by asking NetworkUtils.getNetworkType again on
 * each event, rather than deriving the type from the callback's arguments. The Network and
 * capabilities passed in are ignored, so every update reflects whatever the utility reports at
 * that moment, including after a loss. The write goes to a volatile field, so readers on other
 * threads see the newest sample without locking.
 */
package com.tapsdk.tapad.internal.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.tapsdk.tapad.internal.utils.NetworkUtils;

/**
 * 网络状态变化监听回调，监听系统网络可用性变化并更新网络状态监视器。
 * <p>
 * 继承自 ConnectivityManager.NetworkCallback，在网络可用、失去或网络能力变化时
 * 重新采样网络状态并更新 NetworkStateMonitor。
 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkStateMonitor monitor;
    public final Context context;

    /**
     * 构造网络状态变化监听回调。
     *
     * @param monitor 网络状态监视器，用于更新网络类型
     * @param context Android 上下文
     */
    public NetworkChangeCallback(NetworkStateMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context;
    }

    /**
     * 网络可用回调，重新采样网络类型。
     */
    @Override
    public final void onAvailable(Network network) {
        monitor.networkType = NetworkUtils.getNetworkType(context, true);
    }

    /**
     * 网络能力变化回调，重新采样网络类型。
     */
    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        monitor.networkType = NetworkUtils.getNetworkType(context, true);
    }

    /**
     * 网络失去回调，重新采样网络类型。
     */
    @Override
    public final void onLost(Network network) {
        monitor.networkType = NetworkUtils.getNetworkType(context, true);
    }
}
