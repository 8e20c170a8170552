package com.taptap.lite.heartbeat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the HeartbeatOwnerNative natives of lite_telemetry_jni (the heartbeat owner), which
 * its JNI shim forwards here. It keeps, per owner, what HeartbeatSession reads back from it: the
 * bound identity (install, principal, client, account, acceptance) and whether a withdraw happened,
 * the send sequence, the one batch in flight (stream path and seq per frame), the retry wait after a
 * failed send, the tail debts noted under a purge, and the delivered count. A change is proposed as a
 * revision that the session commits or aborts; a newer proposal supersedes an older one.
 *
 * Every reply fills facts (0 the sequence, 1 the revision), counts (0 outcome, 1 send action,
 * 2 purge action, 3 reset acks, 4 reset segments) and text slot 0 (reason), slot 1 (acceptance), as
 * OwnerReply reads them.
 */
final class HeartbeatOwnerNativeStandIn {
    static final int OK = 0;
    static final int BAD_HANDLE = -2;
    static final int FULL = -3;
    static final int STALE_PLAN = -8;
    static final int SUPERSEDED = -9;
    static final int REFUSED = -13;
    static final int INVALID = -22;

    static final int DEBT_LIMIT = 256;

    static final AtomicLong NEXT = new AtomicLong(1L);
    static final Map<Long, Owner> OWNERS = new HashMap<>();

    /** The five identity text fields, as HeartbeatSession lays them out (offset, slot width). */
    static final int[] IDENTITY_OFFSETS = {0, 129, 258, 291, 356};

    static final class Identity {
        String install;
        String principal;
        String client;
        String account;
        String acceptance;

        boolean sameHolder(Identity other) {
            return other != null && install.equals(other.install) && principal.equals(other.principal);
        }

        boolean sameAs(Identity other) {
            return sameHolder(other) && client.equals(other.client) && account.equals(other.account)
                    && acceptance.equals(other.acceptance);
        }
    }

    static final class Entry {
        final String path;
        final long seq;
        final boolean voided;
        final String reason;

        Entry(String path, long seq, boolean voided, String reason) {
            this.path = path;
            this.seq = seq;
            this.voided = voided;
            this.reason = reason;
        }
    }

    /** A proposed change: what the commit binds, and the effects the session applies before it. */
    static final class Revision {
        final long id;
        /** 1 bind identity, 2 withdraw, 3 finish the batch in flight. */
        final int kind;
        Identity identity;
        int purgeAction;
        long batch;
        final List<Entry> effects = new ArrayList<>();
        final List<Entry> debts = new ArrayList<>();

