/*
 * Appends one analytics event to an outbox, but only when the key still names the outbox's live
 * session. It is run as a Callable, and every rejection is signalled by an AnalyticsException
 * carrying a reason code.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import org.json.JSONObject;

public final class SessionCheckedAppendCall implements Callable {
    public final EventOutbox outbox;
    public final String key;
    public final JSONObject payload;
    public final UnaryOperator operator;

    public SessionCheckedAppendCall(
            EventOutbox outbox, String key, JSONObject payload, UnaryOperator operator) {
        this.outbox = outbox;
        this.key = key;
        this.payload = payload;
        this.operator = operator;
    }

    @Override
    public final Object call() throws AnalyticsException {
        SessionInfo sessionInfo;
        EventOutbox outbox = this.outbox;
        String key = this.key;
        JSONObject payload = this.payload;
        UnaryOperator operator = this.operator;
        String matchedKey = null;
        // Takes a consistent snapshot of the closed flag and both contexts under the outbox lock.
        // The slower work after this runs without holding the lock.
        synchronized (outbox.stateLock) {
            if (outbox.closed) {
                throw new AnalyticsException("CANCELLED");
            }
            String contextKey = outbox.contextKey;
            // The current context is tried first; the pending context is used only when the
            // current one does not match the key.
            if (contextKey == null || outbox.currentContext == null || !contextKey.equals(key)) {
                String pendingKey = outbox.pendingKey;
                if (pendingKey == null || outbox.pendingContext == null || !pendingKey.equals(key)) {
                    sessionInfo = null;
                } else {
                    matchedKey = outbox.pendingKey;
                    sessionInfo = outbox.pendingContext;
                }
            } else {
                matchedKey = outbox.contextKey;
                sessionInfo = outbox.currentContext;
            }
        }
        // A session whose channel is non-empty is also treated as stale, so only sessions with an
        // empty channel can have events appended here.
        if (matchedKey == null || sessionInfo == null || !matchedKey.equals(key) || !sessionInfo.channel.isEmpty()) {
            throw new AnalyticsException("STALE_CONTEXT");
        }
        // If the session's version name is already synced, the event is refused as stale.
        if (!outbox.isSyncedKey(sessionInfo.versionName)) {
            SessionInfo currentSession = outbox.contextSource.buildContext();
            // An incomplete rebuilt context means the append cannot go ahead yet: enabled gives
            // NOT_READY, otherwise CONSENT_REQUIRED.
            if (!currentSession.isComplete()) {
                throw new AnalyticsException(currentSession.enabled ? "NOT_READY" : "CONSENT_REQUIRED");
            } else if (EventOutbox.isMatchingContext(currentSession, EventOutbox.contextKeyOf(sessionInfo, sessionInfo.channel))) {
                // The payload is sanitized, its references are resolved, the operator is applied,
                // and the result is sanitized again before stale parent links are dropped. Java
                // evaluates arguments left to right, so all of this runs before
                // resolveAndRecordParent records the parent.
                return outbox.appendEvent(
                        sessionInfo,
                        outbox.eventTracker.dropStaleParentLink(
                                key,
                                payload,
                                EventPayloadSanitizer.sanitizeEventPayload((JSONObject)
                                        operator.apply(outbox.eventTracker.resolveRefsInPayload(
                                                key, EventPayloadSanitizer.sanitizeEventPayload(payload))))),
                        null,
                        false,
                        "",
                        null,
                        outbox.eventTracker.resolveAndRecordParent(key, payload));
            } else {
                throw new AnalyticsException("STALE_CONTEXT");
            }
        } else {
            throw new AnalyticsException("STALE_CONTEXT");
        }
    }
}
