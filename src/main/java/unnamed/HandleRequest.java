/*
 * Holds the state of one game launch request. Its fixed identity is the app id, launch key,
 * request token, timestamp, accepted session, options and launch session. Its mutable progress
 * fields, such as start response, runtime family, readiness, retry attempt and pending id, change
 * as the launch moves on. Most fields are public and also have getters and setters, so a write
 * through either path changes the same state. The constructor takes a bit mask whose set bits
 * replace chosen arguments with null.
 */
package unnamed;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class HandleRequest {
    public final String acceptedSession;
    public final String appId;
    /**
     * Another request this one is linked to. It is null when constructor mask bit 1048576 is set,
     * and clearParent empties it later.
     */
    public HandleRequest parent;
    public TapMiniAppInfo miniAppInfo;
    public final String launchKey;
    public final String requestToken;
    public final long timestamp;
    public RuntimeFamily runtimeFamily;
    public boolean ready;
    public final RuntimeOptions options;
    public GameEventReporter reporter;
    /**
     * It is null when constructor mask bit 2048 is set, and setPendingId can replace it at any
     * time.
     */
    public String pendingId;
    public RuntimeStartV2Response startResponse;
    public boolean unlocked;
    public String callerId;
    public int state;
    public final SessionPair sessionPair;
    public final RuntimeLaunchSession launchSession;
    public String label;
    public boolean flagged;
    /**
     * Starts at 0. markRetried sets it to 1 rather than adding one, so it records whether a retry
     * happened, not how many.
     */
    public int attempt;
    public boolean retryable;
    /**
     * Never null through this class: it starts as an empty map, and setExtras rejects null.
     */
    public Map extras;
    // The launch's account, its place in the host's launch sequence (-1 until known) and its id,
    // as the launch manager reads and reports them.
    public String accountId;
    public int launchIndex = -1;
    public String launchId;
    // Set once the start response is read: its game type, and whether sce runs on the embedded
    // dradabex path.
    public String gameType;
    public boolean embeddedDradabex;
    // Whether this launch holds the engine that its teardown releases.
    public boolean ownsEngine;
    // The failure code a launch error stores for its teardown to report, and the container's
    // exit code (0 while none is set).
    public String errorCode;
    public int exitCode;
    // The ads token a launch without a grant binds its ads to, when the caller handed one.
    public String adsToken;

    /**
     * Mask bits 2048, 65536 and 1048576 swap pendingId, sessionPair and parent for null, and other
     * bits do nothing here. For example, mask 2048 | 1048576 keeps sessionPair but drops pendingId
     * and parent.
     */
    public HandleRequest(long timestamp, String appId, String launchKey, String requestToken, String callerId, int state, String acceptedSession, RuntimeLaunchSession launchSession, RuntimeOptions options, String pendingId, RuntimeFamily runtimeFamily, SessionPair sessionPair, HandleRequest parent, GameEventReporter gameEventReporter, int mask) {
        // acceptedSession is the only parameter checked, and a null value fails here before any
        // field is set.
        Intrinsics.checkNotNullParameter(acceptedSession, "acceptedSession");
        this.timestamp = timestamp;
        this.appId = appId;
        this.launchKey = launchKey;
        this.requestToken = requestToken;
        this.callerId = callerId;
        this.state = state;
        this.acceptedSession = acceptedSession;
        this.launchSession = launchSession;
        this.options = options;
        this.pendingId = (mask & 2048) != 0 ? null : pendingId;
        this.runtimeFamily = runtimeFamily;
        // The defaults are no start response or app info, not ready, retryable, unlocked and
        // flagged, and attempt 0. The later fields keep Java defaults, except launchIndex, which
        // starts at -1.
        this.startResponse = null;
        this.miniAppInfo = null;
        this.ready = false;
        this.sessionPair = (mask & 65536) != 0 ? null : sessionPair;
        this.label = null;
        this.extras = MapsKt.emptyMap();
        this.retryable = true;
        this.parent = (mask & 1048576) != 0 ? null : parent;
        this.reporter = gameEventReporter;
        this.unlocked = true;
        this.flagged = true;
        this.attempt = 0;
    }

    public final void setReady(boolean z) {
        this.ready = z;
    }

    public final void clearParent() {
        this.parent = null;
    }

    public final void setStartResponse(RuntimeStartV2Response runtimeStartV2Response) {
        this.startResponse = runtimeStartV2Response;
    }

    /**
     * Calling it more than once still leaves attempt at 1.
     */
    public final void markRetried() {
        this.attempt = 1;
    }

    public final void setPendingId(String str) {
        this.pendingId = str;
    }

    public final String getAcceptedSession() {
        return this.acceptedSession;
    }

    public final RuntimeOptions getOptions() {
        return this.options;
    }

    /**
     * No method here changes unlocked, so it stays true unless the public field is written
     * directly.
     */
    public final boolean isUnlocked() {
        return this.unlocked;
    }

    public final String getRequestToken() {
        return this.requestToken;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final RuntimeFamily getRuntimeFamily() {
        return this.runtimeFamily;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final GameEventReporter getEventReporter() {
        return this.reporter;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final int getState() {
        return this.state;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final Map getExtras() {
        return this.extras;
    }

    public final void setExtras(Map map) {
        // Null is rejected here, which keeps getExtras non-null.
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        this.extras = map;
    }

    public final boolean isRetryable() {
        return this.retryable;
    }

    public final void setRetryable(boolean z) {
        this.retryable = z;
    }

    public final RuntimeLaunchSession getLaunchSession() {
        return this.launchSession;
    }

    public final HandleRequest getParent() {
        return this.parent;
    }

    public final String getCallerId() {
        return this.callerId;
    }

    public final SessionPair getSessionPair() {
        return this.sessionPair;
    }

    /**
     * Returns launchKey, because there is no separate client key field.
     */
    public final String getClientKey() {
        return this.launchKey;
    }

    public final int getAttempt() {
        return this.attempt;
    }

    public final String getPendingId() {
        return this.pendingId;
    }

    public final void setRuntimeFamily(RuntimeFamily runtimeFamily) {
        this.runtimeFamily = runtimeFamily;
    }

    /**
     * flagged starts true, and this method only ever moves it to false.
     */
    public final void clearFlagged() {
        this.flagged = false;
    }

    public final void setMiniAppInfo(TapMiniAppInfo tapMiniAppInfo) {
        this.miniAppInfo = tapMiniAppInfo;
    }
}