        Revision(long id, int kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    static final class Owner {
        int batchLimit;
        long retryBaseMs;
        long notReadyWaitMs;
        long retryCapMs;
        int ackIntervalSeconds;

        Identity bound;
        boolean withdrawn;
        long sequence;
        long planToken;
        long batch;
        final List<Entry> inFlight = new ArrayList<>();
        /** An ack's storage effects were aborted: the session must finish them through lane 2. */
        boolean effectsPending;
        long nextAttemptAt;
        long retryDelayMs;
        boolean authPaused;
        long nextRevision = 1L;
        Revision open;
        final List<Entry> debts = new ArrayList<>();
        long delivered;

        Revision propose(int kind) {
            open = new Revision(nextRevision++, kind);
            return open;
        }

        void finishBatch() {
            for (Entry e : inFlight) {
                if (!e.voided) {
                    delivered++;
                }
            }
            inFlight.clear();
            batch = 0L;
            effectsPending = false;
        }

        void dropBatch() {
            inFlight.clear();
            batch = 0L;
            effectsPending = false;
        }

        void backOff(long now, long retryAfterMs, long floorMs) {
            retryDelayMs = retryDelayMs <= 0L ? retryBaseMs : Math.min(retryCapMs, retryDelayMs * 2L);
            nextAttemptAt = now + Math.max(Math.max(retryDelayMs, floorMs), retryAfterMs);
        }
    }

    static synchronized Owner get(long handle) {
        return OWNERS.get(handle);
    }

    /**
     * config: 0 frames per batch (1..20), 1 retry base ms, 2 wait after a not-ready transport ms,
     * 3 retry cap ms, 4 the ack interval in seconds that acks must carry.
     */
    static long open(int[] config, long nowMs, int[] status) {
        if (config == null || config.length < 5 || config[0] < 1 || config[0] > 20 || config[1] <= 0
                || config[2] <= 0 || config[3] < config[1] || config[4] <= 0) {
            if (status != null && status.length > 0) {
                status[0] = INVALID;
            }
            return 0L;
        }
        Owner owner = new Owner();
        owner.batchLimit = config[0];
        owner.retryBaseMs = config[1];
        owner.notReadyWaitMs = config[2];
        owner.retryCapMs = config[3];
        owner.ackIntervalSeconds = config[4];
        owner.nextAttemptAt = nowMs;
        long handle = NEXT.getAndIncrement();
        synchronized (HeartbeatOwnerNativeStandIn.class) {
            OWNERS.put(handle, owner);
        }
        return handle;
    }

    static int release(long handle) {
        synchronized (HeartbeatOwnerNativeStandIn.class) {
            return OWNERS.remove(handle) == null ? BAD_HANDLE : OK;
        }
    }

    static String text(byte[] bytes, int offset, int length) {
        if (bytes == null || length <= 0 || offset < 0 || offset + length > bytes.length) {
            return "";
        }
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    static String slot(byte[] arena, int index) {
        int offset = index * 65;
        int length = 0;
        while (length < 64 && offset + length < arena.length && arena[offset + length] != 0) {
            length++;
        }
        return text(arena, offset, length);
    }

    static void putSlot(byte[] arena, int index, String value) {
        int offset = index * 65;
        if (arena == null || offset + 65 > arena.length) {
            return;
        }
        for (int i = 0; i < 65; i++) {
            arena[offset + i] = 0;
        }
        byte[] utf8 = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(utf8, 0, arena, offset, Math.min(64, utf8.length));
    }

    static Identity identity(byte[] arena, int[] lengths) {
        if (arena == null || arena.length < 421 || lengths == null || lengths.length < 5) {
            return null;
        }
        Identity id = new Identity();
        id.install = text(arena, IDENTITY_OFFSETS[0], lengths[0]);
        id.principal = text(arena, IDENTITY_OFFSETS[1], lengths[1]);
        id.client = text(arena, IDENTITY_OFFSETS[2], lengths[2]);
        id.account = text(arena, IDENTITY_OFFSETS[3], lengths[3]);
        id.acceptance = text(arena, IDENTITY_OFFSETS[4], lengths[4]);
        return id;
    }

    static void reply(Owner o, long revision, int outcome, int sendAction, int purgeAction, boolean resetAcks,
            boolean resetSegments, String reason, String acceptance, long[] facts, int[] counts, byte[] text) {
        facts[0] = o.sequence;
        facts[1] = revision;
        counts[0] = outcome;
        counts[1] = sendAction;
        counts[2] = purgeAction;
        counts[3] = resetAcks ? 1 : 0;
        counts[4] = resetSegments ? 1 : 0;
        putSlot(text, 0, reason);
        putSlot(text, 1, acceptance);
    }

    /** Complete enough to bind: consent given, and install, client, account and acceptance present. */
    static int identityReady(byte[] arena, int[] lengths, int consent, int[] ready) {
        Identity id = identity(arena, lengths);
        if (id == null || ready == null || ready.length < 1) {
            return INVALID;
        }
        ready[0] = consent != 0 && !id.install.isEmpty() && !id.client.isEmpty() && !id.account.isEmpty()
                && !id.acceptance.isEmpty() ? 1 : 0;
        return OK;
    }

    /**
     * Outcomes: 0 the bound identity stands, 1 a first binding (or a new acceptance of the same
     * holder: its tails are rebound), 2 another holder (foreign tails purged, segments reset), 3 the
     * consent is gone (withdraw, full purge), 4 a binding after a withdraw. Without consent and with
     * nothing bound the owner refuses, so nothing is counted.
     */
    static int identityApply(long handle, byte[] arena, int[] lengths, int consent, int personalized,
            int hadAcceptance, long nowMs, long[] facts, int[] counts, byte[] text) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        Identity id = identity(arena, lengths);
        if (id == null) {
            return INVALID;
        }
        synchronized (o) {
            if (consent == 0) {
                if (o.bound == null) {
                    return REFUSED;
                }
                Revision r = o.propose(2);
                r.purgeAction = 1;
                o.dropBatch();
                reply(o, r.id, 3, 0, 1, true, true, "consent_withdrawn", null, facts, counts, text);
                return OK;
            }
            if (id.install.isEmpty() || id.acceptance.isEmpty()) {
                return REFUSED;
            }
            if (id.sameAs(o.bound)) {
                reply(o, 0L, 0, 0, 0, false, false, "", id.acceptance, facts, counts, text);
                return OK;
            }
            Revision r = o.propose(1);
            r.identity = id;
            int outcome;
            boolean reset;
            if (o.bound == null) {
                outcome = o.withdrawn ? 4 : 1;
                r.purgeAction = 2;
                reset = false;
            } else if (id.sameHolder(o.bound)) {
                outcome = 1;
                r.purgeAction = 3;
                reset = false;
            } else {
                outcome = 2;
                r.purgeAction = 4;
                reset = true;
                o.dropBatch();
            }
            reply(o, r.id, outcome, 0, r.purgeAction, reset, reset, "", id.acceptance, facts, counts, text);
            return OK;
        }
    }

    /** Lane 3 proposes the withdraw a revocation marker asks for; lane 2 finishes a held batch. */
    static int laneControl(long handle, int lane, long nowMs, long[] facts, int[] counts, byte[] text) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            if (lane == 3) {
                Revision r = o.propose(2);
                r.purgeAction = 1;
                o.dropBatch();
                reply(o, r.id, 0, 0, 1, true, true, "revoked", null, facts, counts, text);
                return OK;
            }
            if (lane == 2) {
                if (o.effectsPending) {
                    o.finishBatch();
                    o.retryDelayMs = 0L;
                }
                reply(o, 0L, 0, 0, 0, false, false, "", null, facts, counts, text);
                return OK;
            }
            return INVALID;
        }
    }

