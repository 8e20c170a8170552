/*
 * Drives one native telemetry segment: open validates the spec and records the sequence base and
 * start day, snapshot encodes trigger, state and end reason into native codes and decodes the
 * filled arrays into a Revision and its JSON, and release frees the handle. The released flag and
 * cachedState are shared by every method. Once released, no native snapshot, clear or release call
 * is made, and a nonzero cachedState alone also makes snapshot return null.
 */
package unnamed;

import com.taptap.lite.telemetry.TelemetryNative;

import java.util.UUID;

/**
 * Wraps one native telemetry segment handle: opens it, takes snapshots and turns them into
 * {@link Revision} values with their JSON form, and releases the handle.
 */
public final class TelemetrySegment {
    /**
     * Nonzero means closed: isClosed reports true and currentState returns this value without
     * asking the core.
     */
    public int cachedState;
    /**
     * Set to each HostBridge2 that snapshot builds and cleared by release.
     */
    public HostBridge2 latestSnapshot;
    public HostBridge2 pendingSnapshot;
    public boolean released;
    /** The UTC day the segment was opened on; the session rolls it over on a later day. */
    public long utcDay;
    /**
     * Native segment handle; open never stores 0, since the core returns 0 to reject a spec.
     */
    public final long handle;
    /**
     * Fresh random UUID minted by open, distinct from the launch session id that is also passed to
     * the core.
     */
    public final String sessionId;
    /**
     * Taken from index 12 of the info array the core fills when the segment is opened.
     */
    public final long sequenceBase;

    public TelemetrySegment(long handle, int kind, String sessionId, long sequenceBase) {
        this.handle = handle;
        this.sessionId = sessionId;
        this.sequenceBase = sequenceBase;
    }

