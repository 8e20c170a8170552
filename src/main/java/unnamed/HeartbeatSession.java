/*
 * Drives the heartbeat pipeline around a native owner handle: it resolves identity, opens primary
 * and secondary telemetry segments, persists their snapshots as store records and sends batches
 * through the transport. runCycle is the main entry. It first handles any revocation marker or
 * unfinished withdrawal, then runs up to three identity rounds through identityApply. After that
 * it either suspends every live segment or resumes them, persists snapshots every 30 seconds and
 * calls sendPending. Most owner operations follow one pattern: a native call returns an OwnerReply
 * with a revision, local storage is changed, then the revision is committed, or aborted when the
 * storage step fails. openOwner must set ownerHandle before any of this, and close releases the
 * handle and sets it back to 0. sendBatch hands transport results to applyAck or
 * handleSendFailure, and both end in handleAckOutcome.
 */
package unnamed;

import android.os.SystemClock;

import com.taptap.lite.heartbeat.HeartbeatOwnerNative;
import com.taptap.lite.heartbeat.HeartbeatSegmentStore;
import com.taptap.lite.telemetry.TelemetryNative;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 心跳会话：协调 native owner、遥测段、本地尾部存储与发送。
 */
public final class HeartbeatSession implements AutoCloseable {

    /**
     * Set by attachSecondary when the profile changes. Its counting flag is switched off whenever
     * the secondary segment stops accruing, and while it counts, freezeSegment adds the
     * secondary's foreground duration into accumulatedMs.
     */
    public PendingWindow window;
    public boolean stopped;
    public boolean closed;
    public boolean finished;
    /**
     * Cause saved when the secondary segment is closed in the background; 0 means nothing is
     * deferred. resumeDeferred and attachSecondary use it as the open cause for the next secondary
     * segment and then reset it to 0.
     */
    public int deferredMode;
    public long ownerHandle;             // 0 表示 close 已释放
    /**
     * sendBatch sets it only around the transport call and clears it in a finally block, so the
     * flag is reset even when the send throws.
     */
    public boolean sending;              // 在途期间同步入口立即返回
    /**
     * Set when handleAckOutcome cannot apply ack effects to storage; sendPending retries the store
     * cleanup under send action 5 and clears the flag once it succeeds or nothing is left unacked.
     */
    public boolean needsRetry;
    /**
     * Overwritten from every owner reply and every successful facts refresh; sendBatch tags the
     * outgoing batch with the value current at send time.
     */
    public long sequence;
    /**
     * Highest delivered count already added to metrics.deliveredTokens, so refreshFacts adds only
     * the growth since the last refresh.
     */
    public long factWatermark;
    /**
     * Together with terminalCandidate, holds an identity that waits until the current segments are
     * frozen; promoteTerminal retries this on every runCycle.
     */
    public boolean terminalPending;
    public IdentityCheck terminalCandidate;
    /**
     * True while a purge for withdrawn or revoked acceptance is running or left unfinished;
     * runCycle retries purgeWithdrawn first while it stays set.
     */
    public boolean revoking;
    /**
     * True only when a revocation marker file started the purge; applyPurge then deletes the
     * marker after a full clear succeeds.
     */
    public boolean revokeMarked;
    /**
     * Acceptance id being revoked, or "*" for all; applyPurge treats null as "*".
     */
    public String revokedScope;
    /**
     * Identity under which segments are opened; while it is null, runCycle neither persists
     * snapshots nor calls sendPending, and attachSecondary opens no segment.
     */
    public IdentityCheck lastCommitted;
    public String currentAcceptance;
    /**
     * Set when a cycle ends without a ready identity; sendPending refuses to send and requestSend
     * only pushes states while it is true.
     */
    public boolean suspended;
    public TelemetrySegment primarySegment;
    public TelemetrySegment secondarySegment;
    public AuthCredential profile;
    /**
     * Closed segments kept until their snapshots are no longer latest or in flight;
     * handleAckOutcome releases those whose snapshots are both null.
     */
    public final ArrayList retiredSegments = new ArrayList();
    /**
     * Store records still waiting to be sent; sendPending removes each one as soon as it is put
     * into a frame, and a full purge empties the list.
     */
    public final ArrayList pendingRecords = new ArrayList();
    /**
     * Payload text keyed by composeKey(sequence, path), so an in-flight batch can be rebuilt for a
     * resend without the segment snapshots.
     */
    public final HashMap payloadCache = new HashMap();
    /**
     * Time of the previous send on the clock used by sendBatch; -1 means nothing has been sent
     * yet, which sendBatch reports as a gap of -1.
     */
    public long lastSendAt = -1L;
    public int lifecycle = 3;            // 3 表示后台
    public boolean active = true;
    /**
     * Uptime at which the session went to lifecycle 3; -1 means no hidden period is being timed.
     */
    public long hiddenSince = -1L;
    /**
     * Uptime of the last ready cycle; a later suspension passes it to TelemetryNative.suspend, and
     * -1 is clamped to 0.
     */
    public long lastSuspendAt = -1L;
    /**
     * Uptime deadline for the next periodic persist; Long.MAX_VALUE means no persist is scheduled.
     */
    public long nextRetryAt = Long.MAX_VALUE;
    public final Clock clock;
    public final HeartbeatSegmentStore store;
    public final HeartbeatTransport transport;
    public final HostBridge3 identitySource;
    public final String launchSessionId;
    public final HeartbeatMetrics metrics;

    /**
     * The constructor only validates launchSessionId and stores the collaborators; the owner
     * handle stays 0 until openOwner runs.
     */
    public HeartbeatSession(Clock clock, HeartbeatSegmentStore store,
                            HeartbeatTransport transport, HostBridge3 identitySource,
                            String launchSessionId, HeartbeatMetrics metrics) {
        if (launchSessionId == null || launchSessionId.isEmpty()) {
            throw new IllegalArgumentException("launch_session_id is required");
        }
        this.clock = clock;
        this.store = store;
        this.transport = transport;
        this.identitySource = identitySource;
        this.launchSessionId = launchSessionId;
        this.metrics = metrics;
    }

