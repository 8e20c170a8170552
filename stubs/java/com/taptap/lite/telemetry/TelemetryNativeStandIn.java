package com.taptap.lite.telemetry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the TelemetryNative natives of lite_telemetry_jni, which its JNI shim forwards here.
 * A segment is one play-time stream (kind 0 the app, 1 a game) in a state (0 foreground, 1
 * background, 2 locked, 3 paused, 4 ended); foreground time accrues on the monotonic clock the
 * calls hand in, and stops while the segment is suspended. Each snapshot is a numbered revision
 * that stays pending until promoted (in flight) or rolled back. The delivery classification sorts
 * an analytics upload's answer. The policy calls are not carried out yet and answer UNAVAILABLE:
 * the Java side takes that as a failure.
 */
final class TelemetryNativeStandIn {
    static final int UNAVAILABLE = -38;
    static final int INVALID = -1;
    static final int NO_SEGMENT = -2;
    static final int FINISHED = -4;
    static final int UNCHANGED = -5;
    private static final int FOREGROUND = 0, ENDED = 4;

    private static final AtomicLong NEXT = new AtomicLong(1L);
    private static final Map<Long, Segment> SEGMENTS = new ConcurrentHashMap<>();

    private static final class Segment {
        int kind;
        int state;
        boolean suspended;
        boolean closed;
        boolean terminalSent;
        long startMono;
        long lastMono;
        long foregroundMs;
        long seq;
        long sequenceBase;
        int endReason = -1;
        boolean personalized;
        String streamId, launchSessionId, uid, vid, consentVersion, sessionId, launchId, gameId;
        long[] pendingLongs, inFlightLongs;
        String[] pendingStrings;
        long reportedForeground = -1L;
        int reportedState = -1;

        /** Brings the foreground time up to `now`; time never runs backwards. */
        void advance(long now) {
            if (now > lastMono) {
                if (state == FOREGROUND && !suspended && !closed) foregroundMs += now - lastMono;
                lastMono = now;
            }
        }
    }

    static int abiVersion() {
        return 1;
    }

    static long open(int kind, int state, boolean uidIsSet, boolean vidIsSet, long monotonicStart, long wallStart,
                     String streamId, String launchSessionId, String uid, String vid, String consentVersion,
                     String personalized, String sessionId, String launchId, String gameId) {
        if ((kind != 0 && kind != 1) || state < 0 || state >= ENDED || monotonicStart < 0L || wallStart <= 0L
                || empty(streamId) || empty(launchSessionId) || (uidIsSet && empty(uid)) || (vidIsSet && empty(vid))
                || (kind == 1 && (empty(sessionId) || empty(gameId)))) {
            return 0L;
        }
        Segment s = new Segment();
        s.kind = kind;
        s.state = state;
        s.startMono = s.lastMono = monotonicStart;
        s.streamId = streamId;
        s.launchSessionId = launchSessionId;
        s.uid = uidIsSet ? uid : "";
        s.vid = vidIsSet ? vid : "";
        s.consentVersion = consentVersion == null ? "" : consentVersion;
        s.personalized = "true".equals(personalized) || "1".equals(personalized);
        s.sessionId = sessionId == null ? "" : sessionId;
        s.launchId = launchId == null ? "" : launchId;
        s.gameId = gameId == null ? "" : gameId;
        long handle = NEXT.getAndIncrement();
        SEGMENTS.put(handle, s);
        return handle;
    }

    static int release(long runtime) {
        return SEGMENTS.remove(runtime) == null ? NO_SEGMENT : 0;
    }

