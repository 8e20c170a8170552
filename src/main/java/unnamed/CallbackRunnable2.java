/*
 * Packs one call into a Runnable, so run() casts target and argument to the types the chosen kind
 * expects and makes a single call. That call is either a static method taking both values or a
 * method on target taking argument.
 */
package unnamed;

import android.content.Context;

import com.tapsdk.tapad.Callback;

/**
 * Runnable that forwards its two arguments to one of several calls, chosen by {@link #kind}.
 */
public final class CallbackRunnable2 implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public CallbackRunnable2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The kind must match the types of target and argument, or the cast in that branch throws
        // ClassCastException. Any kind other than 4, 7, 8, 10 or 11 falls to the default branch,
        // which hands argument to target as a provider event.
        switch (kind) {
            case 4:
                com.tapsdk.tapad.internal.ionia.IoniaManager.runSafely((Runnable) target, (String) argument);
                break;
            case 7:
                ((com.tapsdk.tapad.internal.ionia.IoniaManager) target).refreshDeviceToken((Context) argument);
                break;
            case 8:
                ((com.tapsdk.tapad.internal.runtime.fallback.FallbackSession) target).applyPayload((byte[]) argument);
                break;
            case 10:
                com.tapsdk.tapad.internal.UserActionReporter.deliverError((Callback) target, (String) argument);
                break;
            case 11:
                ((com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer) target).showFallback((String) argument);
                break;
            default:
                ((com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer) target).onProviderEvent(
                        (com.tapsdk.tapad.internal.selfrender.ProviderEvent) argument);
                break;
        }
    }
}
