package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Network callback that posts a refresh of the [NetworkState] on network changes. */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    /** Whether the network is currently blocked. */
    public final AtomicBoolean blocked;

    /** Handler the notifier is posted to. */
    public final Handler handler;

    /** Runnable posted on each change. */
    public final ActionRunnable notifier;

    /** Last known state; capability updates that match it are not dispatched. */
    public final AtomicReference lastState;

    public NetworkStateCallback(AtomicBoolean blocked, Handler handler, ActionRunnable notifier, AtomicReference lastState) {
        this.blocked = blocked;
        this.handler = handler;
        this.notifier = notifier;
        this.lastState = lastState;
    }

    @Override
    public void onAvailable(Network network) {
        // Reset the blocked flag.
        blocked.set(false);
        // Posts unconditionally, without comparing against lastState.
        handler.post(notifier);
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        this.blocked.set(blocked);
        // Every blocked change is posted; unlike capability changes it is not filtered.
        handler.post(notifier);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // Null capabilities count as disconnected. Connected also requires not blocked: internet
        // capability while blocked gives NetworkStatus(false, true).
        boolean connected = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean blocked = this.blocked.get();
        NetworkStatus newState = new NetworkStatus(connected && !blocked, blocked);

        // Skip the dispatch if the state is unchanged.
        if (newState.equals(this.lastState.get())) return;

        handler.post(notifier);
    }

    @Override
    public void onLost(Network network) {
        // A lost network clears blocked so a stale flag cannot carry over to the next network.
        // This callback only reads lastState, never writes it.
        this.blocked.set(false);
        handler.post(notifier);
    }
}
