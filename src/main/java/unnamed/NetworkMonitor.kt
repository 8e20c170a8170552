/*
 * Reports the active network's transport type through a lazily cached `ConnectivityManager`, and
 * queues actions to run once the network is available. `runWhenOnline` runs an action at once if
 * online; otherwise it stores the action as an `OnlineListener` and registers a single shared
 * `NetworkCallback`. The manager, the callback and `listeners` are shared state on this singleton.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import java.util.concurrent.CopyOnWriteArrayList

object NetworkMonitor {
    @JvmField
    var connectivityManager: ConnectivityManager? = null
    @JvmField
    var networkCallback: NetworkCallback? = null

    @JvmField
    val listeners = CopyOnWriteArrayList<OnlineListener>()

    /**
     * On the first call, the manager is fetched from the application context and cached for later
     * calls and for `runWhenOnline`.
     */
    fun getNetworkType(context: Context): NetworkType {
        var manager: ConnectivityManager = connectivityManager
            ?: (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also {
                connectivityManager = it
            }

        // On Q and above, the active network's capabilities are checked in order. A network with
        // both Wi-Fi and cellular transports reports `WIFI`, and null capabilities (no active
        // network) report `NONE`.
        return if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    NetworkType.WIFI
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    NetworkType.MOBILE
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    NetworkType.ETHERNET
                }else{
                    NetworkType.NONE
                }
            }else{
                NetworkType.NONE
            }
        } else {
            // Below Q, the older `NetworkInfo` is used. A network that is present but not
            // connected, or has any type other than these three, reports `NONE`.
            val activeNetworkInfo = manager.activeNetworkInfo
            if (activeNetworkInfo?.isConnected == true) {
                when (activeNetworkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
                    ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                    ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
                    else -> NetworkType.NONE
                }
            } else {
                NetworkType.NONE
            }
        }
    }

    /**
     * 网络是否可用（已连接就算可用）
     */
    fun isOnline(context: Context): Boolean {
        // Transports other than Wi-Fi, cellular and Ethernet count as offline here.
        return getNetworkType(context) != NetworkType.NONE
    }

    /**
     * 如果当前已经在线，则立即回调；
     * 否则登记回调并注册网络监听，等待网络可用。
     */
    fun runWhenOnline(
        context: Context,
        action: () -> Unit
    ) {
        // When already online, the action runs synchronously on the calling thread and nothing is
        // registered.
        if(isOnline(context)){
            action()
            return
        }
        val listener = OnlineListener(action)
        // The lock makes the null check and the registration atomic, so only one callback is
        // registered however many callers wait. It asks for networks with the internet capability.
        synchronized(this){
            listeners.add(listener)
            var manager = connectivityManager
                ?: (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also {
                    connectivityManager = it;
                }
            // `networkCallback` is never cleared in this object, so later calls only add
            // listeners.
            if(networkCallback==null){
                networkCallback = NetworkCallback().also {
                    manager.registerNetworkCallback(NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), it)
                }
            }
        }
    }
}
