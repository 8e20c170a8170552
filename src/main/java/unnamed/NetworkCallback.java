package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * NetworkMonitor's network watch: when a network becomes available each waiting listener's action runs on the main
 * thread and the listener leaves the list (SuspendTask2 kind 11).
 */
public final class NetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        for (OnlineListener listener : NetworkMonitor.listeners) {
            BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendTask2(listener.action, listener, null, 11));
        }
    }
}
