package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The glass tab bar's posted tasks, by kind: 0 fires the pending long press, 1 and 2 record the
 * backdrop again (the scheduled and the late sample), 3 asks the next frame to prewarm the idle
 * shader thumb. Kind 6 runs on the game container's "lite-crash-owner" thread (ActionTask, once the
 * host's ads-control push applied the media settings): it asks the host for the owner of this
 * install's crash reports.
 */
public final class IndexedRunnable implements Runnable {
    /** The crash owner the host last answered in this container process; empty without consent. */
    public static volatile String crashOwner = "";

    public final Object owner;
    public final int kind;
    public final Context context;

    public IndexedRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        this.context = null;
    }

    public IndexedRunnable(int kind, Context context, Object owner) {
        this.owner = owner;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        if (kind == 6) {
            // The host answers "" while privacy is not accepted, and null when it is unreachable:
            // the last known owner then stays.
            Bundle answer = HostCalls.callHost(context, "crashOwnerFingerprint", null, null);
            String fingerprint = answer == null ? null : answer.getString("ownerFingerprint");
            if (fingerprint != null) {
                crashOwner = fingerprint;
            }
            return;
        }
        ContextBridge bar = (ContextBridge) owner;
        switch (kind) {
            case 0: {
                int index = bar.pendingLongPressIndex;
                bar.pendingLongPressIndex = -1;
                // A finger lifted or moved off the tab cancelled the press before the timeout.
                if (index < 0 || !bar.pressActive) {
                    return;
                }
                // The release that follows then keeps the selection and emits no "select".
                bar.longPressFired = true;
                TabLongPressListener listener = bar.longPressListener;
                if (listener != null) {
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("index", index);
                    ((NshTabBarAdapter) listener).componentContext.emit("longpress", event);
                }
                return;
            }
            case 1:
            case 2:
                if (bar.samplingEnabled) {
                    bar.needsRecord = true;
                    bar.invalidate();
                }
                return;
            default:
                bar.isSettlePosted = false;
                bar.pendingGlassDraw = true;
                bar.invalidate();
        }
    }
}
