/*
 * Answers a host request on whether video may be preloaded on the current network. It reads the
 * active network's capabilities from the preloader's context and replies through the host reply
 * object. The params map decides whether the stricter unmetered rule applies.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshView;

import java.util.Map;

public final class VideoOnWifiHostHandler implements NshView.HostHandler {
    public final int kind;
    public final Object target;

    public VideoOnWifiHostHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handle(Object params, NshHostReply nshHostReply) {
        // Every kind answers whether the current network allows preloading.
        switch (this.kind) {
            // The target is always cast to the preloader, whatever the kind.
            default:
                LiteVideoPreloader liteVideoPreloader = (LiteVideoPreloader) this.target;
                ConnectivityManager connectivityManager =
                        liteVideoPreloader.context.getSystemService(ConnectivityManager.class);
                // With no connectivity service, capabilities are null, which leads to a false
                // reply.
                NetworkCapabilities networkCapabilities = connectivityManager == null
                        ? null
                        : connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // Transport 1 is Wi-Fi; while preparing, capability 11 (not metered) is also required.
                boolean hasWifi = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                // Only a Map whose "preparing" entry is exactly Boolean.TRUE enables the stricter
                // check; any other params, including null, do not.
                boolean isBackground = (params instanceof Map)
                        && Boolean.TRUE.equals(((Map) params).get("preparing"));
                // For example, a metered Wi-Fi network gives true for a plain request but false
                // while preparing, and cellular always gives false.
                boolean isResolved = hasWifi && (!isBackground || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
                nshHostReply.resolve(isResolved);
                return;
        }
    }
}
