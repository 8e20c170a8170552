/*
 * Drives one ad attempt through the LiteAdsCore native calls, each keyed by the owner's ownerId
 * plus an attempt handle, and turns their results into AdAttemptListener events. begin opens a
 * scope for the scope id, begins an attempt in it and stores the resulting handle and token.
 * armDeadline, show and getState then read that stored handle, while close, fail and the query
 * methods take the handle as an argument. Every native call returns a code, treated as success
 * only when 0, and writes its outputs into small int or long arrays. A zero handle makes the
 * handle-based methods return false, 0, IDLE or nothing without calling native code.
 */
package unnamed;

import com.taptap.lite.ads.LiteAdsCore;

import kotlin.jvm.internal.Intrinsics;

public final class AdInstance {
    public final AdAttemptListener listener;
    public final AdOwnerCheck owner;
    public final long scope;
    /**
     * Zero means no attempt has begun; only a successful begin sets it.
     */
    public long handle;
    /**
     * Starts empty and is replaced by begin's token on success; close copies it into the
     * AdClosedEvent.
     */
    public String token;

    public AdInstance(AdAttemptListener listener, AdOwnerCheck owner, long scopeId) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        this.listener = listener;
        this.owner = owner;
        this.scope = scopeId;
        this.token = "";
    }

    public static void armDeadline(AdInstance instance, long now) {
        long handle = instance.handle;
        // With no handle or owner there is nothing to arm; the native return code below is not
        // read.
        if (handle == 0L) return;
        AdOwnerCheck owner = instance.owner;
        if (owner == null) return;
        // Passes a fixed span of 15000 alongside the caller's now.
        LiteAdsCore.attemptArmDeadline(owner.ownerId, handle, now, 15000L);
    }

    public static String begin(AdInstance instance, String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        if (instance.owner == null) return null;
        long[] stack = new long[1];
        int rc = LiteAdsCore.scopeOpen(instance.scope, stack);
        // A nonzero scopeOpen code maps to null, so begin returns null before any attempt starts.
        Long scopedHandle = rc == 0 ? stack[0] : null;
        if (scopedHandle == null) {
            return null;
        }
        long scoped = ((Number) scopedHandle).longValue();
        long[] handleHolder = new long[1];
        // Begins the attempt inside the scoped handle, with zero or false for the remaining
        // arguments; the new handle arrives in handleHolder[0].
        int rc2 = LiteAdsCore.attemptBegin(
            instance.owner.ownerId, token, 0L, 0L, instance.scope, scoped, 0L, 0, 0, false, handleHolder
        );
        // Handle and token change only here; on failure both keep their earlier values and the
        // caller gets null.
        if (rc2 == 0) {
            long handle = handleHolder[0];
            instance.handle = handle;
            instance.token = token;
            return token;
        } else {
            return null;
        }
    }

    public static boolean show(AdInstance instance) {
        long handle = instance.handle;
        if (handle == 0L) return false;
        if (instance.owner == null) return false;
        int[] outputHolder = new int[1];
        int rc = LiteAdsCore.attemptShow(instance.owner.ownerId, handle, outputHolder);
        // SHOWN is sent only when the call succeeds and reports flag 1; any other flag returns
        // false with no event.
        if (rc != 0 || outputHolder[0] != 1) {
            return false;
        }
        instance.listener.onResult(AdEvent.SHOWN);
        return true;
    }

    public final void close(long instanceId) {
        if (instanceId == 0L || this.owner == null) {
            return;
        }
        int[] result = new int[4];
        int rc = LiteAdsCore.attemptClose(this.owner.ownerId, instanceId, result);
        // result[0] must be 1; result[1] and result[2] become the two booleans of the closed
        // event, and result[3] is not read.
        if (rc != 0 || result[0] != 1) {
            return;
        }
        AdClosedEvent closedEvent = new AdClosedEvent(result[1] == 1, result[2] == 1, this.token);
        this.listener.onResult(closedEvent);
    }

    public final int fail(long instanceId, String message, boolean emit) {
        Intrinsics.checkNotNullParameter(message, "message");
        if (instanceId == 0L || this.owner == null) {
            return 0;
        }
        int[] status = new int[1];
        int[] reason = new int[1];
        int rc = LiteAdsCore.attemptFail(this.owner.ownerId, instanceId, status, reason);
        if (rc != 0) {
            return 0;
        }
        int statusCode = status[0];
        // Status 0 means nothing to report, so fail returns 0 and emits nothing whatever emit
        // says.
        if (statusCode == 0) {
            return 0;
        }
        if (emit) {
            // -8 is labelled a load failure and every other nonzero status a show failure; for
            // example status -8 with emit true sends AdFailedEvent("load", -8, message) and
            // returns -8.
            String stage = statusCode == -8 ? "load" : "show";
            AdFailedEvent failedState = new AdFailedEvent(stage, statusCode, message);
            this.listener.onResult(failedState);
        }
        return statusCode;
    }

    public final AdState getState() {
        long handle = this.handle;
        if (handle == 0L) {
            return AdState.IDLE;
        }
        if (this.owner == null) {
            return AdState.IDLE;
        }
        // attemptState fills five ints; buffer[0] holds the state code, mapped 1 to 5 onto LOADING
        // through FAILED, with errors and other codes read as IDLE.
        int[] buffer = new int[5];
        int rc = LiteAdsCore.attemptState(this.owner.ownerId, handle, buffer);
        if (rc != 0) {
            return AdState.IDLE;
        }
        int stateCode = buffer[0];
        switch (stateCode) {
            case 1:
                return AdState.LOADING;
            case 2:
                return AdState.LOADED;
            case 3:
                return AdState.SHOWING;
            case 4:
                return AdState.CLOSED;
            case 5:
                return AdState.FAILED;
            default:
                return AdState.IDLE;
        }
    }

    public final boolean isShowing(long instanceId) {
        if (instanceId == 0L) {
            return false;
        }
        if (this.owner == null) {
            return false;
        }
        int[] state = new int[5];
        int rc = LiteAdsCore.attemptState(this.owner.ownerId, instanceId, state);
        if (rc != 0) {
            return false;
        }
        // Reads the second int of the same five-int state buffer, not the state code, as the
        // showing flag.
        return state[1] == 1;
    }

    public final boolean isDeadlinePassed(long now, long instanceId) {
        if (instanceId == 0L) {
            return false;
        }
        if (this.owner == null) {
            return false;
        }
        int[] status = new int[1];
        // True only when the call succeeds and sets the flag to 1; release and takeAnswer below
        // follow the same pattern.
        return LiteAdsCore.attemptDeadlinePassed(this.owner.ownerId, instanceId, now, status) == 0
            && status[0] == 1;
    }

    public final boolean release(long instanceId) {
        if (instanceId == 0L) {
            return false;
        }
        if (this.owner == null) {
            return false;
        }
        int[] status = new int[1];
        return LiteAdsCore.attemptRelease(this.owner.ownerId, instanceId, status) == 0
            && status[0] == 1;
    }

    public final boolean takeAnswer(long instanceId) {
        if (instanceId == 0L) {
            return false;
        }
        if (this.owner == null) {
            return false;
        }
        int[] status = new int[1];
        return LiteAdsCore.attemptTakeAnswer(this.owner.ownerId, instanceId, status) == 0
            && status[0] == 1;
    }
}
