/*
 * Runnable that does one of two jobs on a SceServiceClient, chosen by type: type 0 kills the
 * process if a kill is pending, and any other type binds the main service again.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SceServiceClientTask implements Runnable {
    public final SceServiceClient host;
    public final int type;

    public SceServiceClientTask(SceServiceClient host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                SceServiceClient client = host;
                Intrinsics.checkNotNullParameter(client, "this$0");
                client.killProcessIfPending();
                return;
            }
            default: {
                SceServiceClient gameGuiServiceClient = host;
                // Binds only while the client is not released, its activity is alive and no
                // service is connected, so a posted retry after teardown or after a successful
                // bind does nothing.
                if (!gameGuiServiceClient.released && !gameGuiServiceClient.activity.isDestroyed() && gameGuiServiceClient.service == null) {
                    gameGuiServiceClient.bindMainService();
                    return;
                }
                return;
            }
        }
    }
}
