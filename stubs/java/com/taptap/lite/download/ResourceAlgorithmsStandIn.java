package com.taptap.lite.download;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the hashing and quota natives of lite_game_resource_jni (ResourceAlgorithms), which
 * its JNI shim forwards here. Hashes are MD5 (algorithm 1) and SHA-256 (2), as lower-case hex. A quota
 * takes the store's object groups and offers the oldest idle ones for deletion until the bytes fit
 * the limit.
 */
final class ResourceAlgorithmsStandIn {
    private static final AtomicLong NEXT = new AtomicLong(1L);
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final int MAX_GROUPS = 4096;

    private static final class Hash {
        final MessageDigest digest;
        long size;

        Hash(MessageDigest digest) {
            this.digest = digest;
        }
    }

    private static final class Group {
        final String key;
        final boolean busy;
        final long newest;
        final long bytes;
        final boolean active;
        boolean settled;

        Group(String key, boolean busy, long newest, long bytes, boolean active) {
            this.key = key;
            this.busy = busy;
            this.newest = newest;
            this.bytes = bytes;
            this.active = active;
        }
    }

    private static final class Quota {
        final long limit;
        final Map<String, Group> groups = new HashMap<>();
        long freed;
        long deleted;
        long skipped;
        boolean overflowed;

        Quota(long limit) {
            this.limit = limit;
        }

        long total() {
            long total = 0L;
            for (Group group : groups.values()) {
                total += group.bytes;
            }
            return total;
        }
    }

    private static long put(Object value) {
        long handle = NEXT.getAndIncrement();
        HANDLES.put(handle, value);
        return handle;
    }

    static long nativeHashNew(int algorithm) {
        try {
            if (algorithm == 1) return put(new Hash(MessageDigest.getInstance("MD5")));
            if (algorithm == 2) return put(new Hash(MessageDigest.getInstance("SHA-256")));
        } catch (NoSuchAlgorithmException ignored) {
        }
        return 0L;
    }

    static int nativeHashUpdate(long handle, byte[] data, int offset, int length) {
        Object value = HANDLES.get(handle);
        if (!(value instanceof Hash)) return -2;
        if (data == null || offset < 0 || length < 0 || offset > data.length - length) return -1;
        Hash hash = (Hash) value;
        synchronized (hash) {
            hash.digest.update(data, offset, length);
            hash.size += length;
        }
        return 0;
    }

    static int nativeHashFinish(long handle, long[] size, String[] digest) {
        Object value = HANDLES.get(handle);
        if (!(value instanceof Hash) || size == null || size.length < 1 || digest == null || digest.length < 1) return -1;
        Hash hash = (Hash) value;
        byte[] bytes;
        synchronized (hash) {
            bytes = hash.digest.digest();
            size[0] = hash.size;
            hash.size = 0L;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        digest[0] = hex.toString();
        return 0;
    }

    static int nativeHashRelease(long handle) {
        return HANDLES.remove(handle) instanceof Hash ? 0 : -1;
    }

    static long nativeQuotaNew(long limit) {
        return limit < 0L ? 0L : put(new Quota(limit));
    }

    /**
     * One object group: lockState 1 when the store could lock it, 2 when another owner holds it;
     * kinds 0 verified, 1 part, 2 other, 3 an active download's marker. A group fed again replaces
     * its earlier record.
     */
    static int nativeQuotaAdd(long handle, int lockState, long newest, String key, int[] kinds, long[] sizes) {
        Object value = HANDLES.get(handle);
        if (!(value instanceof Quota) || key == null || !key.matches("[0-9a-f]{64}")
                || kinds == null || sizes == null || kinds.length != sizes.length || (lockState != 1 && lockState != 2)) {
            return -1;
        }
        Quota quota = (Quota) value;
        long bytes = 0L;
        boolean active = false;
        for (int i = 0; i < kinds.length; i++) {
            if (sizes[i] < 0L) return -1;
            bytes += sizes[i];
            active |= kinds[i] == 3;
        }
        synchronized (quota) {
            if (!quota.groups.containsKey(key) && quota.groups.size() >= MAX_GROUPS) {
                quota.overflowed = true;
                return -3;
            }
            quota.groups.put(key, new Group(key, lockState == 2, newest, bytes, active));
        }
        return 0;
    }

    /** The oldest idle group, while the bytes are over the limit; 1 when there is none. */
    static int nativeQuotaNext(long handle, long[] stats, String[] keys) {
        Object value = HANDLES.get(handle);
        if (!(value instanceof Quota) || stats == null || stats.length < 4 || keys == null || keys.length < 1) return -1;
        Quota quota = (Quota) value;
        synchronized (quota) {
            long total = quota.total();
            if (total <= quota.limit) return 1;
            Group pick = null;
            for (Group group : quota.groups.values()) {
                if (group.busy || group.active || group.settled) continue;
                if (pick == null || group.newest < pick.newest
                        || (group.newest == pick.newest && group.key.compareTo(pick.key) < 0)) {
                    pick = group;
                }
            }
            if (pick == null) return 1;
            pick.settled = true;
            stats[0] = pick.bytes;
            stats[1] = pick.newest;
            stats[2] = total;
            stats[3] = quota.limit;
            keys[0] = pick.key;
            return 0;
        }
    }

    /** outcome 1: the group's files were deleted, freeing the given bytes; 2: it was busy. */
    static int nativeQuotaReport(long handle, String key, int outcome, long freed) {
        Object value = HANDLES.get(handle);
        if (!(value instanceof Quota) || key == null || freed < 0L) return -1;
        Quota quota = (Quota) value;
        synchronized (quota) {
            Group group = quota.groups.get(key);
            if (group == null || !group.settled) return -1;
            if (outcome == 1) {
                quota.groups.remove(key);
                quota.freed += freed;
                quota.deleted++;
            } else if (outcome == 2) {
                quota.skipped++;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * totals: 0 bytes kept, 1 limit, 2 bytes freed, 3 groups deleted, 4 groups skipped busy, 5 groups
     * kept, 6 whether another round may free more (groups were left unfed and this round freed some).
     * A summary ends the round: the next feed starts afresh.
     */
    static int nativeQuotaSummary(long handle, long[] totals) {
        Object value = HANDLES.get(handle);
        if (!(value instanceof Quota) || totals == null || totals.length < 7) return -1;
        Quota quota = (Quota) value;
        synchronized (quota) {
            long total = quota.total();
            totals[0] = total;
            totals[1] = quota.limit;
            totals[2] = quota.freed;
            totals[3] = quota.deleted;
            totals[4] = quota.skipped;
            totals[5] = quota.groups.size();
            totals[6] = quota.overflowed && quota.deleted > 0 && total > quota.limit ? 1L : 0L;
            quota.groups.clear();
            quota.overflowed = false;
            quota.deleted = 0L;
        }
        return 0;
    }

    static int nativeQuotaRelease(long handle) {
        return HANDLES.remove(handle) instanceof Quota ? 0 : -1;
    }
}
