package unnamed;

import java.util.Map;

import kotlin.Pair;

/**
 * The state of one DradaBex launch: it starts while the launch is being dispatched, goes live
 * when the container accepted it, and ends once. Each event it makes (the terminal error, the
 * ended event) is made at most once, under the session's lock.
 */
public final class DradabexSession {
    public final LaunchKey envelope;
    public final long startedAtMs;
    public volatile SessionPhase phase = SessionPhase.DISPATCHING;
    /** A start seen while still dispatching, with its time; reported once the session is live. */
    public Pair<RenderSource, Long> pendingStart;
    public boolean startReported;

    public DradabexSession(LaunchKey envelope, long startedAtMs) {
        this.envelope = envelope;
        this.startedAtMs = startedAtMs;
    }

    public boolean getDispatching() {
        return phase == SessionPhase.DISPATCHING;
    }

    /** Ends the session without any event. */
    public synchronized void cancel() {
        phase = SessionPhase.TERMINAL;
    }

    /** The error that ends the session, or null when it has already ended. */
    public synchronized AdapterError terminalEvent(String code, Map<String, String> details, boolean retryable) {
        if (phase == SessionPhase.TERMINAL) {
            return null;
        }
        phase = SessionPhase.TERMINAL;
        return new AdapterError(envelope, code, details, retryable);
    }

    /**
     * The ended event, or null when the session has already ended; force makes one even then.
     */
    public synchronized EndedEvent endedEvent(boolean closed, boolean force) {
        if (phase == SessionPhase.TERMINAL && !force) {
            return null;
        }
        phase = SessionPhase.TERMINAL;
        return new EndedEvent(envelope, closed);
    }
}
