package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls from a game's container to the host app (LiteGameHostProvider, which hands them to
 * GameHostBridge): a method name, its argument and extras, and the host's answer bundle.
 */
public final class HostCalls {
    private HostCalls() {
    }

    /** The host's answer, or null when the host is unreachable or does not know the method. */
    public static Bundle callHost(Context context, String method, String arg, Bundle extras) {
        try {
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".gamehost");
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
