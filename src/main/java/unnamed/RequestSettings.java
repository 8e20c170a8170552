/*
 * Builds request settings from an optional Context: it keeps only the application context, starts
 * with the DEFAULT policy and a fixed scale of 8, and selects the NO_CONTEXT fallback when the
 * context is null.
 */
package unnamed;

import android.content.Context;

public final class RequestSettings {
    public final Context appContext;
    public ContextKeys policy;
    public FallbackMode fallback;
    public HostBridge2 host;
    public final float scale;

    public RequestSettings(Context context) {
        Context appContext;
        if (context != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = null;
        }

        this.appContext = appContext;
        this.policy = ContextKeys.DEFAULT;
        // With a non-null context, fallback stays null until it is assigned, and host is never set
        // here.
        if (context == null) {
            this.fallback = FallbackMode.NO_CONTEXT;
        }

        this.scale = 8.0F;
    }
}