    static int closeSegment(long runtime) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        synchronized (s) {
            s.closed = true;
        }
        return 0;
    }

    static int clearInFlight(long runtime) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        synchronized (s) {
            s.inFlightLongs = null;
        }
        return 0;
    }

    /** Drops the pending revision; its number is given out again. */
    static int rollbackPending(long runtime) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        synchronized (s) {
            if (s.pendingLongs != null) {
                s.seq--;
                s.pendingLongs = null;
                s.pendingStrings = null;
                s.terminalSent = false;
                s.reportedState = -1;
            }
        }
        return 0;
    }

    static int setState(long runtime, int state, long now) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        if (state < 0 || state > ENDED) return INVALID;
        synchronized (s) {
            if (s.closed || s.state == ENDED) return FINISHED;
            s.advance(now);
            s.state = state;
        }
        return 0;
    }

    static int suspend(long runtime, long now) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        synchronized (s) {
            s.advance(now);
            s.suspended = true;
        }
        return 0;
    }

    static int resume(long runtime, long now) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        synchronized (s) {
            // The suspended stretch is skipped, not counted.
            if (now > s.lastMono) s.lastMono = now;
            s.suspended = false;
        }
        return 0;
    }

    /** Moves the pending revision in flight and hands it back. */
    static int promotePending(long runtime, long[] result, String[] text) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        if (result == null || result.length < 9 || text == null || text.length < 9) return INVALID;
        synchronized (s) {
            if (s.pendingLongs == null) return UNCHANGED;
            System.arraycopy(s.pendingLongs, 0, result, 0, 9);
            System.arraycopy(s.pendingStrings, 0, text, 0, 9);
            s.inFlightLongs = s.pendingLongs;
            s.pendingLongs = null;
            s.pendingStrings = null;
        }
        return 0;
    }

    /**
     * One revision: trigger 0 tick, 1 state change, 2 identity change, 3 day boundary, 4 terminal;
     * newState -1 keeps the state, endReason -1 none. A tick with nothing new answers UNCHANGED; a
     * segment whose terminal revision is out answers FINISHED.
     */
    static int snapshot(long runtime, int trigger, long monoNow, long wallNow, int newState, int endReason,
                        long[] longs, String[] strings) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        if (trigger < 0 || trigger > 4 || newState < -1 || newState > ENDED || endReason < -1 || endReason > 5
                || longs == null || longs.length < 9 || strings == null || strings.length < 9) {
            return INVALID;
        }
        synchronized (s) {
            if (s.terminalSent) return FINISHED;
            s.advance(monoNow);
            if (newState >= 0) s.state = newState;
            if (endReason >= 0) {
                s.endReason = endReason;
                s.state = ENDED;
            }
            boolean terminal = trigger == 4 || s.state == ENDED;
            if (trigger == 0 && !terminal && s.foregroundMs == s.reportedForeground && s.state == s.reportedState) {
                return UNCHANGED;
            }
            s.seq++;
            longs[0] = s.kind;
            longs[1] = s.state;
            longs[2] = trigger;
            longs[3] = s.endReason;
            longs[4] = s.personalized ? 1L : 0L;
            longs[5] = s.sequenceBase + s.seq;
            longs[6] = s.foregroundMs;
            longs[7] = Math.max(0L, s.lastMono - s.startMono);
            longs[8] = wallNow;
            strings[0] = s.streamId;
            strings[1] = s.launchSessionId;
            strings[2] = s.uid;
            strings[3] = s.vid;
            strings[4] = s.consentVersion;
            strings[5] = "";
            strings[6] = s.kind == 1 ? s.sessionId : "";
            strings[7] = s.kind == 1 ? s.launchId : "";
            strings[8] = s.kind == 1 ? s.gameId : "";
            s.pendingLongs = longs.clone();
            s.pendingStrings = strings.clone();
            s.reportedForeground = s.foregroundMs;
            s.reportedState = s.state;
            s.terminalSent = terminal;
        }
        return 0;
    }

    /**
     * result: 0 kind, 1 state, 2 revisions so far, 3 foreground ms, 4 elapsed ms, 5 suspended, 6
     * closed, 7 a revision pending, 8 one in flight, 9 foreground ms projected to `now` (0: the last
     * reading), 10 end reason, 11 terminal revision out, 12 the sequence base; text[0] the stream.
     */
    static int info(long runtime, long now, long[] result, String[] text) {
        Segment s = SEGMENTS.get(runtime);
        if (s == null) return NO_SEGMENT;
        if (result == null || result.length < 13 || text == null || text.length < 1) return INVALID;
        synchronized (s) {
            long projected = s.foregroundMs;
            if (now > s.lastMono && s.state == FOREGROUND && !s.suspended && !s.closed) projected += now - s.lastMono;
            result[0] = s.kind;
            result[1] = s.state;
            result[2] = s.seq;
            result[3] = s.foregroundMs;
            result[4] = Math.max(0L, s.lastMono - s.startMono);
            result[5] = s.suspended ? 1 : 0;
            result[6] = s.closed ? 1 : 0;
            result[7] = s.pendingLongs != null ? 1 : 0;
            result[8] = s.inFlightLongs != null ? 1 : 0;
            result[9] = projected;
            result[10] = s.endReason;
            result[11] = s.terminalSent ? 1 : 0;
            result[12] = s.sequenceBase;
            text[0] = s.streamId;
        }
        return 0;
    }

    /**
     * An upload's answer: out[0] 0 delivered, 1 retry after out[1] ms (throttled), 2 retry after a
     * backoff (server or network trouble), 3 refused for this identity, 4 drop.
     */
    static int analyticsClassify(int status, boolean accepted, long retryDelay, long[] out) {
        if (out == null || out.length < 2) return INVALID;
        long kind, delay = 0L;
        if (status >= 200 && status < 300) {
            kind = accepted ? 0 : 4;
        } else if (status == 429 || status == 503) {
            kind = 1;
            delay = retryDelay > 0L ? retryDelay : 30_000L;
        } else if (status <= 0 || status == 408 || status >= 500) {
            kind = 2;
            delay = retryDelay > 0L ? retryDelay : 60_000L;
        } else if (status == 401 || status == 403) {
            kind = 3;
        } else {
            kind = 4;
        }
        out[0] = kind;
        out[1] = delay;
        return 0;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static int analyticsPolicyDefaults(long[] policy) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyNormalize(boolean current, boolean forcePublish, String[] observers, int[] active, long[] rules, long[] normalized) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyApply(long[] desired, long[] loadConfig, long[] result) {
        return UNAVAILABLE;
    }

    static int analyticsPolicyPatch(boolean forcePublish, boolean resetActive, String[] observers, int[] active, long[] timing, long[] maximums) {
        return UNAVAILABLE;
    }

}
