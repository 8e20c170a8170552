package unnamed;

import android.app.Activity;

/**
 * Two values handed on together, tagged by kind. Kind 18 is an accepted upload token's plan
 * (VerificationRequests.parseToken): first the token's access key, second its bucket, which the discovery request names.
 */
public final class FpsMonitor {
    public final Object first;
    public final Object second;
    public final int kind;
    // Kind 0 is the bridge's monitor on its activity (first); the bridge clears its listener when
    // it shuts down.
    public volatile Object listener;
    // The QQ sign-in waiting for its answer (a QqLoginListener), guarded by this monitor; the
    // listener takes the first answer and clears it.
    public Object pendingLogin;

    public FpsMonitor(Object first, Object second, int kind, boolean unused) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    public FpsMonitor(Activity activity) {
        this(activity, null, 0, false);
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }
}
