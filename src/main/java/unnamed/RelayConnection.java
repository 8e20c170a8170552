package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AppLifecycleMonitor's connection to the main process's lifecycle relay. Once connected, the
 * monitor registers with its current counts; a lost relay is bound again through the retry.
 */
public final class RelayConnection implements ServiceConnection {
    public final AppLifecycleMonitor monitor;

    public RelayConnection(AppLifecycleMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        monitor.binding = false;
        monitor.relay = AppLifecycleRelayStub.asInterface(service);
        monitor.reportState(monitor.startedActivities.size(), monitor.resumedActivities.size(), true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        monitor.relay = null;
        monitor.scheduleRetry();
    }
}
