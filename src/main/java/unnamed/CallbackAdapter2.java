package unnamed;

import com.tapsdk.tapad.group.ads.RewardExitGuard;
import com.tapsdk.tapad.internal.runtime.ResultCallback;

import org.json.JSONObject;


/**
 * Shared callback implementation; {@code kind} selects which behaviour a method runs.
 */
public final class CallbackAdapter2 implements RequestValidator, ResultCallback {
    /**
     * kind picks the branch every interface method runs, and it decides the runtime types of first
     * and second. A kind that does not match the stored objects fails with ClassCastException at
     * the cast.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onResult(int value) {
        switch (kind) {
            case 16:
                ((RewardExitGuard) first).postDeferred((Runnable) second, value);
                return;
        }
    }

    // Kind 3: the analytics commit AppHost.applyScoped runs under its lock.
    public JSONObject commit() {
        return ((EventOutbox) first).applyRemoteConfig((JSONObject) second);
    }

    @Override
    public boolean isActiveSession(long generation) {
        RemoteConfigCache trigger = (RemoteConfigCache) this.first;
        String key = (String) this.second;
        synchronized (trigger.lock) {
            if (trigger.closed || trigger.disposed || trigger.generation != generation || !key.equals(trigger.key)) {
                return false;
            }
        }
        try {
            return trigger.enabledSupplier.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Kind 18, a detail page's horizontal swipe (HScrollTouchListener): the finger left the paging
     * scroll view after moving sideways, towards the next page or the previous one, or the swipe
     * was cancelled. The component (first) tells its page through its context (second).
     */
    public void sendSwipeEnd(boolean cancelled, boolean next) {
        MultiCallbackAdapter holder = (MultiCallbackAdapter) second;
        if (holder == null) {
            return;
        }
        java.util.LinkedHashMap<String, Object> event = new java.util.LinkedHashMap<>();
        event.put("cancelled", cancelled);
        event.put("next", next);
        event.put("token", ((ScrollOffsetComponent) first).token);
        ((com.melritec.nsh.NshComponentContext) holder.target).emit("swipeEnd", event);
    }

    /** Kind 31, a home page launch's gate: the launch still owns the open host's pending reply. */
    public boolean checkSuccess() {
        final GameLaunchController host = (GameLaunchController) first;
        return !host.destroyed && host.pendingReply == second;
    }

}
