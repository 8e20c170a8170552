/*
 * Callable that either loads the MSA SDK or fetches the OAID through the client, chosen by mode,
 * and returns the client call's result as is.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public final class OaidCallable implements Callable {
    public final int mode;
    public final com.tapsdk.tapad.internal.oaid.MsaOaidClient client;
    public final Context context;

    public OaidCallable(com.tapsdk.tapad.internal.oaid.MsaOaidClient client, Context context, int mode) {
        this.mode = mode;
        this.client = client;
        this.context = context;
    }

    @Override
    public final Object call() throws InterruptedException {
        switch (this.mode) {
            case 0:
                return this.client.loadMsaSdk(this.context);
            // Every mode other than 0 fetches the OAID, passing the fixed value 9000L.
            default:
                com.tapsdk.tapad.internal.oaid.MsaOaidClient client = this.client;
                Context context = this.context;
                return client.fetchOaid(context, 9000L);
        }
    }
}
