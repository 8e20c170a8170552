/*
 * Reacts to the death of the remote service's binder. It unlinks itself, clears the client's
 * binder reference and rebinds while the activity is still alive.
 */
package unnamed;

import android.os.IBinder;

public final class ServiceDeathRecipient implements IBinder.DeathRecipient {
    public final IBinder binder;
    public final SceServiceClient client;

    public ServiceDeathRecipient(IBinder binder, SceServiceClient client) {
        super();
        this.binder = binder;
        this.client = client;
    }

    @Override
    public final void binderDied() {
        ContainerLog.logger.i("SPClient", "server binder died");
        // Unlinking drops the dead binder's hold on this recipient. A later rebind can then link a
        // fresh one.
        this.binder.unlinkToDeath(this, 0);
        SceServiceClient client = this.client;
        client.binder = null;
        // No rebind once the activity is destroyed, and the client is left with a null binder.
        if (!client.activity.isDestroyed()) {
            client.bindMainService();
        }
    }
}