    /** Maps a session state to the code the native core expects. */
    public static int stateCode(int state) {
        // Ordinals 0 to 4 pass through as the same native code and anything else throws. The
        // message names state values 1 to 5 as FOREGROUND, BACKGROUND, LOCKED, PAUSED and ENDED,
        // and any other value as null.
        switch (TelemetryCodes.ordinalOf(state)) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                throw new IllegalArgumentException("unknown state "
                        .concat(state != 1
                        ? state != 2 ? state != 3 ? state != 4 ? state != 5 ? "null" : "ENDED" : "PAUSED" : "LOCKED"
                        : "BACKGROUND" : "FOREGROUND"));
        }
    }

    /** Opens a new native segment with a freshly minted session id. */
    public static TelemetrySegment open(int kind, String launchSessionId, IdentityCheck identity, AuthCredential launch,
            int initialState, long epoch, long monotonicAtStartMs, boolean vidIsSet) {
        TelemetryNative.ensureLoaded();
        String freshSessionId = UUID.randomUUID().toString();
        // Kind 2 is sent as native kind 1 and every other kind as 0.
        int nativeKind = kind == 2 ? 1 : 0;
        int initialStateCode = stateCode(initialState);
        // The uid flag follows secondaryValue being non-null, and uid is passed as is while a null
        // vid becomes an empty string. With no launch credential its session id, launch id and
        // game id are all sent as empty strings, and a null launch id is also sent empty.
        boolean uidIsSet = identity.secondaryValue != null;
        String uid = identity.secondaryValue;
        String vid = identity.primaryValue;
        long handle = TelemetryNative.open(nativeKind, initialStateCode, uidIsSet, vidIsSet, epoch, monotonicAtStartMs,
                freshSessionId, launchSessionId, uid, vid == null ? "" : vid, identity.primaryToken,
                String.valueOf(identity.secondaryFlag),
                launch == null ? "" : launch.getSessionId(),
                launch != null && launch.getLaunchId() != null ? launch.getLaunchId() : "",
                launch != null ? launch.getGameId() : "");
        // A zero handle means the core refused the spec, so no segment object is built.
        if (handle == 0L) {
            throw new IllegalStateException("the telemetry core rejected the segment spec");
        }
        long[] info = new long[13];
        checkResult(TelemetryNative.info(handle, epoch, info, new String[1]), "segment info");
        // info[12] becomes the sequence base. For the day, a start time of 172800000 ms gives
        // utcDay 2, and floorDiv rounds negative times down, so -1 ms gives day -1.
        TelemetrySegment segment = new TelemetrySegment(handle, kind, freshSessionId, info[12]);
        // The session opens segments at (uptime, wall time), so the second time gives the day.
        segment.utcDay = Math.floorDiv(monotonicAtStartMs, 86400000L);
        return segment;
    }

    public static void checkResult(int code, String action) {
        // Any nonzero native code throws with the action and code in the message, for example
        // "telemetry core snapshot failed: -2".
        if (code != 0) {
            throw new IllegalStateException("telemetry core " + action + " failed: " + code);
        }
    }

    /** Clears the in-flight snapshot held by the native core. */
    public final void resetInFlight() {
        // After release the native call is skipped, but pendingSnapshot is still cleared.
        if (!this.released) {
            checkResult(TelemetryNative.clearInFlight(this.handle), "clear in-flight");
        }
        this.pendingSnapshot = null;
    }

    public final boolean isClosed() {
        return this.cachedState != 0 || this.released;
    }

    /** Frees the native handle. Idempotent. */
    public final void release() {
        if (!this.released) {
            // The native release runs at most once; later calls only clear the fields again.
            TelemetryNative.release(this.handle);
        }
        this.released = true;
        this.latestSnapshot = null;
        this.pendingSnapshot = null;
    }

    public final HostBridge2 snapshot(int trigger, long nowSystemMs, long monotonicNowMs, int newState,
            String endReason) {
        if (!isClosed()) {
            long[] longs = new long[9];
            String[] strings = new String[9];
            int triggerCode;
            // Trigger ordinals 0 to 4 pass through as native codes. The error message names
            // trigger values 1 to 5 as TICK, STATE_CHANGE, IDENTITY_CHANGE, DAY_BOUNDARY and
            // TERMINAL.
            switch (TelemetryCodes.ordinalOf(trigger)) {
                case 0:
                    triggerCode = 0;
                    break;
                case 1:
                    triggerCode = 1;
                    break;
                case 2:
                    triggerCode = 2;
                    break;
                case 3:
                    triggerCode = 3;
                    break;
                case 4:
                    triggerCode = 4;
                    break;
                default:
                    throw new IllegalArgumentException("unknown trigger "
                            .concat(trigger != 1
                            ? trigger != 2
                            ? trigger != 3 ? trigger != 4 ? trigger != 5 ? "null" : "TERMINAL" : "DAY_BOUNDARY"
                            : "IDENTITY_CHANGE" : "STATE_CHANGE" : "TICK"));
            }
            // A newState of 0 sends -1 in place of a state code.
            int nativeState = newState == 0 ? -1 : stateCode(newState);
            int reasonCode = -1;
            if (endReason != null) {
                // The reason string is matched by name against each id from copySequenceIds(6),
                // and matched stays 6 when none matches. The matched ordinal is then sent as
                // itself for 0 to 4 and as 5 otherwise, while a null reason sends -1.
                int matched = 6;
                for (int reason : MiscUtils.copySequenceIds(6)) {
                    if (TelemetryCodes.endReasonName(reason).equals(endReason)) {
                        matched = reason;
                        break;
                    }
                }
                int reasonOrdinal = TelemetryCodes.ordinalOf(matched);
                reasonCode = reasonOrdinal != 0 ? reasonOrdinal != 1 ? reasonOrdinal != 2 ? reasonOrdinal != 3
                        ? reasonOrdinal != 4 ? 5 : 4 : 3 : 2 : 1 : 0;
            }
            int result = TelemetryNative.snapshot(this.handle, triggerCode, nowSystemMs, monotonicNowMs, nativeState,
                    reasonCode, longs, strings);
            // -5 and -4 mean the core produced no snapshot; they are not failures
            if (result != -5 && result != -4) {
                checkResult(result, "snapshot");
                // longs hold kind, state, trigger, end reason, personalized flag, seq, foreground
                // duration, elapsed time and sample time at indices 0 to 8. strings hold stream
                // id, launch session, uid, vid and consent version at 0 to 4, and session, launch
                // and game ids at 6 to 8. A native kind of 1 becomes kind 2, and anything else
                // becomes kind 1.
                int kind = longs[0] == 1L ? 2 : 1;
                String streamId = strings[0];
                String launchSessionId = strings[1];
                String rawSessionId = strings[6];
                // Empty session, launch, game and vid strings become null, just as missing ones
                // do.
                String snapshotSessionId = rawSessionId != null && !rawSessionId.isEmpty() ? rawSessionId : null;
                String rawLaunchId = strings[7];
                String launchId = rawLaunchId != null && !rawLaunchId.isEmpty() ? rawLaunchId : null;
                String rawGameId = strings[8];
                String gameId = rawGameId != null && !rawGameId.isEmpty() ? rawGameId : null;
                long seq = longs[5];
                long totalForegroundDurationMs = longs[6];
                long streamElapsedMs = longs[7];
                int state = TelemetryCodes.stateFromCode(longs[1]);
                long rawTrigger = longs[2];
                int snapshotTrigger;
                // Native trigger codes 0 to 4 shift up to trigger values 1 to 5, and any other
                // code throws.
                switch ((int) rawTrigger) {
                    case 0:
                        snapshotTrigger = 1;
                        break;
                    case 1:
                        snapshotTrigger = 2;
                        break;
                    case 2:
                        snapshotTrigger = 3;
                        break;
                    case 3:
                        snapshotTrigger = 4;
                        break;
                    case 4:
                        snapshotTrigger = 5;
                        break;
                    default:
                        throw new IllegalArgumentException(TelemetryCodes.withCode("unknown trigger code ", rawTrigger));
                }
                long sampledAt = longs[8];
                String uid = strings[2];
                String rawVid = strings[3];
                String vid = rawVid != null && !rawVid.isEmpty() ? rawVid : null;
                String consentVersion = strings[4];
                boolean personalized = longs[4] != 0L;
                long rawEndReason = longs[3];
                String snapshotEndReason;
                // -1 means no end reason; native reasons 0 to 4 map to reason values 1 to 5 and
                // any other value to 6 before being named.
                if (rawEndReason == -1L) {
                    snapshotEndReason = null;
                } else {
                    int reasonIndex = (int) rawEndReason;
                    snapshotEndReason = TelemetryCodes.endReasonName(reasonIndex != 0 ? reasonIndex != 1
                            ? reasonIndex != 2 ? reasonIndex != 3 ? reasonIndex != 4 ? 6 : 5 : 4 : 3 : 2 : 1);
                }
                Revision revision = new Revision(kind, streamId, launchSessionId, snapshotSessionId, launchId, gameId,
                        seq, totalForegroundDurationMs, streamElapsedMs, state, snapshotTrigger, sampledAt, uid, vid,
                        consentVersion, personalized, snapshotEndReason);
                // Only kind 2 writes session_id, game_id and, when present, launch_id and
                // end_reason. vid is written only when non-null, and personalized goes last as a
                // bare boolean before the closing brace.
                StringBuilder builder = new StringBuilder(320);
                builder.append('{');
                int revisionKind = revision.kind;
                SnapshotJson.put(builder, "kind", TelemetryCodes.kindName(revisionKind));
                SnapshotJson.put(builder, "stream_id", revision.streamId);
                SnapshotJson.put(builder, "launch_session_id", revision.launchSessionId);
                if (revisionKind == 2) {
                    SnapshotJson.put(builder, "session_id", revision.sessionId);
                    String revisionLaunchId = revision.launchId;
                    if (revisionLaunchId != null && !revisionLaunchId.isEmpty()) {
                        SnapshotJson.put(builder, "launch_id", revisionLaunchId);
                    }
                    SnapshotJson.put(builder, "game_id", revision.gameId);
                    String revisionEndReason = revision.endReason;
                    if (revisionEndReason != null) {
                        SnapshotJson.put(builder, "end_reason", revisionEndReason);
                    }
                }
                SnapshotJson.putLong(revision.seq, "seq", builder);
                SnapshotJson.putLong(revision.totalForegroundDurationMs, "total_foreground_duration_ms", builder);
                SnapshotJson.putLong(revision.streamElapsedMs, "stream_elapsed_ms", builder);
                SnapshotJson.put(builder, "state", TelemetryCodes.stateName(revision.state));
                SnapshotJson.put(builder, "trigger", TelemetryCodes.triggerName(revision.trigger));
                SnapshotJson.put(builder, "sampled_at", revision.sampledAt);
                SnapshotJson.put(builder, "uid", revision.uid);
                String revisionVid = revision.vid;
                if (revisionVid != null) {
                    SnapshotJson.put(builder, "vid", revisionVid);
                }
                SnapshotJson.put(builder, "consent_version", revision.consentVersion);
                String json = builder.append(',').append(SimpleJsonParser.quote("personalized")).append(':')
                        .append(revision.personalized).append('}').toString();
                // The new HostBridge2 is kept as latestSnapshot as well as returned.
                return this.latestSnapshot = new HostBridge2(revision, json, false);
            }
        }
        return null;
    }

    /** Returns the cached state, or asks the native core for the current one. */
    public final int currentState() {
        int cached = this.cachedState;
        if (cached != 0) {
            return cached;
        }
        // With no cached state, asks the core for its info with epoch 0 and decodes the state from
        // index 1.
        long[] longs = new long[13];
        String[] strings = new String[1];
        checkResult(TelemetryNative.info(this.handle, 0L, longs, strings), "state projection");
        return TelemetryCodes.stateFromCode(longs[1]);
    }
}