    static int commit(long handle, long revision, long nowMs) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            Revision r = o.open;
            if (r == null || r.id != revision) {
                return SUPERSEDED;
            }
            o.open = null;
            o.debts.addAll(r.debts);
            switch (r.kind) {
                case 1:
                    o.bound = r.identity;
                    o.withdrawn = false;
                    o.authPaused = false;
                    break;
                case 2:
                    o.bound = null;
                    o.withdrawn = true;
                    o.dropBatch();
                    break;
                case 3:
                    if (o.batch == r.batch) {
                        o.finishBatch();
                    }
                    o.retryDelayMs = 0L;
                    o.nextAttemptAt = nowMs;
                    break;
                default:
                    break;
            }
            return OK;
        }
    }

    static int abort(long handle, long revision) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            Revision r = o.open;
            if (r == null || r.id != revision) {
                return SUPERSEDED;
            }
            o.open = null;
            // An ack whose storage effects failed keeps its batch; the session finishes it by lane 2.
            if (r.kind == 3 && o.batch == r.batch && o.batch != 0L) {
                o.effectsPending = true;
            }
            return OK;
        }
    }

    /**
     * Send actions: 0 nothing now, 1 claim a new batch, 2 resend the batch in flight, 4 paused for
     * authorization, 5 blocked until a held ack's effects are finished.
     */
    static int sendPlan(long handle, long nowMs, long[] facts, int[] counts, byte[] text) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            int action;
            if (o.bound == null) {
                action = 0;
            } else if (o.authPaused && nowMs < o.nextAttemptAt) {
                action = 4;
            } else if (o.batch != 0L) {
                action = o.effectsPending ? 5 : nowMs >= o.nextAttemptAt ? 2 : 0;
            } else if (nowMs < o.nextAttemptAt) {
                action = 0;
            } else {
                o.sequence++;
                o.planToken = o.sequence;
                action = 1;
            }
            reply(o, 0L, 0, action, 0, false, false, "", null, facts, counts, text);
            return OK;
        }
    }

    /**
     * Candidates are text slots of stream paths with their seqs; the owner takes up to its batch
     * limit in the order given, skipping repeats, and holds them as the batch in flight.
     */
    static int claim(long handle, long planToken, byte[] paths, long[] seqs, int[] tailFlags, int count, long nowMs,
            int[] selected, int[] selectedCount, long[] facts, int[] counts, byte[] text) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        if (count < 0 || seqs == null || seqs.length < count || paths == null || paths.length < count * 65
                || selected == null || selectedCount == null || selectedCount.length < 1) {
            return INVALID;
        }
        synchronized (o) {
            if (planToken != o.planToken || o.batch != 0L) {
                return STALE_PLAN;
            }
            o.planToken = 0L;
            if (o.bound == null) {
                reply(o, 0L, o.withdrawn ? 5 : 0, 0, 0, false, false, "", null, facts, counts, text);
                selectedCount[0] = 0;
                return OK;
            }
            HashSet<String> seen = new HashSet<>();
            int n = 0;
            int limit = Math.min(o.batchLimit, selected.length);
            for (int i = 0; i < count && n < limit; i++) {
                String path = slot(paths, i);
                if (path.isEmpty() || seqs[i] < 1L || !seen.add(path + "/" + seqs[i])) {
                    continue;
                }
                selected[n++] = i;
                o.inFlight.add(new Entry(path, seqs[i], false, ""));
            }
            selectedCount[0] = n;
            if (n > 0) {
                o.batch = planToken;
                o.effectsPending = false;
            }
            reply(o, 0L, 0, n > 0 ? 1 : 0, 0, false, false, "", null, facts, counts, text);
            return OK;
        }
    }

    static int inFlight(long handle, byte[] paths, long[] seqs, int[] sizes, int capacity, int[] count) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            int n = Math.min(Math.min(capacity, o.inFlight.size()), seqs.length);
            for (int i = 0; i < n; i++) {
                Entry e = o.inFlight.get(i);
                putSlot(paths, i, e.path);
                seqs[i] = e.seq;
                if (sizes != null && i < sizes.length) {
                    sizes[i] = 0;
                }
            }
            count[0] = n;
            return OK;
        }
    }

    static int releaseBatch(long handle, long batch) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            if (batch == 0L || o.batch != batch) {
                return SUPERSEDED;
            }
            o.dropBatch();
            return OK;
        }
    }

    /**
     * The ack of the batch in flight: each result names a stream path and seq, whether the server
     * voided it, and its reason. An ack that is invalid, carries another interval or names a frame
     * that was not sent is held (outcome 1); else a revision carries the acked frames as effects.
     */
    static int ackApply(long handle, long batch, int valid, int intervalSeconds, byte[] paths, long[] seqs,
            int[] voided, byte[] reasons, int count, long nowMs, long[] facts, int[] counts, byte[] text) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            if (o.batch == 0L || o.batch != batch) {
                reply(o, 0L, o.withdrawn ? 5 : 1, 0, 0, false, false, "ack_not_ok", null, facts, counts, text);
                return OK;
            }
            if (valid == 0 || count <= 0) {
                o.backOff(nowMs, 0L, 0L);
                reply(o, 0L, 1, 0, 0, false, false, "ack_invalid", null, facts, counts, text);
                return OK;
            }
            if (intervalSeconds != o.ackIntervalSeconds) {
                o.backOff(nowMs, 0L, 0L);
                reply(o, 0L, 1, 0, 0, false, false, "ack_interval", null, facts, counts, text);
                return OK;
            }
            Revision r = new Revision(o.nextRevision, 3);
            r.batch = batch;
            for (int i = 0; i < count; i++) {
                String path = slot(paths, i);
                boolean known = false;
                for (Entry e : o.inFlight) {
                    if (e.path.equals(path) && e.seq == seqs[i]) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    o.backOff(nowMs, 0L, 0L);
                    reply(o, 0L, 1, 0, 0, false, false, "ack_not_ok", null, facts, counts, text);
                    return OK;
                }
                r.effects.add(new Entry(path, seqs[i], voided[i] != 0, slot(reasons, i)));
            }
            o.nextRevision++;
            o.open = r;
            // Voided frames are not delivered time.
            for (int i = 0; i < o.inFlight.size(); i++) {
                Entry e = o.inFlight.get(i);
                for (Entry acked : r.effects) {
                    if (acked.voided && acked.path.equals(e.path) && acked.seq == e.seq) {
                        o.inFlight.set(i, new Entry(e.path, e.seq, true, acked.reason));
                    }
                }
            }
            reply(o, r.id, 0, 0, 0, false, false, "", null, facts, counts, text);
            return OK;
        }
    }

    /**
     * Failure kinds (HeartbeatSession.handleSendFailure): 0 not sent, 1 retryable, 2 unauthorized,
     * 3 challenge, 4 consent or forbidden, 5 rejected, 6 other. A rejected batch is dropped through a
     * revision whose effects void its frames; the others keep it and wait.
     */
    static int sendFailed(long handle, long batch, int kind, long retryAfterMs, long nowMs, long[] facts,
            int[] counts, byte[] text) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            long wait = Math.max(0L, retryAfterMs);
            if (kind == 5 && o.batch != 0L && o.batch == batch) {
                Revision r = o.propose(3);
                r.batch = batch;
                for (int i = 0; i < o.inFlight.size(); i++) {
                    Entry e = o.inFlight.get(i);
                    Entry voidedEntry = new Entry(e.path, e.seq, true, "rejected");
                    o.inFlight.set(i, voidedEntry);
                    r.effects.add(voidedEntry);
                }
                reply(o, r.id, 4, 0, 0, false, false, "rejected", null, facts, counts, text);
                return OK;
            }
            if (kind == 0) {
                o.nextAttemptAt = nowMs + Math.max(o.notReadyWaitMs, wait);
                reply(o, 0L, 3, 0, 0, false, false, "not_ready", null, facts, counts, text);
                return OK;
            }
            if (kind == 1) {
                o.backOff(nowMs, wait, 0L);
                reply(o, 0L, 3, 0, 0, false, false, "retryable", null, facts, counts, text);
                return OK;
            }
            o.backOff(nowMs, wait, o.retryCapMs);
            o.authPaused = kind == 2;
            String reason = kind == 2 ? "unauthorized" : kind == 3 ? "challenge" : kind == 4 ? "forbidden" : "failed";
            reply(o, 0L, 2, 0, 0, false, false, reason, null, facts, counts, text);
            return OK;
        }
    }

    /** The frames a revision settles: path slots, seqs, a flag 1 where a reason text follows. */
    static int effects(long handle, long revision, byte[] paths, long[] seqs, int[] reasonFlags, byte[] reasons,
            int capacity, int[] count) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            Revision r = o.open;
            if (r == null || r.id != revision) {
                return SUPERSEDED;
            }
            int n = Math.min(Math.min(capacity, r.effects.size()), seqs.length);
            for (int i = 0; i < n; i++) {
                Entry e = r.effects.get(i);
                putSlot(paths, i, e.path);
                seqs[i] = e.seq;
                boolean withReason = e.voided;
                reasonFlags[i] = withReason ? 1 : 0;
                putSlot(reasons, i, withReason ? (e.reason.isEmpty() ? "voided" : e.reason) : "");
            }
            count[0] = n;
            return OK;
        }
    }

    /**
     * scalar: 0 the sequence, 1 the batch in flight, 2 the next attempt, 3 frames delivered; counts:
     * 0 an identity is bound, 1 withdrawn, 2 a revision is open, 3 tail debts, 4 frames in flight.
     */
    static int facts(long handle, long[] scalar, int[] counts) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            scalar[0] = o.sequence;
            scalar[1] = o.batch;
            scalar[2] = o.nextAttemptAt;
            scalar[3] = o.delivered;
            counts[0] = o.bound != null ? 1 : 0;
            counts[1] = o.withdrawn ? 1 : 0;
            counts[2] = o.open != null ? 1 : 0;
            counts[3] = o.debts.size();
            counts[4] = o.inFlight.size();
            return OK;
        }
    }

    /**
     * Whether a stored tail (install, principal, acceptance slots at 0, 129, 258) stays under the
     * identity being bound: the same holder, and the same acceptance unless the binding rebinds the
     * holder's tails to a new one.
     */
    static int tailKeep(long handle, byte[] arena, int[] lengths, int[] retained) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        if (arena == null || arena.length < 323 || lengths == null || lengths.length < 3 || retained == null) {
            return INVALID;
        }
        synchronized (o) {
            Revision r = o.open;
            Identity keep = r != null && r.kind == 1 ? r.identity : r == null ? o.bound : null;
            String install = text(arena, 0, lengths[0]);
            String principal = text(arena, 129, lengths[1]);
            String acceptance = text(arena, 258, lengths[2]);
            boolean kept = keep != null && keep.install.equals(install) && keep.principal.equals(principal)
                    && (keep.acceptance.equals(acceptance) || r != null && r.purgeAction == 3);
            retained[0] = kept ? 1 : 0;
            return OK;
        }
    }

    /** Notes a tail dropped under the open revision (path, seq, foreground ms); kept once it commits. */
    static int tailNote(long handle, long revision, byte[] path, int pathLength, long seq, long foregroundMs,
            int disposition) {
        Owner o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            Revision r = o.open;
            if (r == null || r.id != revision) {
                return SUPERSEDED;
            }
            if (o.debts.size() + r.debts.size() >= DEBT_LIMIT) {
                return FULL;
            }
            r.debts.add(new Entry(text(path, 0, pathLength), seq, disposition != 0, ""));
            return OK;
        }
    }
}
