package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Watches the default network for MainActivity. Any change queues one poll on the main thread; the
 * poll reads the status and reports it when it differs, so a burst of callbacks costs one read.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final AtomicBoolean pendingPoll;
    public final Handler handler;
    public final Runnable poll;
    public final AtomicReference<NetworkStatus> latest;

    public DefaultNetworkCallback(AtomicBoolean pendingPoll, Handler handler, Runnable poll,
                                  AtomicReference<NetworkStatus> latest) {
        this.pendingPoll = pendingPoll;
        this.handler = handler;
        this.poll = poll;
        this.latest = latest;
    }

    private void schedule() {
        if (pendingPoll.compareAndSet(false, true)) {
            handler.post(poll);
        }
    }

    @Override
    public void onAvailable(Network network) {
        schedule();
    }

    @Override
    public void onLost(Network network) {
        schedule();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        schedule();
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        schedule();
    }
}