    /**
     * Keeps at most 48 characters, lower-cases letters and digits, and turns every other character
     * except '_' into '_'. For example, "Auth-Failed 401" becomes "auth_failed_401". Null or empty
     * input yields "unknown".
     */
    public static String sanitizeReason(String cause) {
        if (cause == null || cause.isEmpty()) return "unknown";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cause.length() && builder.length() < 48; i++) {
            char value = cause.charAt(i);
            builder.append(Character.isLetterOrDigit(value) || value == '_'
                    ? Character.toLowerCase(value) : '_');
        }
        return builder.toString();
    }

    /**
     * For example, composeKey(12, "s1") gives "s1/12"; both sendPending paths and the in-flight
     * resend build keys this way, so the format must stay the same everywhere.
     */
    public static String composeKey(long timeMillis, String path) {
        return path + "/" + timeMillis;
    }

    /**
     * Snapshots the segment and saves it as one store record holding the session id, the revision
     * sequence, the total foreground duration, the final flag, the UTC time, the payload and the
     * current acceptance. Returns false when the snapshot is rejected as invalid or the store does
     * not save the record. freezeSegment relies on the false result to roll back the pending
     * native snapshot.
     */
    public final boolean persistSegment(TelemetrySegment segment, int cause, long uptimeMs, long utcMs,
                                        boolean forceFinal, int terminalCode, String terminalReason) {
        HostBridge2 snapshot;
        try {
            snapshot = segment.snapshot(cause, uptimeMs, utcMs, terminalCode, terminalReason);
        } catch (IllegalArgumentException e) {
            metrics.increment("snapshot_invalid");
            return false;
        }
        // A null snapshot means there is nothing new to write, which counts as success, except for
        // cause 5: the freeze path needs a real final snapshot.
        if (snapshot == null) {
            return cause != 5;
        }
        String path = segment.sessionId;
        Revision revision = (Revision) snapshot.primary;
        // A snapshot is marked final when the caller forces it or when the segment is already
        // closed.
        boolean finalSegment = forceFinal || segment.isClosed();
        String payload = (String) snapshot.secondary;
        // Records written while no acceptance is active carry an empty acceptance id; applyPurge
        // case 3 later rebinds records whose acceptance differs.
        String acceptance = currentAcceptance == null ? "" : currentAcceptance;
        PlaybackSessionInfo record = new PlaybackSessionInfo(path, revision.seq, revision.totalForegroundDurationMs,
                finalSegment, utcMs, payload, acceptance);
        HeartbeatSegmentStore store = this.store;
        // The store lock covers both stage markers and the save, so stage 2 is recorded only for a
        // record that was actually saved.
        synchronized (store) {
            store.recordStage(1, null);
            if (store.save(record)) {
                store.recordStage(2, path);
                return true;
            }
        }
        metrics.increment("tail_not_persisted");
        return false;
    }

    /**
     * Runs one cycle. The labeled block "cycle" decides readiness: any break out of it leaves
     * ready false, and every identity failure, purge failure or revocation failure takes that
     * path. Trigger 0 is treated as 7 and passed on to sendPending and sendBatch, which count
     * sends per trigger.
     */
    public final void runCycle(int trigger) {
        if (closed) {
            return;
        }
        if (trigger == 0) {
            trigger = 7;
        }
        long uptimeMs = clock.uptimeMs();
        long utcMs = System.currentTimeMillis();
        boolean ready = false;
        cycle:
        {
            // A withdrawal left unfinished by an earlier cycle is retried before identity
            // resolution. If it fails again, the cycle does not resolve identity and the segments
            // get suspended.
            if (revoking) {
                if (!purgeWithdrawn()) {
                    metrics.increment("purge_failed");
                    break cycle;
                }
                resetState();
            }
            // 最多三轮身份决议；三轮用尽仍按就绪处理
            for (int attempt = 0; attempt < 3; attempt++) {
                IdentityCheck identity;
                try {
                    identity = identitySource.getIdentity();
                } catch (HeartbeatException q) {
                    metrics.increment("identity_unavailable");
                    identity = null;
                }
                // A null identity and an identity source that throws HeartbeatException both end
                // the cycle as not ready.
                if (identity == null) {
                    break cycle;
                }
                // The revocation marker is checked only in the first round, so a withdrawal
                // handled in a later round does not re-read the file.
                if (attempt == 0) {
                    String revokedId;
                    // The marker file is read under the store lock. A missing file means no
                    // revocation. A path that is not a regular file, a read error, unparsable
                    // JSON, or a missing or empty acceptance_id all fall back to "*".
                    synchronized (store) {
                        File marker = new File(store.dir, "revoked-acceptance");
                        if (!marker.exists()) {
                            revokedId = null;
                        } else if (!marker.isFile()) {
                            store.reporter.increment("store_unreadable");
                            revokedId = "*";
                        } else {
                            // "*" 表示撤回全部 acceptance
                            revokedId = "*";
                            boolean readable = true;
                            String text = null;
                            try {
                                text = HeartbeatSegmentStore.readText(marker);
                            } catch (IOException e) {
                                store.reporter.increment("store_unreadable");
                                readable = false;
                            }
                            if (readable) {
                                try {
                                    Object value = SimpleJsonParser.parse(text).get("acceptance_id");
                                    if (value instanceof String && !((String) value).isEmpty()) {
                                        revokedId = (String) value;
                                    }
                                } catch (RuntimeException e) {
                                    // 标记无法解析时按全部撤回处理
                                }
                            }
                        }
                    }
                    // A marker starts a purge through lane 3. On a failed purge or commit the
                    // revision is aborted and the cycle ends not ready, with revoking and
                    // revokeMarked still set, so the next cycle retries through purgeWithdrawn.
                    if (revokedId != null) {
                        revoking = true;
                        revokeMarked = true;
                        revokedScope = revokedId;
                        OwnerReply reply = laneControl(3, uptimeMs);
                        if (reply == null) {
                            break cycle;
                        }
                        // Because of the short-circuit, the commit is not attempted when the purge
                        // fails; either failure aborts the revision.
                        if (!applyPurge(reply, null) || !commitRevision(reply, uptimeMs)) {
                            HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
                            metrics.increment("revoked_purge_failed");
                            break cycle;
                        }
                        revoking = false;
                        revokeMarked = false;
                        revokedScope = null;
                        metrics.increment("revoked_tails_purged");
                        // The segments are released only when the reply asks for it, but
                        // resetState then releases whatever segments are left and clears all
                        // per-identity state in any case.
                        if (reply.resetSegments) {
                            releaseCurrentSegments();
                        }
                        resetState();
                    }
                }
                // Tells the owner whether an acceptance was active before this round.
                int hasAcceptance = currentAcceptance == null ? 0 : 1;
                // The identity buffer holds five slots, each starting where the previous width
                // ends: offsets 0, 129, 258, 291 and 356 with widths 129, 129, 33, 65 and 65,
                // which add up to 421 bytes.
                byte[] identityBytes = new byte[421];
                int installLength = 0;
                try {
                    installLength = HeartbeatOwnerNative.writeSlot(0, 129, 128, identity.primaryValue, identityBytes);
                } catch (IllegalArgumentException e) {
                    // 写入失败的字段按空字段提交
                }
                int principalLength = 0;
                try {
                    principalLength = HeartbeatOwnerNative.writeSlot(129, 129, 128, identity.secondaryValue,
                            identityBytes);
                } catch (IllegalArgumentException e) {
                    // 写入失败的字段按空字段提交
                }
                int clientLength = 0;
                try {
                    clientLength = HeartbeatOwnerNative.writeSlot(258, 33, 32, identity.primaryToken, identityBytes);
                } catch (IllegalArgumentException e) {
                    // 写入失败的字段按空字段提交
                }
                int accountLength = 0;
                try {
                    accountLength = HeartbeatOwnerNative.writeSlot(291, 65, 64, identity.thirdValue, identityBytes);
                } catch (IllegalArgumentException e) {
                    // 写入失败的字段按空字段提交
                }
                int acceptanceLength = 0;
                try {
                    acceptanceLength = HeartbeatOwnerNative.writeSlot(356, 65, 64, identity.fourthValue,
                            identityBytes);
                } catch (IllegalArgumentException e) {
                    // 写入失败的字段按空字段提交
                }
                // The length array follows the slot order above; a slot whose write threw keeps
                // length 0 and is sent as an empty field.
                int[] lengths = {installLength, principalLength, clientLength, accountLength, acceptanceLength};
                long[] facts = new long[3];
                int[] counts = new int[12];
                byte[] reasons = new byte[195];
                OwnerReply reply;
                // A nonzero return from identityApply gives a null reply, which the switch below
                // turns into result -1.
                if (HeartbeatOwnerNative.identityApply(ownerHandle, identityBytes, lengths,
                        identity.strictMode ? 1 : 0, identity.secondaryFlag ? 1 : 0, hasAcceptance,
                        uptimeMs, facts, counts, reasons) != 0) {
                    metrics.increment("identity_apply_failed");
                    reply = null;
                } else {
                    reply = OwnerReply.from(facts, counts, reasons);
                    sequence = reply.sequence;
                    // When the owner resets acknowledgements, every segment's in-flight snapshot
                    // goes back to not sent and the payload cache is emptied.
                    if (reply.resetAcks) {
                        resetPendingAcks();
                    }
                }
                // <0 失败；0 已就绪；>0 再决议一轮
                int result;
                if (reply == null) {
                    result = -1;
                } else {
                    // Outcomes 0, 1, 2 and 4 can finish the round as ready. Outcome 3, and outcome
                    // 4 without strict mode, clear state and return 1 to run another round. Any
                    // other outcome, and every purge or commit failure, returns -1. Outcome 0 runs
                    // a purge only when sendAction is 5.
                    switch (reply.outcome) {
                        case 0:
                            // Under outcome 0 the identity is recorded as committed before the
                            // optional purge, so it stays recorded even if that purge fails.
                            lastCommitted = identity;
                            if (reply.sendAction != 5) {
                                result = 0;
                            } else if (!applyPurge(reply, identity)) {
                                metrics.increment("purge_failed");
                                HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
                                result = -1;
                            } else if (commitRevision(reply, uptimeMs)) {
                                result = 0;
                            } else {
                                metrics.increment("purge_failed");
                                result = -1;
                            }
                            break;
                        case 1:
                            if (!applyPurge(reply, identity)) {
                                HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
                                metrics.increment("purge_failed");
                                result = -1;
                            } else if (commitRevision(reply, uptimeMs)) {
                                activateAcceptance(reply, identity, uptimeMs, utcMs);
                                result = 0;
                            } else {
                                metrics.increment("purge_failed");
                                result = -1;
                            }
                            break;
                        case 2:
                            if (!applyPurge(reply, identity)) {
                                HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
                                metrics.increment("purge_failed");
                                result = -1;
                            } else if (commitRevision(reply, uptimeMs)) {
                                metrics.increment("tails_cleared");
                                activateAcceptance(reply, identity, uptimeMs, utcMs);
                                result = 0;
                            } else {
                                metrics.increment("purge_failed");
                                result = -1;
                            }
                            break;
                        // Withdrawal: the scope becomes the current acceptance, or "*" when there
                        // is none. The purge runs with no identity to keep, so every stored record
                        // is cleared.
                        case 3:
                            if (!identity.strictMode) {
                                metrics.increment("consent_lost");
                            }
                            revoking = true;
                            revokeMarked = false;
                            revokedScope = currentAcceptance != null && !currentAcceptance.isEmpty()
                                    ? currentAcceptance : "*";
                            if (!applyPurge(reply, null)) {
                                HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
                                metrics.increment("withdraw_purge_failed");
                                result = -1;
                            } else if (HeartbeatOwnerNative.commit(ownerHandle, reply.revision, uptimeMs) == 0) {
                                revoking = false;
                                revokedScope = null;
                                currentAcceptance = null;
                                if (ownerHandle != 0L) {
                                    refreshFacts();
                                }
                                metrics.increment("withdraw_cleared");
                                revokeMarked = false;
                                if (reply.resetSegments) {
                                    releaseCurrentSegments();
                                }
                                resetState();
                                // Result 1 runs another round with state cleared and
                                // currentAcceptance null, so hasAcceptance is 0 on that round.
                                result = 1;
                            } else {
                                metrics.increment("withdraw_purge_failed");
                                result = -1;
                            }
                            break;
                        case 4:
                            if (!applyPurge(reply, identity)) {
                                metrics.increment("purge_failed");
                                HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
                                result = -1;
                            } else if (!commitRevision(reply, uptimeMs)) {
                                metrics.increment("purge_failed");
                                result = -1;
                            } else {
                                revoking = false;
                                revokeMarked = false;
                                revokedScope = null;
                                // In strict mode the identity is activated right away. Otherwise
                                // the state is cleared and another round runs, the same way as
                                // after a withdrawal.
                                if (identity.strictMode) {
                                    metrics.increment("purge_recovered");
                                    activateAcceptance(reply, identity, uptimeMs, utcMs);
                                    result = 0;
                                } else {
                                    metrics.increment("withdraw_cleared");
                                    resetState();
                                    result = 1;
                                }
                            }
                            break;
                        default:
                            result = -1;
                            break;
                    }
                }
                if (result < 0) {
                    break cycle;
                }
                if (result == 0) {
                    ready = true;
                    break cycle;
                }
            }
            // Reached only when all three rounds returned 1; the cycle then counts as ready.
            ready = true;
        }
        // A pending terminal identity gets a chance to take over whether or not the cycle is
        // ready.
        promoteTerminal(uptimeMs, utcMs);
        if (!ready) {
            // Segments are suspended as of the last ready cycle; -1 (no ready cycle yet) is
            // clamped to 0.
            long suspendAt = Math.max(0L, lastSuspendAt);
            PendingWindow currentWindow = window;
            if (currentWindow != null) {
                currentWindow.counting = false;
            }
            ArrayList segments = collectSegments();
            for (int index = 0; index < segments.size(); index++) {
                TelemetrySegment segment = (TelemetrySegment) segments.get(index);
                if (!segment.isClosed()) {
                    TelemetrySegment.checkResult(TelemetryNative.suspend(segment.handle, suspendAt), "suspend");
                }
            }
            suspended = true;
            return;
        }
        // Each ready cycle moves the suspension point forward, so a later failed cycle backdates
        // the suspension only to this moment.
        lastSuspendAt = uptimeMs;
        if (suspended) {
            ArrayList segments = collectSegments();
            for (int index = 0; index < segments.size(); index++) {
                TelemetrySegment segment = (TelemetrySegment) segments.get(index);
                // A secondary segment is not resumed while the lifecycle is 3, because
                // setLifecycle suspends it there and resumes it when the lifecycle leaves 3.
                if (segment.isClosed() || segment == secondarySegment && lifecycle == 3) {
                    continue;
                }
                TelemetrySegment.checkResult(TelemetryNative.resume(segment.handle, uptimeMs), "resume");
            }
            suspended = false;
        }
        resumeDeferred(uptimeMs, utcMs);
        if (lastCommitted != null) {
            // The first persist is scheduled 30 seconds ahead, and only when an open primary or a
            // visible secondary exists.
            if (nextRetryAt == Long.MAX_VALUE) {
                if (primarySegment != null && !primarySegment.isClosed() || hasSecondary()) {
                    nextRetryAt = uptimeMs + 30000L;
                }
            }
            if (uptimeMs >= nextRetryAt) {
                // floorDiv gives the UTC day number; for example, 172800005 ms falls on day 2. An
                // open segment started on another day makes openSegments(4) roll both segments
                // over. If that fails, only the deadline moves 30 seconds and nothing is
                // persisted.
                long utcDay = Math.floorDiv(utcMs, 86400000L);
                boolean needPrimary = primarySegment != null
                        && !primarySegment.isClosed()
                        && primarySegment.utcDay != utcDay;
                boolean needSecondary = secondarySegment != null
                        && !secondarySegment.isClosed()
                        && secondarySegment.utcDay != utcDay;
                IdentityCheck committed;
                if ((needPrimary || needSecondary)
                        && (committed = lastCommitted) != null
                        && !openSegments(4, uptimeMs, utcMs, committed)) {
                    nextRetryAt = uptimeMs + 30000L;
                } else {
                    // Periodic snapshots use cause 1; requestSend uses cause 2 for state changes.
                    if (primarySegment != null && !primarySegment.isClosed()) {
                        persistSegment(primarySegment, 1, uptimeMs, utcMs, false, 0, null);
                    }
                    if (hasSecondary()) {
                        persistSegment(secondarySegment, 1, uptimeMs, utcMs, false, 0, null);
                    }
                    // Persisting continues every 30 seconds only while a segment is still open;
                    // otherwise the deadline goes back to MAX_VALUE.
                    nextRetryAt = primarySegment != null && !primarySegment.isClosed() || hasSecondary()
                            ? uptimeMs + 30000L : Long.MAX_VALUE;
                }
            }
            sendPending(trigger, uptimeMs);
        }
    }

    /**
     * With a zero handle this returns false without any native call; a failed facts read also
     * returns false, because the facts stay zero.
     */
    public final boolean hasUnacked() {
        return ownerHandle != 0L && refreshFacts().unacked != 0;
    }

    /**
     * Releases the native side of every segment but leaves the fields set; each caller nulls
     * primarySegment and secondarySegment itself.
     */
    public final void releaseCurrentSegments() {
        if (primarySegment != null) {
            primarySegment.release();
        }
        if (secondarySegment != null) {
            secondarySegment.release();
        }
        for (int index = 0; index < retiredSegments.size(); index++) {
            ((TelemetrySegment) retiredSegments.get(index)).release();
        }
        retiredSegments.clear();
    }

    /**
     * Rolls both segments over to a new identity or day. An open secondary is either closed
     * directly, when the lifecycle is 3, or frozen with a final snapshot. Then the primary is
     * frozen, and a new primary, plus a secondary when a profile exists outside lifecycle 3, is
     * created under the given identity. Returns false, creating nothing, when a freeze fails.
     * createSegment may still leave a field null.
     */
    public final boolean openSegments(int cause, long uptimeMs, long utcMs, IdentityCheck identity) {
        boolean withSecondary = profile != null && lifecycle != 3;
        if (secondarySegment != null && !secondarySegment.isClosed()) {
            // In the background the secondary is closed without a final snapshot. It is released
            // at once when no snapshot is latest or in flight; otherwise it is kept in
            // retiredSegments until acked.
            if (lifecycle == 3) {
                // 后台时直接关闭副段，回到前台后按 deferredMode 重建
                deferredMode = cause;
                TelemetrySegment segment = secondarySegment;
                int state = segment.currentState();
                long handle = segment.handle;
                TelemetrySegment.checkResult(TelemetryNative.closeSegment(handle), "close");
                segment.cachedState = state;
                TelemetrySegment.checkResult(TelemetryNative.release(handle), "release closed segment");
                segment.released = true;
                if (segment.latestSnapshot == null && segment.pendingSnapshot == null) {
                    segment.release();
                } else {
                    retiredSegments.add(segment);
                }
                secondarySegment = null;
            } else if (!freezeSegment(secondarySegment, uptimeMs, utcMs, 0)) {
                return false;
            }
        }
        // The secondary is dropped even when it was already closed, so a background close leaves
        // no stale reference.
        secondarySegment = null;
        if (primarySegment == null || primarySegment.isClosed()
                || freezeSegment(primarySegment, uptimeMs, utcMs, 0)) {
            primarySegment = null;
            primarySegment = createSegment(1, cause, uptimeMs, utcMs, identity, null, false);
            if (withSecondary) {
                secondarySegment = createSegment(2, cause, uptimeMs, utcMs, identity, profile, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the time hidden since hiddenSince to metrics.hiddenMs under the metrics lock; a zero or
     * negative delta adds nothing. It always stops the timer by setting hiddenSince to -1.
     */
    public final void accumulateHidden(long uptimeMs) {
        long since = hiddenSince;
        if (since >= 0L) {
            HeartbeatMetrics metrics = this.metrics;
            long delta = uptimeMs - since;
            synchronized (metrics) {
                if (delta > 0L) {
                    metrics.hiddenMs += delta;
                }
            }
            this.metrics.increment("unknown_visibility_fact_missing");
            hiddenSince = -1L;
        }
    }

    /**
     * Withdraws the current acceptance, or all acceptances ("*"), through lane 3: it purges every
     * stored record, commits the revision and clears currentAcceptance. On any failure it returns
     * false with revoking still true, so runCycle retries on the next cycle.
     */
    public final boolean purgeWithdrawn() {
        long uptimeMs = clock.uptimeMs();
        revoking = true;
        revokeMarked = false;
        revokedScope = currentAcceptance != null && !currentAcceptance.isEmpty() ? currentAcceptance : "*";
        OwnerReply reply = laneControl(3, uptimeMs);
        if (reply == null) {
            return false;
        }
        boolean purged = applyPurge(reply, null)
                && HeartbeatOwnerNative.commit(ownerHandle, reply.revision, uptimeMs) == 0;
        if (!purged) {
            HeartbeatOwnerNative.abort(ownerHandle, reply.revision);
            metrics.increment("withdraw_purge_failed");
            return false;
        }
        revoking = false;
        revokeMarked = false;
        revokedScope = null;
        currentAcceptance = null;
        if (ownerHandle != 0L) {
            refreshFacts();
        }
        metrics.increment("withdraw_cleared");
        return true;
    }

    /**
     * Asks the owner for a send plan and acts on its sendAction. Action 1 claims fresh candidates
     * and sends a new batch. Action 2 resends the in-flight batch from payloadCache. Action 4
     * pauses. Action 5 retries storage cleanup after a failed ack. Nothing is sent while a send is
     * running or the session is suspended.
     */
    public final void sendPending(int trigger, long uptimeMs) {
        if (sending) {
            return;
        }
        if (suspended) {
            metrics.increment("send_blocked");
            return;
        }
        long[] wakeAt = new long[3];
        int[] counts = new int[12];
        byte[] identity = new byte[195];
        OwnerReply plan;
        if (HeartbeatOwnerNative.sendPlan(ownerHandle, uptimeMs, wakeAt, counts, identity) != 0) {
            plan = null;
        } else {
            plan = OwnerReply.from(wakeAt, counts, identity);
            sequence = plan.sequence;
        }
        if (plan == null) {
            return;
        }
        switch (plan.sendAction) {
            case 1: {
                // When the transport reports no heartbeat support, the plan's batch is reported as
                // failed with kind 0 and no retry delay, so the owner learns of the failure
                // instead of waiting.
                if (!transport.getHeartbeatSupport().success) {
                    metrics.increment("transport_not_ready");
                    long batch = plan.sequence;
                    long[] failureFacts = new long[3];
                    int[] failureCounts = new int[12];
                    byte[] failureReasons = new byte[195];
                    if (HeartbeatOwnerNative.sendFailed(ownerHandle, batch, 0, -1L, uptimeMs,
                            failureFacts, failureCounts, failureReasons) == 0) {
                        OwnerReply reply = OwnerReply.from(failureFacts, failureCounts, failureReasons);
                        sequence = reply.sequence;
                        if (reply.resetAcks) {
                            resetPendingAcks();
                        }
                    }
                    return;
                }
                // Candidates are listed buffered records first, then segments with an unsent
                // latest snapshot; the indexes returned by claim point into this combined order.
                // For example, with 2 buffered records, source 3 means tailSegments[1].
                ArrayList debt = pendingRecords;
                ArrayList buffered = new ArrayList(debt);
                ArrayList tailSegments = new ArrayList();
                ArrayList segments = collectSegments();
                for (int index = 0; index < segments.size(); index++) {
                    TelemetrySegment candidate = (TelemetrySegment) segments.get(index);
                    if (candidate.latestSnapshot == null) continue;
                    tailSegments.add(candidate);
                }
                int candidates = buffered.size() + tailSegments.size();
                if (candidates == 0) return;
                // More than 256 candidates sends nothing in this cycle; zero candidates returns
                // quietly.
                if (candidates > 256) {
                    metrics.increment("candidates_over_bound");
                    return;
                }
                // Each candidate takes one 65-byte path slot. Buffered records pass their
                // createdAt and flag 0, while tail segments pass their snapshot revision seq and
                // flag 1.
                byte[] candidateIdentity = new byte[candidates * 65];
                long[] durations = new long[candidates];
                int[] voidFlags = new int[candidates];
                for (int i = 0; i < buffered.size(); i++) {
                    PlaybackSessionInfo record = (PlaybackSessionInfo) buffered.get(i);
                    HeartbeatOwnerNative.clearSlot(i, record.accountId, candidateIdentity);
                    durations[i] = record.createdAt;
                    voidFlags[i] = 0;
                }
                for (int i = 0; i < tailSegments.size(); i++) {
                    int candidateIndex = buffered.size() + i;
                    TelemetrySegment segment = (TelemetrySegment) tailSegments.get(i);
                    HeartbeatOwnerNative.clearSlot(candidateIndex, segment.sessionId, candidateIdentity);
                    durations[candidateIndex] = ((Revision) segment.latestSnapshot.primary).seq;
                    voidFlags[candidateIndex] = 1;
                }
                // The owner selects at most 20 candidates for the batch.
                int[] selectedSources = new int[20];
                int[] selectedCount = new int[1];
                long[] claimFacts = new long[3];
                int[] claimCounts = new int[12];
                byte[] claimIdentity = new byte[195];
                int claimCode = HeartbeatOwnerNative.claim(ownerHandle,
                        plan.sequence, candidateIdentity, durations,
                        voidFlags, candidates, uptimeMs, selectedSources,
                        selectedCount, claimFacts, claimCounts, claimIdentity);
                // A claim code of -8 ends the send without a metric; any other nonzero code is
                // counted as claim_failed.
                if (claimCode == -8) return;
                if (claimCode != 0) {
                    metrics.increment("claim_failed");
                    return;
                }
                OwnerReply claim = OwnerReply.from(claimFacts, claimCounts, claimIdentity);
                sequence = claim.sequence;
                if (claim.resetAcks) resetPendingAcks();
                if (claim.outcome == 5) {
                    metrics.increment("ack_after_withdraw");
                    return;
                }
                if (claim.sendAction != 1 || selectedCount[0] <= 0) return;
                ArrayList frames = new ArrayList(selectedCount[0]);
                for (int i = 0; i < selectedCount[0]; i++) {
                    int source = selectedSources[i];
                    PayloadFrame frame;
                    if (source < buffered.size()) {
                        PlaybackSessionInfo record = (PlaybackSessionInfo) buffered.get(source);
                        // A selected record leaves pendingRecords as soon as it is framed; its
                        // payload stays in payloadCache for resends.
                        debt.remove(record);
                        String path = record.accountId;
                        String tokens = record.extraJson;
                        long recordSequence = record.createdAt;
                        payloadCache.put(composeKey(recordSequence, path), tokens);
                        frame = new PayloadFrame(recordSequence, record.accountId, tokens);
                    } else {
                        TelemetrySegment segment = (TelemetrySegment) tailSegments.get(
                                source - buffered.size());
                        HostBridge2 frozen = segment.latestSnapshot;
                        if (frozen != null) {
                            long[] durationFact = new long[9];
                            String[] versions = new String[9];
                            // The native promote runs only while the handle is unreleased, but the
                            // Java snapshot always moves from latest to pending, which marks it as
                            // in flight.
                            if (!segment.released) {
                                TelemetrySegment.checkResult(TelemetryNative.promotePending(segment.handle,
                                        durationFact, versions), "promote pending");
                            }
                            segment.pendingSnapshot = segment.latestSnapshot;
                            segment.latestSnapshot = null;
                        }
                        String path = segment.sessionId;
                        Revision revision = (Revision) frozen.primary;
                        String tokens = (String) frozen.secondary;
                        payloadCache.put(composeKey(revision.seq, path), tokens);
                        Revision promotedRevision = (Revision) frozen.primary;
                        frame = new PayloadFrame(promotedRevision.seq, promotedRevision.streamId, tokens);
                    }
                    frames.add(frame);
                }
                HostBridge2 payload;
                try {
                    payload = AckProtocol.buildBatch(frames);
                } catch (HeartbeatException q) {
                    metrics.increment("oversize_dropped");
                    HeartbeatOwnerNative.releaseBatch(ownerHandle, claim.sequence);
                    for (int index = 0; index < frames.size(); index++) {
                        PayloadFrame batchFrameReference = (PayloadFrame) frames.get(index);
                        payloadCache.remove(composeKey(batchFrameReference.sequence,
                                batchFrameReference.path));
                    }
                    for (int index = 0; index < tailSegments.size(); index++) {
                        TelemetrySegment candidate = (TelemetrySegment) tailSegments.get(index);
                        if (candidate.pendingSnapshot != null) candidate.resetInFlight();
                    }
                    return;
                }
                sendBatch(payload, uptimeMs, trigger);
                return;
            }
            // Resends the owner's in-flight batch. The 1300-byte buffer holds 20 path slots of 65
            // bytes. Each frame's payload comes from payloadCache, and a missing payload releases
            // the plan's batch instead of sending a partial one.
            case 2: {
                byte[] retainedIdentity = new byte[1300];
                long[] sequences = new long[20];
                int[] batchSizes = new int[20];
                int[] batchCount = new int[1];
                if (HeartbeatOwnerNative.inFlight(ownerHandle,
                        retainedIdentity, sequences, batchSizes, 20, batchCount) != 0
                        || batchCount[0] <= 0) {
                    return;
                }
                ArrayList frames = new ArrayList(batchCount[0]);
                for (int index = 0; index < batchCount[0]; index++) {
                    String path = HeartbeatOwnerNative.readSlot(index, retainedIdentity);
                    long frameSequence = sequences[index];
                    String tokens = (String) payloadCache.get(composeKey(frameSequence, path));
                    if (tokens == null) {
                        metrics.increment("frozen_payload_missing");
                        HeartbeatOwnerNative.releaseBatch(ownerHandle, plan.sequence);
                        return;
                    }
                    int createdAt = batchSizes[index];
                    frames.add(new PayloadFrame(frameSequence, path, tokens));
                }
                try {
                    sendBatch(AckProtocol.buildBatch(frames), uptimeMs, trigger);
                } catch (HeartbeatException q) {
                    metrics.increment("oversize_dropped");
                }
                return;
            }
            case 4:
                metrics.increment("send_auth_paused");
                return;
            // Action 5 blocks sending. When needsRetry is set and acked data is still recorded,
            // every in-flight entry is validated against the store and cleared; only when all
            // succeed does lane 2 run and the flag drop.
            case 5: {
                if (needsRetry) {
                    HeartbeatFacts facts = refreshFacts();
                    if (facts.unacked != 0 && facts.committed != 0) {
                        byte[] retainedIdentity = new byte[1300];
                        long[] sequences = new long[20];
                        int[] batchSizes = new int[20];
                        int[] batchCount = new int[1];
                        if (HeartbeatOwnerNative.inFlight(ownerHandle, retainedIdentity, sequences,
                                batchSizes, 20, batchCount) == 0 && batchCount[0] != 0) {
                            boolean cleared = true;
                            for (int index = 0; index < batchCount[0]; index++) {
                                String path = HeartbeatOwnerNative.readSlot(index, retainedIdentity);
                                // The loop stops at the first entry whose store record cannot be
                                // removed; entries already cleared stay cleared.
                                if (!isStillValid(sequences[index], path)) {
                                    cleared = false;
                                    break;
                                }
                                clearAckedSegment(sequences[index], path);
                            }
                            if (cleared && laneControl(2, uptimeMs) != null) {
                                needsRetry = false;
                                return;
                            }
                        }
                    } else {
                        // With nothing unacked or nothing committed, there is nothing to retry, so
                        // the flag is dropped.
                        needsRetry = false;
                    }
                }
                // Reached whenever the retry did not finish, including when no retry was pending.
                metrics.increment("send_blocked");
                return;
            }
            default:
                return;
        }
    }

    /**
     * Moving to lifecycle 3 starts the hidden timer unless it is already running, stops window
     * counting and suspends an open secondary. Any other target adds the hidden time and resumes
     * an open secondary, unless the whole session is suspended. The lifecycle field is set last.
     */
    public final void setLifecycle(int target, long uptimeMs) {
        if (target == 3) {
            if (hiddenSince < 0L) hiddenSince = uptimeMs;
            PendingWindow currentWindow = window;
            if (currentWindow != null) {
                currentWindow.counting = false;
            }
            if (secondarySegment != null && !secondarySegment.isClosed()) {
                TelemetrySegment.checkResult(TelemetryNative.suspend(secondarySegment.handle, uptimeMs), "suspend");
            }
        } else {
            accumulateHidden(uptimeMs);
            if (secondarySegment != null && !secondarySegment.isClosed() && !suspended) {
                TelemetrySegment.checkResult(TelemetryNative.resume(secondarySegment.handle, uptimeMs), "resume");
            }
        }
        lifecycle = target;
    }

    /**
     * Pushes the session's current state to each open segment whose cached state differs; the
     * secondary is checked only while hasSecondary holds. Returns true when any segment changed,
     * which tells requestSend to persist.
     */
    public final boolean syncStatesAndPersist(long uptimeMs) {
        boolean changed;
        if (primarySegment != null && !primarySegment.isClosed()
                && primarySegment.currentState() != currentState()) {
            TelemetrySegment primary = primarySegment;
            int state = currentState();
            TelemetrySegment.checkResult(TelemetryNative.setState(primary.handle,
                    TelemetrySegment.stateCode(state), uptimeMs), "set state");
            changed = true;
        } else {
            changed = false;
        }
        if (hasSecondary() && secondarySegment.currentState() != secondaryState()) {
            TelemetrySegment secondary = secondarySegment;
            int state = secondaryState();
            TelemetrySegment.checkResult(TelemetryNative.setState(secondary.handle,
                    TelemetrySegment.stateCode(state), uptimeMs), "set state");
            return true;
        }
        return changed;
    }

    /**
     * Freezes both open segments with a final snapshot, drops them, the profile and the window,
     * stops periodic persists and then flushes with trigger 9. The owner handle stays open; close
     * releases it.
     */
    public final void stop() {
        long uptimeMs = clock.uptimeMs();
        long utcMs = System.currentTimeMillis();
        if (secondarySegment != null && !secondarySegment.isClosed()) {
            freezeSegment(secondarySegment, uptimeMs, utcMs, 0);
        }
        if (primarySegment != null && !primarySegment.isClosed()) {
            freezeSegment(primarySegment, uptimeMs, utcMs, 0);
        }
        secondarySegment = null;
        primarySegment = null;
        profile = null;
        window = null;
        // With closed set, later runCycle calls return at once; sendPending below still runs
        // because it does not check closed.
        closed = true;
        nextRetryAt = Long.MAX_VALUE;
        sendPending(9, uptimeMs);
    }

    /**
     * A zero revision counts as committed with no native call. Code -9 is counted as superseded,
     * and any other nonzero code fails silently. After a successful commit the facts are refreshed
     * while the handle is open.
     */
    public final boolean commitRevision(OwnerReply reply, long uptimeMs) {
        long revision = reply.revision;
        if (revision != 0L) {
            int code = HeartbeatOwnerNative.commit(ownerHandle, revision, uptimeMs);
            if (code == -9) {
                metrics.increment("revision_superseded");
                return false;
            }
            if (code != 0) return false;
            if (ownerHandle != 0L) {
                refreshFacts();
                return true;
            }
        }
        return true;
    }

    /**
     * Returns true when the store no longer holds a record for the path with this sequence, since
     * there is nothing left to remove; otherwise it returns whether removing that record
     * succeeded.
     */
    public final boolean isStillValid(long sequence, String path) {
        PlaybackSessionInfo record;
        synchronized (store) {
            record = (PlaybackSessionInfo) store.entries.get(path);
        }
        if (record == null || record.createdAt != sequence) return true;
        return store.removeEntry(sequence, path);
    }

    /**
     * Every segment with an in-flight snapshot goes back to unsent, and all cached payloads are
     * dropped, because the owner will no longer resend the old batches.
     */
    public final void resetPendingAcks() {
        ArrayList candidates = collectSegments();
        for (int segmentCursor = 0; segmentCursor < candidates.size(); segmentCursor++) {
            TelemetrySegment segment = (TelemetrySegment) candidates.get(segmentCursor);
            if (segment.pendingSnapshot != null) {
                segment.resetInFlight();
            }
        }
        payloadCache.clear();
    }

    /**
     * For each stored record, in store order, the owner decides through tailKeep whether it
     * belongs to the kept identity. The 323-byte buffer holds three slots at offsets 0, 129 and
     * 258. Records not kept are noted as debt and deleted. A failure skips that record but the
     * others are still processed, and the method then returns false.
     */
    public final boolean purgeForeignTails(OwnerReply reply, IdentityCheck keepIdentity) {
        String keepInstall = keepIdentity == null ? "" : keepIdentity.primaryValue;
        String keepPrincipal = keepIdentity == null ? null : keepIdentity.secondaryValue;
        if (keepPrincipal == null) {
            keepPrincipal = "";
        }
        ArrayList records;
        try {
            records = new ArrayList(store.sortedEntries());
        } catch (IllegalStateException q) {
            metrics.increment("store_order_unavailable");
            return false;
        }
        boolean cleared = true;
        for (int index = 0; index < records.size(); index++) {
            int[] lengths = new int[3];
            PlaybackSessionInfo record = (PlaybackSessionInfo) records.get(index);
            final String path = record.accountId;
            String principal = record.userId;
            byte[] tailIdentity = new byte[323];
            lengths[0] = HeartbeatOwnerNative.writeSlot(0, 129, 128, record.videoId, tailIdentity);
            lengths[1] = HeartbeatOwnerNative.writeSlot(129, 129, 128, principal, tailIdentity);
            lengths[2] = HeartbeatOwnerNative.writeSlot(258, 65, 64, record.source, tailIdentity);
            int[] retainedFlag = new int[1];
            int keepCode = HeartbeatOwnerNative.tailKeep(ownerHandle,
                    tailIdentity, lengths, retainedFlag);
            // Only an explicit keep (code 0 with the flag set) spares a record; a nonzero code
            // purges it.
            if (keepCode == 0 && retainedFlag[0] != 0) continue;
            if (!noteDebt(reply.revision, record)) {
                cleared = false;
                continue;
            }
            if (!store.removeEntry(record.createdAt, path)) {
                metrics.increment("foreign_tail_purge_failed");
                cleared = false;
            }
            // The metric names the first difference. A different install gives
            // foreign_install_purged, the same install with a different principal gives
            // foreign_principal_purged, and both equal gives foreign_proof_purged. With no
            // identity to keep, keepInstall is empty, so every record counts as a foreign install.
            boolean sameInstall = !keepInstall.isEmpty()
                    && keepInstall.equals(record.videoId);
            boolean sameProof = sameInstall
                    && keepPrincipal.equals(principal == null ? "" : principal);
            metrics.increment(!sameInstall ? "foreign_install_purged"
                    : !sameProof ? "foreign_principal_purged" : "foreign_proof_purged");
            // Buffered copies with the same path are dropped even when the store delete failed.
            pendingRecords.removeIf(candidate ->
                    path.equals(((PlaybackSessionInfo) candidate).accountId));
        }
        return cleared;
    }

    /**
     * Returns 3 when stopped, otherwise 1 when active and 2 when not; createSegment and
     * syncStatesAndPersist use it for the primary segment.
     */
    public final int currentState() {
        if (stopped) return 3;
        return active ? 1 : 2;
    }

    /**
     * Releases all segments and, once only, the owner handle: a second call finds the handle at 0
     * and returns before the native release.
     */
    @Override
    public final void close() {
        closed = true;
        nextRetryAt = Long.MAX_VALUE;
        releaseCurrentSegments();
        primarySegment = null;
        secondarySegment = null;
        window = null;
        payloadCache.clear();
        long handle = ownerHandle;
        if (handle == 0L) return;
        HeartbeatOwnerNative.release(handle);
        ownerHandle = 0L;
    }

    /**
     * Feeds the transport's ack to the owner. A null result is passed as invalid with interval 0.
     * More than 20 items is also passed as invalid with no items. Otherwise each item fills the
     * 65-byte slots at its index in both buffers, plus its sequence and void flag. A refused apply
     * is counted as held_ack_invalid.
     */
    public final void applyAck(long batchSequence, BridgeAdapter data, long uptimeMs) {
        byte[] pathSlots = new byte[1300];
        long[] durations = new long[20];
        int[] voidFlags = new int[20];
        byte[] pathLengths = new byte[1300];
        int count = 0;
        int valid = data != null ? 1 : 0;
        int intervalSeconds = data == null ? 0 : 30;
        if (data != null) {
            List usageItems = data.getList();
            if (usageItems.size() > 20) {
                valid = 0;
                intervalSeconds = 0;
                count = 0;
            } else {
                for (EntryInfo item : (List<EntryInfo>) usageItems) {
                    HeartbeatOwnerNative.clearSlot(count, item.getName(), pathSlots);
                    durations[count] = item.getPeekedLong();
                    voidFlags[count] = AtomicHelpers.isVoided(item.getPeekedNumberLength()) ? 1 : 0;
                    HeartbeatOwnerNative.writeSlot(count * 65, 65, 64, item.getUnquotedString(), pathLengths);
                    count++;
                }
            }
        }
        long[] ackFacts = new long[3];
        int[] ackCounts = new int[12];
        byte[] reasons = new byte[195];
        int applyCode = HeartbeatOwnerNative.ackApply(ownerHandle, batchSequence,
                valid, intervalSeconds,
                pathSlots, durations, voidFlags, pathLengths, count, uptimeMs,
                ackFacts, ackCounts, reasons);
        if (applyCode != 0) {
            metrics.increment("held_ack_invalid");
            return;
        }
        OwnerReply reply = OwnerReply.from(ackFacts, ackCounts, reasons);
        sequence = reply.sequence;
        handleAckOutcome(reply, uptimeMs, null);
    }

    /**
     * Releases all segments and returns every per-identity field to its starting value, including
     * lifecycle 3 and no scheduled persist. The revocation fields, currentAcceptance and
     * pendingRecords are left unchanged.
     */
    public final void resetState() {
        releaseCurrentSegments();
        primarySegment = null;
        secondarySegment = null;
        profile = null;
        window = null;
        lifecycle = 3;
        deferredMode = 0;
        lastCommitted = null;
        terminalPending = false;
        terminalCandidate = null;
        retiredSegments.clear();
        payloadCache.clear();
        hiddenSince = -1L;
        lastSuspendAt = -1L;
        suspended = false;
        nextRetryAt = Long.MAX_VALUE;
    }

    /**
     * Opens the native owner once; a second call returns while the handle is set. The native
     * library is loaded first. The policy array has 13 entries, of which only indexes 0 through 4
     * are nonzero. A zero handle throws with the owner's code, and the store reload runs only
     * after a handle is held.
     */
    public final void openOwner() {
        if (ownerHandle != 0L) return;
        TelemetryNative.ensureLoaded();
        int[] code = new int[1];
        int[] policy = new int[13];
        policy[0] = 20;
        policy[1] = 30000;
        policy[2] = 30000;
        policy[3] = 300000;
        policy[4] = 30;
        policy[5] = 0;
        policy[6] = 0;
        policy[7] = 0;
        policy[8] = 0;
        policy[9] = 0;
        policy[10] = 0;
        policy[11] = 0;
        long handle = HeartbeatOwnerNative.open(policy, clock.uptimeMs(), code);
        if (handle == 0L) {
            throw new IllegalStateException("the heartbeat owner rejected its policy: "
                    + code[0]);
        }
        ownerHandle = handle;
        // The segments kept from earlier runs are read (and their folder made) as the session opens.
        store.reload();
    }

    /**
     * Reads owner facts into a fresh HeartbeatFacts; a failed read returns all zeros. The
     * delivered count grows metrics.deliveredTokens by its increase over the watermark. For
     * example, a watermark of 10 and a delivered count of 14 add 4 and move the watermark to 14.
     */
    public final HeartbeatFacts refreshFacts() {
        long[] scalar = new long[4];
        int[] counts = new int[9];
        HeartbeatFacts facts = new HeartbeatFacts();
        if (HeartbeatOwnerNative.facts(ownerHandle, scalar, counts) == 0) {
            long epoch = scalar[0];
            long delivered = scalar[3];
            facts.committed = counts[0];
            facts.unacked = counts[4];
            sequence = epoch;
            long watermark = factWatermark;
            if (delivered > watermark) {
                HeartbeatMetrics metrics = this.metrics;
                long delta = delivered - watermark;
                synchronized (metrics) {
                    if (delta > 0L) {
                        metrics.deliveredTokens += delta;
                    }
                }
                factWatermark = delivered;
            }
        }
        return facts;
    }

    /**
     * Switches to the pending identity only when openSegments(3) can freeze the old segments and
     * open new ones. Until then terminalPending stays set and runCycle retries on each cycle.
     */
    public final void promoteTerminal(long uptimeMs, long utcMs) {
        if (!terminalPending) return;
        IdentityCheck candidate = terminalCandidate;
        if (candidate == null || closed) return;
        if (!openSegments(3, uptimeMs, utcMs, candidate)) {
            metrics.increment("terminal_not_durable");
            return;
        }
        terminalPending = false;
        terminalCandidate = null;
        lastCommitted = candidate;
        currentAcceptance = candidate.fourthValue;
    }

    /**
     * Applies the owner's per-path effects for a revision in two passes. First, every entry's
     * store record is removed, and rejected entries are counted by reason. Only when all removals
     * succeed does the second pass clear the matching in-flight segments. Returns false on a
     * native error or any removal failure.
     */
    public final boolean applyEffects(long generation) {
        byte[] rejectPaths = new byte[1300];
        long[] sequences = new long[20];
        int[] reasonLengths = new int[20];
        byte[] reasonBytes = new byte[1300];
        int[] counts = new int[1];
        int code = HeartbeatOwnerNative.effects(ownerHandle, generation,
                rejectPaths, sequences, reasonLengths, reasonBytes, 20, counts);
        if (code != 0) return false;
        boolean ok = true;
        for (int index = 0; index < counts[0]; index++) {
            String path = HeartbeatOwnerNative.readSlot(index, rejectPaths);
            if (!isStillValid(sequences[index], path)) {
                ok = false;
                continue;
            }
            // A reason length of 1 marks a rejected entry; the reason text itself is read from the
            // 65-byte slot up to its first zero byte.
            if (reasonLengths[index] == 1) {
                StringBuilder reason = new StringBuilder("rejected_");
                int reasonOffset = index * 65;
                int reasonLength = 0;
                while (reasonLength < 65
                        && reasonOffset + reasonLength < reasonBytes.length
                        && reasonBytes[reasonOffset + reasonLength] != 0) {
                    reasonLength++;
                }
                metrics.increment(reason.append(sanitizeReason(
                        HeartbeatOwnerNative.decodeText(
                                reasonOffset, reasonLength, reasonBytes))).toString());
            }
        }
        if (!ok) return false;
        for (int index = 0; index < counts[0]; index++) {
            String path = HeartbeatOwnerNative.readSlot(index, rejectPaths);
            clearAckedSegment(sequences[index], path);
        }
        return true;
    }

    /**
     * Outcomes 2 and 3 are counted under held_ or retry_ and return, and 5 is counted as an ack
     * after withdraw. Any other outcome besides 0 and 4 is counted as held, named from the
     * transport failure or the owner's reason. Only 0 and 4 apply effects and commit.
     */
    public final void handleAckOutcome(OwnerReply ownerReply, long uptimeMs, HeartbeatException failure) {
        if (ownerReply.resetAcks) resetPendingAcks();
        int outcome = ownerReply.outcome;
        if (outcome != 0) {
            if (outcome == 2) {
                metrics.increment("held_" + (failure != null
                        ? MiscUtils.describeErrorCode(failure.code).toLowerCase(Locale.ROOT)
                        : sanitizeReason(ownerReply.reason)));
                return;
            }
            if (outcome == 3) {
                metrics.increment("retry_" + (failure != null
                        ? MiscUtils.describeErrorCode(failure.code).toLowerCase(Locale.ROOT)
                        : sanitizeReason(ownerReply.reason)));
                return;
            }
            if (outcome != 4) {
                if (outcome != 5) {
                    String reason;
                    if (failure == null) {
                        String ownerReason = ownerReply.reason;
                        if ("ack_not_ok".equals(ownerReason)) {
                            reason = "held_ack_not_ok";
                        } else if ("ack_interval".equals(ownerReason)) {
                            reason = "held_ack_interval";
                        } else {
                            reason = "held_ack_invalid";
                        }
                    } else {
                        reason = "held_" + MiscUtils.describeErrorCode(failure.code).toLowerCase(Locale.ROOT);
                    }
                    metrics.increment(reason);
                    return;
                }
                metrics.increment("ack_after_withdraw");
                return;
            }
        }
        // A storage failure aborts the revision and sets needsRetry, so sendPending action 5
        // retries the cleanup later.
        if (!applyEffects(ownerReply.revision)) {
            HeartbeatOwnerNative.abort(ownerHandle, ownerReply.revision);
            metrics.increment("ack_storage_failed");
            needsRetry = true;
            return;
        }
        if (!commitRevision(ownerReply, uptimeMs)) {
            return;
        }
        payloadCache.clear();
        ArrayList retiredSegments = this.retiredSegments;
        // The loop walks backwards so that removing a retired segment does not shift the indexes
        // still to be visited.
        for (int index = retiredSegments.size() - 1; index >= 0; index--) {
            TelemetrySegment segment = (TelemetrySegment) retiredSegments.get(index);
            if (segment.latestSnapshot == null && segment.pendingSnapshot == null) {
                segment.release();
                retiredSegments.remove(index);
            }
        }
    }

    /**
     * Makes a verified identity current. When the reply resets segments, every segment and cache
     * is dropped first. If that happened, or nothing was committed yet, new segments open at once,
     * with a secondary only when a profile exists and the lifecycle is 1. Otherwise the identity
     * waits as a terminal candidate until the old segments freeze.
     */
    public final void activateAcceptance(OwnerReply result, IdentityCheck verified,
                                         long uptimeMs, long utcMs) {
        boolean resetSegments = result.resetSegments;
        if (resetSegments) {
            releaseCurrentSegments();
            primarySegment = null;
            secondarySegment = null;
            window = null;
            deferredMode = 0;
            retiredSegments.clear();
            payloadCache.clear();
        }
        boolean activatesCommittedIdentity = resetSegments || lastCommitted == null;
        currentAcceptance = verified.fourthValue;
        if (activatesCommittedIdentity) {
            lastCommitted = verified;
            primarySegment = createSegment(1, 3, uptimeMs, utcMs, verified, null, resetSegments);
            AuthCredential credential = profile;
            if (credential != null && lifecycle == 1) {
                secondarySegment = createSegment(2, 3, uptimeMs, utcMs, verified,
                        credential, resetSegments);
            }
            return;
        }
        // 已有提交身份：先挂起，待旧段冻结后再换用新身份
        terminalPending = true;
        terminalCandidate = verified;
        promoteTerminal(uptimeMs, utcMs);
    }

    /**
     * A new profile, meaning any profile when none is set, freezes the old open secondary first.
     * If that fails, the profile is not adopted and only a cycle runs. Otherwise a new window
     * starts. The lifecycle becomes 1. An already-open secondary only triggers a send; otherwise a
     * new one opens with the deferred cause, or 2, when an identity is committed, the session is
     * open and nothing is unacked.
     */
    public final void attachSecondary(AuthCredential credential) {
        long uptimeMs = clock.uptimeMs();
        long utcMs = System.currentTimeMillis();
        AuthCredential current = profile;
        boolean sameProfile = current != null && credential.sameAs(current);
        if (!sameProfile) {
            if (secondarySegment != null && !secondarySegment.isClosed()
                    && !freezeSegment(secondarySegment, uptimeMs, utcMs, 0)) {
                runCycle(6);
                return;
            }
            window = new PendingWindow(uptimeMs);
        }
        profile = credential;
        setLifecycle(1, uptimeMs);
        if (secondarySegment != null && !secondarySegment.isClosed()) {
            requestSend(6);
            return;
        }
        secondarySegment = null;
        int openMode = deferredMode;
        if (openMode == 0) openMode = 2;
        deferredMode = 0;
        if (lastCommitted != null && !closed && !hasUnacked()) {
            secondarySegment = createSegment(2, openMode, uptimeMs,
                    utcMs, lastCommitted, credential, false);
        }
        // When no secondary could be opened, the window stops counting so it does not accrue time
        // for a segment that does not exist.
        if (secondarySegment == null) {
            PendingWindow currentWindow = window;
            if (currentWindow != null) {
                currentWindow.counting = false;
            }
        }
        runCycle(6);
    }

    /**
     * Maps a transport error code to a failure kind for the owner: codes 2 to 6 give kind 1, and
     * codes 10 to 17 give kind 5. Codes 1, 7, 8, 9 and 18 are mapped through
     * MiscUtils.checkedDecrement: 0 gives 0, 6 gives 2, 7 or 9 gives 4, 8 gives 3, and anything
     * else gives 6. Codes outside 1 to 18 throw.
     */
    public final void handleSendFailure(long batchSequence, HeartbeatException result, long uptimeMs) {
        int code = result.code;
        boolean retryable;
        switch (code) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                retryable = false;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                retryable = true;
                break;
            default:
                throw new NullPointerException();
        }
        int failureKind;
        if (retryable) {
            failureKind = 1;
        } else {
            boolean rejected;
            switch (code) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 18:
                    rejected = false;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    rejected = true;
                    break;
                default:
                    throw new NullPointerException();
            }
            if (rejected) {
                failureKind = 5;
            } else {
                switch (MiscUtils.checkedDecrement(code)) {
                    case 0:
                        failureKind = 0;
                        break;
                    case 6:
                        failureKind = 2;
                        break;
                    case 7:
                    case 9:
                        failureKind = 4;
                        break;
                    case 8:
                        failureKind = 3;
                        break;
                    default:
                        failureKind = 6;
                        break;
                }
            }
        }
        // A retry delay of zero or less is passed as -1.
        long retryAfter = result.retryAfter <= 0L ? -1L : result.retryAfter;
        long[] failureFacts = new long[3];
        int[] failureCounts = new int[12];
        byte[] failureReasons = new byte[195];
        if (HeartbeatOwnerNative.sendFailed(ownerHandle, batchSequence, failureKind,
                retryAfter, uptimeMs, failureFacts, failureCounts, failureReasons) != 0) {
            metrics.increment("send_failed_refused");
            return;
        }
        OwnerReply reply = OwnerReply.from(failureFacts, failureCounts, failureReasons);
        sequence = reply.sequence;
        handleAckOutcome(reply, uptimeMs, result);
    }

    /**
     * True only for an open secondary outside lifecycle 3; periodic and state-change persists use
     * it, so a background secondary is never persisted.
     */
    public final boolean hasSecondary() {
        return secondarySegment != null && !secondarySegment.isClosed() && lifecycle != 3;
    }

    /**
     * The secondary reports state 1 only in lifecycle 1 and while not stopped; otherwise it
     * reports 2.
     */
    public final int secondaryState() {
        if (stopped || lifecycle != 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Records the trigger and the gap since the previous send, then sends. The time is the larger
     * of the session clock and elapsedRealtime. For example, a previous send at 1000 and now at
     * 4500 give a gap of 3500. The batch sequence is captured before the call because the owner
     * replies overwrite sequence.
     */
    public final void sendBatch(HostBridge2 payload, long uptimeMs, int trigger) {
        int cause = trigger == 0 ? 7 : trigger;
        long now = Math.max(clock.uptimeMs(), SystemClock.elapsedRealtime());
        long previous = lastSendAt;
        long gap = previous < 0L ? -1L : Math.max(0L, now - previous);
        lastSendAt = now;
        metrics.increment("send_trigger_".concat(AtomicHelpers.triggerName(cause)));
        metrics.increment("send_gap_".concat(AtomicHelpers.durationBucket(gap)));
        long batchSequence = sequence;
        sending = true;
        try {
            applyAck(batchSequence, transport.sendHeartbeat(payload), uptimeMs);
        } catch (HeartbeatException q) {
            handleSendFailure(batchSequence, q, uptimeMs);
        } finally {
            sending = false;
        }
    }

    /**
     * When the session is not suspended and nothing is unacked, state changes are persisted with
     * cause 2 and a full cycle runs. Otherwise states are only pushed to the segments, without
     * persisting or sending.
     */
    public final void requestSend(int trigger) {
        long uptimeMs = clock.uptimeMs();
        long utcMs = System.currentTimeMillis();
        if (!suspended && !hasUnacked()) {
            if (syncStatesAndPersist(uptimeMs)) {
                if (primarySegment != null && !primarySegment.isClosed()) {
                    persistSegment(primarySegment, 2, uptimeMs, utcMs, false, 0, null);
                }
                if (hasSecondary()) {
                    persistSegment(secondarySegment, 2, uptimeMs, utcMs, false, 0, null);
                }
            }
            runCycle(trigger);
            return;
        }
        syncStatesAndPersist(uptimeMs);
    }

    /**
     * Runs a lane operation on the owner and returns its reply, or null on a native failure; every
     * reply updates sequence and honours resetAcks.
     */
    public final OwnerReply laneControl(int lane, long uptimeMs) {
        long[] facts = new long[3];
        int[] counts = new int[12];
        byte[] reasons = new byte[195];
        if (HeartbeatOwnerNative.laneControl(ownerHandle, lane, uptimeMs, facts, counts, reasons) != 0) {
            metrics.increment("lane_control_failed");
            return null;
        }
        OwnerReply reply = OwnerReply.from(facts, counts, reasons);
        sequence = reply.sequence;
        if (reply.resetAcks) {
            resetPendingAcks();
        }
        return reply;
    }

    /**
     * The list order is primary, secondary, then retired segments; callers that index segments
     * rely on that order within one call.
     */
    public final ArrayList collectSegments() {
        ArrayList segments = new ArrayList(retiredSegments.size() + 2);
        if (primarySegment != null) {
            segments.add(primarySegment);
        }
        if (secondarySegment != null) {
            segments.add(secondarySegment);
        }
        segments.addAll(retiredSegments);
        return segments;
    }

    /**
     * Resets every segment whose in-flight snapshot has this sequence and session id, so its next
     * snapshot can be sent.
     */
    public final void clearAckedSegment(long sequence, String path) {
        ArrayList segments = collectSegments();
        for (int index = 0; index < segments.size(); index++) {
            TelemetrySegment segment = (TelemetrySegment) segments.get(index);
            HostBridge2 inFlight = segment.pendingSnapshot;
            if (inFlight != null && ((Revision) inFlight.primary).seq == sequence
                    && segment.sessionId.equals(path)) {
                segment.resetInFlight();
            }
        }
    }

    /**
     * Registers a store record with the owner as debt under a revision before it is deleted. A
     * zero revision, a path the encoder rejects, or a native refusal return false; code -3 is
     * counted as debt_note_full.
     */
    public final boolean noteDebt(long revision, PlaybackSessionInfo record) {
        if (revision == 0L) {
            metrics.increment("debt_note_unrevisioned");
            return false;
        }
        byte[] pathBytes;
        try {
            pathBytes = HeartbeatOwnerNative.encodeText(64, record.accountId);
        } catch (IllegalArgumentException q) {
            metrics.increment("debt_note_rejected");
            return false;
        }
        int code = HeartbeatOwnerNative.tailNote(ownerHandle, revision,
                pathBytes, pathBytes.length, record.createdAt, record.expiresAt, 1);
        if (code == 0) return true;
        metrics.increment(code == -3 ? "debt_note_full" : "debt_note_rejected");
        return false;
    }

    /**
     * Opens the secondary deferred by a background close only when every condition holds: a
     * deferred cause, no current secondary, a profile, a committed identity, nothing unacked, the
     * session open and not suspended, and the lifecycle not 3.
     */
    public final boolean resumeDeferred(long uptimeMs, long utcMs) {
        if (deferredMode != 0 && secondarySegment == null && profile != null && lastCommitted != null
                && !hasUnacked() && !closed && !suspended && lifecycle != 3) {
            int openMode = deferredMode;
            deferredMode = 0;
            secondarySegment = createSegment(2, openMode, uptimeMs, utcMs, lastCommitted, profile, false);
            return true;
        }
        return false;
    }

    /**
     * Opens a segment of kind 1 (primary) or 2 (secondary) with the matching state, persists its
     * first snapshot with the given cause and schedules a persist 30 seconds later if none is due.
     * An open failure returns null and, for the secondary, stops window counting.
     */
    public final TelemetrySegment createSegment(int kind, int cause, long uptimeMs, long utcMs,
                                                IdentityCheck identity, AuthCredential credential,
                                                boolean resetSegments) {
        int state = kind == 1 ? currentState() : secondaryState();
        TelemetrySegment segment;
        try {
            segment = TelemetrySegment.open(kind, launchSessionId, identity, credential, state,
                    uptimeMs, utcMs, resetSegments);
        } catch (RuntimeException e) {
            metrics.increment("segment_unavailable");
            if (kind == 2) {
                PendingWindow currentWindow = window;
                if (currentWindow != null) {
                    currentWindow.counting = false;
                }
            }
            return null;
        }
        persistSegment(segment, cause, uptimeMs, utcMs, false, 0, null);
        if (nextRetryAt == Long.MAX_VALUE) {
            nextRetryAt = 30000L + uptimeMs;
        }
        return segment;
    }

    /**
     * Writes a final snapshot with cause 5, then suspends, closes and releases the native segment
     * and retires it. A reason of 0 sends no terminal code or name. When the final snapshot cannot
     * be saved, the pending native snapshot is rolled back and the segment stays open, so the
     * caller sees false.
     */
    public final boolean freezeSegment(TelemetrySegment segment, long uptimeMs, long utcMs, int reason) {
        boolean alreadyClosed = segment.isClosed();
        long handle = segment.handle;
        if (alreadyClosed) {
            return true;
        }
        if (!persistSegment(segment, 5, uptimeMs, utcMs, true, reason == 0 ? 0 : 5,
                reason == 0 ? null : TelemetryCodes.endReasonName(reason))) {
            if (!segment.released) {
                TelemetrySegment.checkResult(TelemetryNative.rollbackPending(handle), "rollback pending");
            }
            segment.latestSnapshot = null;
            metrics.increment("terminal_not_durable");
            return false;
        }
        // Only the secondary adds its foreground total to a window that is still counting.
        if (segment == secondarySegment) {
            PendingWindow currentWindow = window;
            if (currentWindow != null && currentWindow.counting) {
                currentWindow.accumulatedMs += ((Revision) segment.latestSnapshot.primary).totalForegroundDurationMs;
            }
        }
        TelemetrySegment.checkResult(TelemetryNative.suspend(handle, uptimeMs), "freeze");
        int state = segment.currentState();
        TelemetrySegment.checkResult(TelemetryNative.closeSegment(handle), "close");
        segment.cachedState = state;
        TelemetrySegment.checkResult(TelemetryNative.release(handle), "release closed segment");
        segment.released = true;
        retiredSegments.add(segment);
        return true;
    }

    /**
     * Carries out the reply's purge action. Action 0 does nothing. Actions 2 and 4 purge foreign
     * records. Action 3 purges them and rebinds the rest to the reply's acceptance. Action 5
     * applies ack effects. Action 1 falls to the full clear below, and unknown actions fail.
     */
    public final boolean applyPurge(OwnerReply reply, IdentityCheck identity) {
        int action = reply.purgeAction;
        if (action == 0) {
            return true;
        }
        switch (action) {
            case 1:
                break;
            case 2:
            case 4:
                return purgeForeignTails(reply, identity);
            case 3: {
                if (!purgeForeignTails(reply, identity)) {
                    return false;
                }
                String acceptance = reply.acceptanceId == null ? "" : reply.acceptanceId;
                boolean rebound = true;
                synchronized (store) {
                    // Keys are copied first because the loop replaces entries in store.entries
                    // while it walks them.
                    ArrayList paths = new ArrayList(store.entries.keySet());
                    for (int index = 0; index < paths.size(); index++) {
                        String path = (String) paths.get(index);
                        PlaybackSessionInfo record = (PlaybackSessionInfo) store.entries.get(path);
                        if (record != null && !acceptance.equals(record.source)) {
                            PlaybackSessionInfo updated = new PlaybackSessionInfo(record.accountId, record.createdAt,
                                    record.expiresAt, record.isGuest, record.duration, record.extraJson,
                                    acceptance);
                            if (store.save(updated)) {
                                store.entries.put(path, updated);
                                // The stored size is recomputed as the UTF-8 length of the
                                // record's JSON line, so the store's size accounting matches the
                                // rewritten record.
                                store.entrySizes.put(path,
                                        (long) HeartbeatSegmentStore.toJsonLine(updated)
                                                .getBytes(StandardCharsets.UTF_8).length);
                            } else {
                                rebound = false;
                            }
                        }
                    }
                }
                if (!rebound) {
                    metrics.increment("acceptance_rebind_failed");
                    return false;
                }
                // Buffered records get the same acceptance rebinding, so those sent later carry
                // the new acceptance.
                ArrayList rebased = new ArrayList(pendingRecords.size());
                for (int index = 0; index < pendingRecords.size(); index++) {
                    PlaybackSessionInfo record = (PlaybackSessionInfo) pendingRecords.get(index);
                    if (!acceptance.equals(record.source)) {
                        record = new PlaybackSessionInfo(record.accountId, record.createdAt, record.expiresAt,
                                record.isGuest, record.duration, record.extraJson, acceptance);
                    }
                    rebased.add(record);
                }
                pendingRecords.clear();
                pendingRecords.addAll(rebased);
                return true;
            }
            case 5:
                return applyEffects(reply.revision);
            default:
                return false;
        }
        // 全量清除：先按撤回范围清存储，再逐条登记欠账并删除尾部
        if (revoking) {
            String scope = revokedScope;
            if (scope == null) {
                scope = "*";
            }
            boolean purged;
            // The revocation scope is saved before anything is deleted. Only the "*" save runs
            // under the store lock.
            if ("*".equals(scope)) {
                synchronized (store) {
                    purged = store.saveRevokedAcceptance("*");
                }
            } else {
                purged = store.saveRevokedAcceptance(scope);
            }
            if (!purged) {
                metrics.increment("revoked_purge_failed");
                return false;
            }
        }
        ArrayList records;
        try {
            records = new ArrayList(store.sortedEntries());
        } catch (IllegalStateException e) {
            metrics.increment("store_order_unavailable");
            return false;
        }
        boolean recordsCleared = true;
        // Each record is noted as debt before deletion, and a record is deleted only after its
        // debt note succeeds; a failure marks the clear incomplete but the loop continues.
        for (int index = 0; index < records.size(); index++) {
            PlaybackSessionInfo record = (PlaybackSessionInfo) records.get(index);
            if (noteDebt(reply.revision, record)) {
                if (store.removeEntry(record.createdAt, record.accountId)) {
                    continue;
                }
                metrics.increment("store_delete_failed");
            }
            recordsCleared = false;
        }
        boolean filesCleared;
        synchronized (store) {
            // Files that no store entry tracks are deleted as well. orphanBytes is rebuilt as the
            // total size of files that could not be deleted, and a null file list counts as a
            // failure.
            ArrayList files = store.untrackedSegmentNames();
            if (files == null) {
                filesCleared = false;
            } else {
                filesCleared = true;
                store.orphanBytes = 0L;
                for (int index = 0; index < files.size(); index++) {
                    String name = (String) files.get(index);
                    File file = new File(store.dir, name);
                    if (HeartbeatSegmentStore.deleteFile(file)) {
                        continue;
                    }
                    store.reporter.increment("store_delete_failed");
                    store.orphanBytes += file.length();
                    filesCleared = false;
                }
            }
        }
        if (!filesCleared || !recordsCleared) {
            metrics.increment(revoking ? "revoked_purge_failed" : "purge_failed");
            return false;
        }
        // The marker is deleted only after everything else is cleared, so a failed purge leaves it
        // in place for the marker check in the next cycle's first round.
        if (revokeMarked) {
            boolean markerCleared;
            synchronized (store) {
                markerCleared = HeartbeatSegmentStore.deleteFile(new File(store.dir, "revoked-acceptance"));
            }
            if (!markerCleared) {
                metrics.increment("revoke_marker_clear_failed");
                return false;
            }
        }
        // Buffered records are dropped only after a full clear succeeds.
        pendingRecords.clear();
        return true;
    }
}
