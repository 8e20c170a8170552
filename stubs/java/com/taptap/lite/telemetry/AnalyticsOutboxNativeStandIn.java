package com.taptap.lite.telemetry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the AnalyticsOutboxNative natives of lite_telemetry_jni (the analytics outbox
 * kernel), which its JNI shim forwards here. It keeps each outbox's queued event frames in memory,
 * as EventOutbox reads them: a frame is 3 longs (created at, not before, journal bytes), 10 ints
 * (attempts, urgent, identity, owner, then offset and length of id, search session id and action
 * in the byte area). A change that the journal must follow (accept, defer, reject, expire, purge,
 * trim) is proposed as a batch: EventOutbox reads the batch's frames (records), rewrites its
 * journal, then commits or aborts it. A plain append is committed once the journal line is written.
 * Frames are reserved while a send is in flight, sent oldest first, retried with a doubling
 * back-off (or the server's wait) up to the retry limit, and expire after the time to live.
 */
final class AnalyticsOutboxNativeStandIn {
    static final int OK = 0;
    static final int BAD_HANDLE = -2;
    static final int CAPACITY = -3;
    static final int NOT_FOUND = -4;

    static final AtomicLong NEXT = new AtomicLong(1L);
    static final Map<Long, Outbox> OUTBOXES = new HashMap<>();

    static final class Frame {
        String id;
        String detail;
        String name;
        long createdAt;
        long notBefore;
        long bytes;
        int attempts;
        boolean urgent;
        int identity;
        int owner;
        boolean reserved;

        Frame copy() {
            Frame f = new Frame();
            f.id = id;
            f.detail = detail;
            f.name = name;
            f.createdAt = createdAt;
            f.notBefore = notBefore;
            f.bytes = bytes;
            f.attempts = attempts;
            f.urgent = urgent;
            f.identity = identity;
            f.owner = owner;
            f.reserved = reserved;
            return f;
        }
    }

    static final class Outbox {
        long maxFrames;
        long maxBytes;
        long ttlMs;
        int retryLimit;
        LinkedHashMap<String, Frame> frames = new LinkedHashMap<>();
        final Map<Long, LinkedHashMap<String, Frame>> batches = new HashMap<>();
        final Map<String, Integer> owners = new HashMap<>();
        final Map<String, Integer> identities = new HashMap<>();
        long nextBatch = 1L;

        long propose(LinkedHashMap<String, Frame> state) {
            long batch = nextBatch++;
            batches.put(batch, state);
            return batch;
        }

        LinkedHashMap<String, Frame> copyOf(LinkedHashMap<String, Frame> source) {
            LinkedHashMap<String, Frame> copy = new LinkedHashMap<>();
            for (Frame f : source.values()) {
                copy.put(f.id, f.copy());
            }
            return copy;
        }
    }

    static synchronized Outbox get(long handle) {
        return OUTBOXES.get(handle);
    }

    static long open(long maxFrames, long maxBytes, long ttlMs, long deliveredTtlMs, int retryLimit, long now,
            int[] errors) {
        if (maxFrames <= 0L || maxBytes <= 0L || ttlMs <= 0L || retryLimit < 0) {
            if (errors != null && errors.length > 0) {
                errors[0] = CAPACITY;
            }
            return 0L;
        }
        Outbox outbox = new Outbox();
        outbox.maxFrames = maxFrames;
        outbox.maxBytes = maxBytes;
        outbox.ttlMs = ttlMs;
        outbox.retryLimit = retryLimit;
        long handle = NEXT.getAndIncrement();
        synchronized (AnalyticsOutboxNativeStandIn.class) {
            OUTBOXES.put(handle, outbox);
        }
        return handle;
    }

    static int release(long handle) {
        synchronized (AnalyticsOutboxNativeStandIn.class) {
            return OUTBOXES.remove(handle) == null ? BAD_HANDLE : OK;
        }
    }

    static String text(byte[] bytes, int offset, int length) {
        return length <= 0 ? "" : new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    static String key(byte[] keys, int index) {
        int offset = index * 129;
        int end = 0;
        while (end < 128 && offset + end < keys.length && keys[offset + end] != 0) {
            end++;
        }
        return new String(keys, offset, end, StandardCharsets.UTF_8);
    }

    /** Unreserved frames of the owner that may go now, oldest first, urgent ones before the rest. */
    static int reserve(long handle, long now, int wanted, int owner, byte[] keys, int capacity, int[] counts) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            List<Frame> due = new ArrayList<>();
            for (Frame f : o.frames.values()) {
                if (!f.reserved && f.owner == owner && f.notBefore <= now) {
                    due.add(f);
                }
            }
            due.sort((a, b) -> a.urgent != b.urgent ? (a.urgent ? -1 : 1) : Long.compare(a.createdAt, b.createdAt));
            int n = Math.min(Math.min(wanted, capacity), due.size());
            for (int i = 0; i < n; i++) {
                Frame f = due.get(i);
                f.reserved = true;
                byte[] id = f.id.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(id, 0, keys, i * 129, Math.min(id.length, 128));
                keys[i * 129 + Math.min(id.length, 128)] = 0;
            }
            counts[0] = n;
            return OK;
        }
    }

    static int commit(long handle, long batch) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state = o.batches.remove(batch);
            if (state == null) {
                return NOT_FOUND;
            }
            // Reservations made meanwhile stay with their frames.
            for (Frame f : state.values()) {
                Frame live = o.frames.get(f.id);
                if (live != null && live.reserved) {
                    f.reserved = true;
                }
            }
            o.frames = state;
            return OK;
        }
    }

    static int abort(long handle, long batch) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            return o.batches.remove(batch) == null ? NOT_FOUND : OK;
        }
    }

    static Frame frame(long[] longs, int[] ints, byte[] bytes, int index) {
        Frame f = new Frame();
        int l = index * 3;
        int i = index * 10;
        f.createdAt = longs[l];
        f.notBefore = longs[l + 1];
        f.bytes = longs[l + 2];
        f.attempts = ints[i];
        f.urgent = ints[i + 1] != 0;
        f.identity = ints[i + 2];
        f.owner = ints[i + 3];
        f.id = text(bytes, ints[i + 4], ints[i + 5]);
        f.detail = text(bytes, ints[i + 6], ints[i + 7]);
        f.name = text(bytes, ints[i + 8], ints[i + 9]);
        return f;
    }

    static long bytesOf(Map<String, Frame> frames) {
        long total = 0L;
        for (Frame f : frames.values()) {
            total += f.bytes;
        }
        return total;
    }

    /**
     * decision[0] the batch to commit, [1] 0 queued, 1 no room, 4 already queued; [2] 0 when the
     * journal line alone records it (committed by the caller after writing it).
     */
    static int append(long handle, long[] longs, int[] ints, byte[] bytes, long[] decision) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            Frame f = frame(longs, ints, bytes, 0);
            if (f.id.isEmpty()) {
                return CAPACITY;
            }
            if (o.frames.containsKey(f.id)) {
                decision[1] = 4L;
                return OK;
            }
            if (o.frames.size() + 1L > o.maxFrames || bytesOf(o.frames) + f.bytes > o.maxBytes) {
                decision[1] = 1L;
                return OK;
            }
            LinkedHashMap<String, Frame> state = o.copyOf(o.frames);
            state.put(f.id, f);
            decision[0] = o.propose(state);
            decision[1] = 0L;
            decision[2] = 0L;
            return OK;
        }
    }

    /** Delivered frames leave the outbox. */
    static int accept(long handle, byte[] keys, int count, long[] decision) {
        return remove(handle, keys, count, decision);
    }

    /** Refused frames (the server will never take them) leave the outbox too. */
    static int reject(long handle, byte[] keys, int count, long[] decision) {
        return remove(handle, keys, count, decision);
    }

    static int remove(long handle, byte[] keys, int count, long[] decision) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state = o.copyOf(o.frames);
            boolean changed = false;
            for (int i = 0; i < count; i++) {
                changed |= state.remove(key(keys, i)) != null;
            }
            decision[0] = changed ? o.propose(state) : 0L;
            return OK;
        }
    }

    /**
     * A failed send: each frame counts an attempt and waits twice as long as the last time (from
     * backoff), or the server's retry-after when that is longer; one past the retry limit is
     * dropped.
     */
    static int defer(long handle, byte[] keys, int count, long now, long backoffMs, long retryAfterMs, boolean resume,
            long[] decision) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state = o.copyOf(o.frames);
            for (int i = 0; i < count; i++) {
                String id = key(keys, i);
                Frame f = state.get(id);
                Frame live = o.frames.get(id);
                if (live != null) {
                    live.reserved = false;
                }
                if (f == null) {
                    continue;
                }
                f.reserved = false;
                f.attempts++;
                if (f.attempts > o.retryLimit) {
                    state.remove(id);
                    continue;
                }
                long wait = Math.max(0L, backoffMs) << Math.min(20, f.attempts - 1);
                f.notBefore = now + Math.max(wait, retryAfterMs);
            }
            decision[0] = o.propose(state);
            return OK;
        }
    }

    /** Frames whose count the caller restored from its journal. */
    static int restore(long handle, long[] longs, int[] ints, int count, byte[] bytes, long now, long[] counters) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            o.frames.clear();
            o.batches.clear();
            for (int i = 0; i < count; i++) {
                Frame f = frame(longs, ints, bytes, i);
                o.frames.put(f.id, f);
            }
            // What is over the limits or too old goes, through a batch the journal follows.
            LinkedHashMap<String, Frame> state = o.copyOf(o.frames);
            int dropped = expireInto(o, state, now) + trimInto(o, state);
            counters[0] = dropped > 0 ? o.propose(state) : 0L;
            return OK;
        }
    }

    static int expireInto(Outbox o, LinkedHashMap<String, Frame> state, long now) {
        int dropped = 0;
        for (Iterator<Frame> it = state.values().iterator(); it.hasNext(); ) {
            Frame f = it.next();
            if (!f.reserved && now - f.createdAt > o.ttlMs) {
                it.remove();
                dropped++;
            }
        }
        return dropped;
    }

    /** Oldest unreserved frames go until the outbox is within its frame and byte limits. */
    static int trimInto(Outbox o, LinkedHashMap<String, Frame> state) {
        int dropped = 0;
        long bytes = bytesOf(state);
        for (Iterator<Frame> it = state.values().iterator(); it.hasNext()
                && (state.size() > o.maxFrames || bytes > o.maxBytes); ) {
            Frame f = it.next();
            if (!f.reserved) {
                bytes -= f.bytes;
                it.remove();
                dropped++;
            }
        }
        return dropped;
    }

    static int expire(long handle, long now, long[] decision) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state = o.copyOf(o.frames);
            decision[0] = expireInto(o, state, now) > 0 ? o.propose(state) : 0L;
            return OK;
        }
    }

    /** When the earliest urgent frame should go (epoch ms), or 0 with none waiting. */
    static int urgentDeadline(long handle, long delayMs, long[] result) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            long deadline = 0L;
            for (Frame f : o.frames.values()) {
                if (f.urgent && !f.reserved) {
                    long at = Math.max(f.createdAt, f.notBefore) + delayMs;
                    deadline = deadline == 0L ? at : Math.min(deadline, at);
                }
            }
            result[0] = deadline;
            return OK;
        }
    }

    /** accounting[1]: 0 the batch fits, 3 frames were trimmed (read it again), 1 it cannot fit. */
    static int fit(long handle, long batch, long bytes, long[] accounting) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state = o.batches.get(batch);
            if (state == null) {
                return NOT_FOUND;
            }
            if (state.size() <= o.maxFrames && bytes <= o.maxBytes) {
                accounting[1] = 0L;
                return OK;
            }
            accounting[1] = trimInto(o, state) > 0 ? 3L : 1L;
            return OK;
        }
    }

    static int reset(long handle, long maxFrames, long maxBytes, long ttlMs, long deliveredTtlMs, int retryLimit,
            long now) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            o.frames.clear();
            o.batches.clear();
            o.owners.clear();
            o.identities.clear();
            o.maxFrames = maxFrames;
            o.maxBytes = maxBytes;
            o.ttlMs = ttlMs;
            o.retryLimit = retryLimit;
            return OK;
        }
    }

    static int setLimits(long handle, long maxFrames, long maxBytes, long ttlMs, long deliveredTtlMs, int retryLimit,
            long[] decision) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            o.maxFrames = maxFrames;
            o.maxBytes = maxBytes;
            o.ttlMs = ttlMs;
            o.retryLimit = retryLimit;
            LinkedHashMap<String, Frame> state = o.copyOf(o.frames);
            decision[0] = trimInto(o, state) > 0 ? o.propose(state) : 0L;
            return OK;
        }
    }

    static int purgeAll(long handle, long[] result) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            result[0] = o.propose(new LinkedHashMap<>());
            return OK;
        }
    }

    /** Owners (guest, member) get small numbers of their own. */
    static int ownerId(long handle, byte[] text, int[] result) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            String name = new String(text, StandardCharsets.UTF_8);
            Integer id = o.owners.get(name);
            if (id == null) {
                id = o.owners.size() + 1;
                o.owners.put(name, id);
            }
            result[0] = id;
            return OK;
        }
    }

    /** One number per distinct identity (user agent, launch session, uid, vid, consent version). */
    static int ident(long handle, byte[] xua, byte[] launchSession, byte[] uid, byte[] vid, byte[] consentVersion,
            int[] result) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            String key = new String(xua, StandardCharsets.UTF_8) + '\u0000'
                    + new String(launchSession, StandardCharsets.UTF_8) + '\u0000'
                    + new String(uid, StandardCharsets.UTF_8) + '\u0000'
                    + new String(vid, StandardCharsets.UTF_8) + '\u0000'
                    + new String(consentVersion, StandardCharsets.UTF_8);
            Integer id = o.identities.get(key);
            if (id == null) {
                id = o.identities.size() + 1;
                o.identities.put(key, id);
            }
            result[0] = id;
            return OK;
        }
    }

    /** Reserved frames that were not sent go back to the queue as they were. */
    static int releaseBatch(long handle, byte[] keys, int count) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            for (int i = 0; i < count; i++) {
                Frame f = o.frames.get(key(keys, i));
                if (f != null) {
                    f.reserved = false;
                }
            }
            return OK;
        }
    }

    /**
     * The journal bytes of each frame, in table order, as the caller measured them. Batch 0 starts
     * a batch from the queue as it stands (result[0] names it).
     */
    static int recost(long handle, long batch, long[] bytes, int count, long[] result) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state;
            if (batch == 0L) {
                state = o.copyOf(o.frames);
                batch = o.propose(state);
            } else {
                state = o.batches.get(batch);
                if (state == null) {
                    return NOT_FOUND;
                }
            }
            int i = 0;
            for (Frame f : state.values()) {
                if (i >= count) {
                    break;
                }
                f.bytes = bytes[i++];
            }
            result[0] = batch;
            return OK;
        }
    }

    /**
     * The frames of a batch (0: the queue as it stands) in the table layout. Arrays too small for
     * them give CAPACITY with the record count and byte size needed in result[0] and result[1].
     */
    static int records(long handle, long batch, long[] longs, int[] ints, int capacity, byte[] data, int dataLength,
            long[] result) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            LinkedHashMap<String, Frame> state = batch == 0L ? o.frames : o.batches.get(batch);
            if (state == null) {
                return NOT_FOUND;
            }
            List<byte[]> parts = new ArrayList<>();
            int total = 0;
            for (Frame f : state.values()) {
                byte[][] three = {f.id.getBytes(StandardCharsets.UTF_8), f.detail.getBytes(StandardCharsets.UTF_8),
                        f.name.getBytes(StandardCharsets.UTF_8)};
                for (byte[] part : three) {
                    parts.add(part);
                    total += part.length;
                }
            }
            int n = state.size();
            if (n == 0) {
                result[0] = 0L;
                result[1] = 0L;
                return OK;
            }
            if (capacity < n || longs.length < n * 3 || ints.length < n * 10 || dataLength < total) {
                result[0] = n;
                result[1] = total;
                return CAPACITY;
            }
            int index = 0;
            int offset = 0;
            int part = 0;
            for (Frame f : state.values()) {
                longs[index * 3] = f.createdAt;
                longs[index * 3 + 1] = f.notBefore;
                longs[index * 3 + 2] = f.bytes;
                int base = index * 10;
                ints[base] = f.attempts;
                ints[base + 1] = f.urgent ? 1 : 0;
                ints[base + 2] = f.identity;
                ints[base + 3] = f.owner;
                for (int slot = 0; slot < 3; slot++) {
                    byte[] value = parts.get(part++);
                    System.arraycopy(value, 0, data, offset, value.length);
                    ints[base + 4 + slot * 2] = offset;
                    ints[base + 5 + slot * 2] = value.length;
                    offset += value.length;
                }
                index++;
            }
            result[0] = n;
            result[1] = total;
            return OK;
        }
    }

    /** facts[0] frames queued, [1] of them reserved, [2] journal bytes, [3] open batches. */
    static int facts(long handle, long[] facts) {
        Outbox o = get(handle);
        if (o == null) {
            return BAD_HANDLE;
        }
        synchronized (o) {
            long reserved = 0L;
            for (Frame f : o.frames.values()) {
                if (f.reserved) {
                    reserved++;
                }
            }
            facts[0] = o.frames.size();
            facts[1] = reserved;
            facts[2] = bytesOf(o.frames);
            facts[3] = o.batches.size();
            return OK;
        }
    }
}
