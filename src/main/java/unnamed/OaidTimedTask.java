/*
 * Runnable that makes an OaidAggregator query its primary source for mode 0, or its fallback
 * source for any other mode, with the same timeout and context.
 */
package unnamed;

import android.content.Context;

public final class OaidTimedTask implements Runnable {
    public final int mode;
    public final com.tapsdk.tapad.internal.oaid.OaidAggregator client;
    /**
     * Forwarded unchanged to whichever fetch runs.
     */
    public final long timeoutMillis;
    public final Context context;

    public OaidTimedTask(com.tapsdk.tapad.internal.oaid.OaidAggregator client, long timeoutMillis, Context context, int mode) {
        this.mode = mode;
        this.client = client;
        this.timeoutMillis = timeoutMillis;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 selects the primary path; every other value, not just 1, goes to the fallback.
        switch (this.mode) {
            case 0:
                com.tapsdk.tapad.internal.oaid.OaidAggregator client = this.client;
                long timeoutMillis = this.timeoutMillis;
                Context context = this.context;
                client.fetchFromPrimary(timeoutMillis, context);
                return;
            default:
                com.tapsdk.tapad.internal.oaid.OaidAggregator fallbackClient = this.client;
                long fallbackTimeoutMillis = this.timeoutMillis;
                Context fallbackContext = this.context;
                fallbackClient.fetchFromFallback(fallbackTimeoutMillis, fallbackContext);
                return;
        }
    }
}
