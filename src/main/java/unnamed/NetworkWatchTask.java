package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * MainActivity's network watch. Kind 3 is the poll: it reads the status and hands it to the
 * activity, which sends lite.networkChanged when it changed. Kind 4 unsubscribes: no poll runs after
 * it, and the callback is unregistered.
 */
public final class NetworkWatchTask implements Runnable {
    public final AtomicBoolean unsubscribed;
    public final int kind;
    public Context context;
    public AtomicBoolean pendingPoll;
    public AtomicReference<NetworkStatus> latest;
    public Consumer<NetworkStatus> reporter;
    public Handler handler;
    public Runnable poll;
    public ConnectivityManager connectivity;
    public ConnectivityManager.NetworkCallback callback;

    public NetworkWatchTask(AtomicBoolean unsubscribed, Context context, AtomicBoolean pendingPoll,
                            AtomicReference<NetworkStatus> latest, Consumer<NetworkStatus> reporter, int kind) {
        this.unsubscribed = unsubscribed;
        this.context = context;
        this.pendingPoll = pendingPoll;
        this.latest = latest;
        this.reporter = reporter;
        this.kind = kind;
    }

    public NetworkWatchTask(AtomicBoolean unsubscribed, Handler handler, Runnable poll,
                            ConnectivityManager connectivity, ConnectivityManager.NetworkCallback callback, int kind) {
        this.unsubscribed = unsubscribed;
        this.handler = handler;
        this.poll = poll;
        this.connectivity = connectivity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            // Cleared before the read, so a change during the read queues another poll.
            pendingPoll.set(false);
            if (unsubscribed.get()) {
                return;
            }
            NetworkStatus status = CoreUtils.getNetworkStatus(context, false);
            latest.set(status);
            reporter.accept(status);
            return;
        }
        if (unsubscribed.compareAndSet(false, true)) {
            handler.removeCallbacks(poll);
            try {
                connectivity.unregisterNetworkCallback(callback);
            } catch (RuntimeException ignored) {
                // Already unregistered, or the service is gone.
            }
        }
    }
}
