package com.taptap.lite.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the LiteAdsCore natives of lite_game_resource_jni, which its JNI shim forwards here.
 * An owner (one ad object of a game) runs load attempts, each in a scope opened for its ad space, through loading, loaded,
 * showing, closed or failed; an attempt shows only once loaded and while no other attempt of its
 * owner shows, grants its reward once and only while shown, and answers its loader once. The
 * registry keeps owners by page key, so that a page going away closes its ads. The session and
 * deployment policy calls are not carried out yet and answer UNAVAILABLE: the Java side
 * takes that as a failure, so those ads stay refused.
 */
final class LiteAdsCoreStandIn {
    static final int UNAVAILABLE = -38;
    static final int INVALID = -1;
    static final int NO_OWNER = -2;
    static final int NO_ATTEMPT = -3;
    static final int WRONG_STATE = -4;
    static final int LOAD_FAILED = -8;
    static final int SHOW_FAILED = -9;
    private static final int LOADING = 1, LOADED = 2, SHOWING = 3, CLOSED = 4, FAILED = 5;

    private static final AtomicLong NEXT = new AtomicLong(1L);
    private static final Map<Long, Owner> OWNERS = new ConcurrentHashMap<>();
    private static final Map<String, Set<Long>> REGISTRY = new HashMap<>();
    private static final Map<String, Long> CONTAINERS = new HashMap<>();
    private static final Map<Long, Long> SCOPES = new ConcurrentHashMap<>();

    private static final class Attempt {
        final String token;
        int state = LOADING;
        long deadline = Long.MAX_VALUE;
        boolean shown;
        boolean rewarded;
        boolean answered;

        Attempt(String token) {
            this.token = token;
        }
    }

    private static final class Owner {
        boolean closed;
        final Map<Long, Attempt> attempts = new HashMap<>();
    }

    /** kind 1: an ad unit id, canonical when it is a positive decimal number. */
    static int idCanonicalPolicy(int kind, int version, String value, int[] output, long[] record) {
        if (kind != 1 || output == null || output.length < 1 || record == null || record.length < 1) return INVALID;
        output[0] = 0;
        record[0] = 0L;
        if (value == null || !value.matches("[1-9][0-9]{0,18}")) return 0;
        try {
            record[0] = Long.parseLong(value);
            output[0] = 1;
        } catch (NumberFormatException ignored) {
            // Past Long.MAX_VALUE: not canonical.
        }
        return 0;
    }

    static long ownerOpen() {
        long handle = NEXT.getAndIncrement();
        OWNERS.put(handle, new Owner());
        return handle;
    }

    static int ownerClose(long owner) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        synchronized (o) {
            o.closed = true;
        }
        return 0;
    }

    /** Ends every attempt of the owner and forgets it; output[0] is how many were still open. */
    static int ownerDestroy(long owner, int[] output) {
        Owner o = OWNERS.remove(owner);
        if (o == null) return NO_OWNER;
        int open = 0;
        synchronized (o) {
            o.closed = true;
            for (Attempt a : o.attempts.values()) {
                if (a.state != CLOSED && a.state != FAILED) open++;
            }
            o.attempts.clear();
        }
        if (output != null && output.length > 0) output[0] = open;
        return 0;
    }

    /**
     * output[0] closed, output[1] the owner has an ad to show or showing (an attempt loaded or
     * showing): the game's show and its ready check go on only then.
     */
    static int ownerState(long owner, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 2) return INVALID;
        synchronized (o) {
            output[0] = o.closed ? 1 : 0;
            boolean ready = false;
            for (Attempt a : o.attempts.values()) {
                ready |= a.state == LOADED || a.state == SHOWING;
            }
            output[1] = ready ? 1 : 0;
        }
        return 0;
    }

    /** Opens a scope for the ad space (key) a load runs in; records[0] its handle. */
    static int scopeOpen(long key, long[] records) {
        if (records == null || records.length < 1) return INVALID;
        long scope = NEXT.getAndIncrement();
        SCOPES.put(scope, key);
        records[0] = scope;
        return 0;
    }

    static int scopeRevoke(long scope, long[] records) {
        boolean revoked = SCOPES.remove(scope) != null;
        if (records != null && records.length > 0) records[0] = revoked ? 1 : 0;
        return revoked ? 0 : NO_ATTEMPT;
    }

    /** Begins a load attempt on an open owner within a scope opened for its space; records[0] its handle. */
    static int attemptBegin(long owner, String token, long reserved1, long reserved2, long scopeKey, long scope,
                            long reserved3, int reserved4, int reserved5, boolean reserved6, long[] records) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (token == null || token.isEmpty() || records == null || records.length < 1) return INVALID;
        synchronized (o) {
            if (o.closed || !Long.valueOf(scopeKey).equals(SCOPES.get(scope))) return WRONG_STATE;
            long handle = NEXT.getAndIncrement();
            o.attempts.put(handle, new Attempt(token));
            records[0] = handle;
        }
        return 0;
    }

    /**
     * output[0] the state (1 loading, 2 loaded, 3 showing, 4 closed, 5 failed), 1 the attempt is still
     * live (not closed or failed: the loaders take only a live attempt's results), 2 shown, 3 rewarded.
     */
    static int attemptState(long owner, long attempt, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 4) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            output[0] = a.state;
            output[1] = a.state != CLOSED && a.state != FAILED ? 1 : 0;
            output[2] = a.shown ? 1 : 0;
            output[3] = a.rewarded ? 1 : 0;
        }
        return 0;
    }

    static int attemptRelease(long owner, long attempt, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        boolean removed;
        synchronized (o) {
            removed = o.attempts.remove(attempt) != null;
        }
        if (output != null && output.length > 0) output[0] = removed ? 1 : 0;
        return 0;
    }

    static int attemptLoaded(long owner, long attempt) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            if (a.state != LOADING || o.closed) return WRONG_STATE;
            a.state = LOADED;
        }
        return 0;
    }

    static int attemptArmDeadline(long owner, long attempt, long now, long timeout) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (timeout <= 0L) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            if (a.state != LOADING) return WRONG_STATE;
            a.deadline = now + timeout;
        }
        return 0;
    }

    /** output[0] is 1 when a still-loading attempt is past its deadline. */
    static int attemptDeadlinePassed(long owner, long attempt, long now, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 1) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            output[0] = a.state == LOADING && now >= a.deadline ? 1 : 0;
        }
        return 0;
    }

    static int attemptShow(long owner, long attempt, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 1) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            boolean show = a.state == LOADED && !o.closed && !showing(o);
            if (show) {
                a.state = SHOWING;
                a.shown = true;
            }
            output[0] = show ? 1 : 0;
        }
        return 0;
    }

    /** status[0]: -8 when the load failed, -9 when the show did, 0 when the attempt had ended. */
    static int attemptFail(long owner, long attempt, int[] status, int[] previous) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (status == null || status.length < 1 || previous == null || previous.length < 1) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            previous[0] = a.state;
            status[0] = a.state == LOADING ? LOAD_FAILED : a.state == LOADED || a.state == SHOWING ? SHOW_FAILED : 0;
            if (status[0] != 0) a.state = FAILED;
        }
        return 0;
    }

    /** output[0] is 1 for the one reward an attempt grants, while it is shown. */
    static int attemptReward(long owner, long attempt, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 1) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            boolean grant = a.state == SHOWING && !a.rewarded;
            if (grant) a.rewarded = true;
            output[0] = grant ? 1 : 0;
        }
        return 0;
    }

    /** output[0] is 1 when a showing attempt closes; output[1] it was shown, output[2] it was rewarded. */
    static int attemptClose(long owner, long attempt, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 3) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            boolean close = a.state == SHOWING;
            if (close) a.state = CLOSED;
            output[0] = close ? 1 : 0;
            output[1] = a.shown ? 1 : 0;
            output[2] = a.rewarded ? 1 : 0;
        }
        return 0;
    }

    /** output[0] is 1 for the one answer a loaded attempt gives its loader. */
    static int attemptTakeAnswer(long owner, long attempt, int[] output) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (output == null || output.length < 1) return INVALID;
        synchronized (o) {
            Attempt a = o.attempts.get(attempt);
            if (a == null) return NO_ATTEMPT;
            boolean answer = a.state == LOADED && !a.answered;
            if (answer) a.answered = true;
            output[0] = answer ? 1 : 0;
        }
        return 0;
    }

    private static boolean showing(Owner o) {
        for (Attempt a : o.attempts.values()) {
            if (a.state == SHOWING) return true;
        }
        return false;
    }

    static int sessionCurrent(int[] output, int[] records, String[] output2) {
        return UNAVAILABLE;
    }

    static int sessionBind(String output, String token, String kind, String owner, String source, String type, int[] output2, int[] records, String[] values, String[] values2) {
        return UNAVAILABLE;
    }

    static int sessionTokenFor(String kind, String owner, int[] output, String[] token) {
        return UNAVAILABLE;
    }

    static int sessionIsCurrent(String kind, int[] output) {
        return UNAVAILABLE;
    }

    static int sessionRevoke(String kind, int[] output) {
        return UNAVAILABLE;
    }

    static int sessionRevokeFor(String kind, String token, int[] output) {
        return UNAVAILABLE;
    }

    /**
     * The ad unit a mini-game's load runs under: the unit id the game asked for when it is a
     * canonical id (flags[1] 0, "unit_ids"), else the settings' default space (flags[1] 1); flags[0]
     * is 1 when there is one, values[0] the unit.
     */
    static int placement(int hasWindow, long landscape, long portrait, int hasDefault, long defaultSpace, String unitId,
                         String displayId, String runtimeOrientation, String orientation, int[] flags, long[] values) {
        if (flags == null || flags.length < 2 || values == null || values.length < 1) return INVALID;
        int[] canonical = new int[1];
        long[] unit = new long[1];
        idCanonicalPolicy(1, 2, unitId, canonical, unit);
        boolean byDefault = canonical[0] != 1 && hasDefault == 1 && defaultSpace > 0L;
        flags[0] = canonical[0] == 1 || byDefault ? 1 : 0;
        flags[1] = byDefault ? 1 : 0;
        values[0] = byDefault ? defaultSpace : unit[0];
        return 0;
    }

    static int sessionActivityCreated(String output, String token, String kind, String owner, int[] token2, String[] token3) {
        return UNAVAILABLE;
    }

    /** Registers an open owner under a key (its game page); records[0] is the key's container id. */
    static int registryAdd(String key, long owner, long[] records) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (key == null || key.isEmpty() || records == null || records.length < 1) return INVALID;
        synchronized (REGISTRY) {
            Long container = CONTAINERS.get(key);
            if (container == null) {
                container = NEXT.getAndIncrement();
                CONTAINERS.put(key, container);
            }
            REGISTRY.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(owner);
            records[0] = container;
        }
        return 0;
    }

    /** output[0] is how many registrations of the owner were dropped. */
    static int registryRemove(long owner, int[] output) {
        if (output == null || output.length < 1) return INVALID;
        int removed = 0;
        synchronized (REGISTRY) {
            for (Set<Long> owners : REGISTRY.values()) {
                if (owners.remove(owner)) removed++;
            }
        }
        output[0] = removed;
        return 0;
    }

    static int registryInvalidateAll(long[] ids, int[] count) {
        synchronized (REGISTRY) {
            return invalidate(new ArrayList<>(REGISTRY.keySet()), ids, count);
        }
    }

    static int registryInvalidateOwner(String key, long[] ids, int[] count) {
        if (key == null) return INVALID;
        synchronized (REGISTRY) {
            return invalidate(Collections.singletonList(key), ids, count);
        }
    }

    static int registryInvalidateContainer(long container, long[] ids, int[] count) {
        synchronized (REGISTRY) {
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, Long> entry : CONTAINERS.entrySet()) {
                if (entry.getValue() == container) keys.add(entry.getKey());
            }
            return invalidate(keys, ids, count);
        }
    }

    /**
     * Closes every owner registered under the keys and forgets them: ids takes as many of their
     * handles as it holds, count[0] how many there were.
     */
    private static int invalidate(List<String> keys, long[] ids, int[] count) {
        if (ids == null || count == null || count.length < 1) return INVALID;
        int n = 0;
        for (String key : keys) {
            Set<Long> owners = REGISTRY.remove(key);
            if (owners == null) continue;
            for (long owner : owners) {
                ownerClose(owner);
                if (n < ids.length) ids[n] = owner;
                n++;
            }
        }
        count[0] = n;
        return 0;
    }

    static int sessionPublish(String output, String owner, String source, String timeout, String kind, int request, String type, int[] token) {
        return UNAVAILABLE;
    }

    static int deploymentPolicy(int kind, int length, int request, int attempt, String output, int token, String kind2, int owner, int source, int earnings, int timeout, int request2, int execution, String type, int timeout2, String event, int[] limit, long[] attempt2) {
        return UNAVAILABLE;
    }

    static int runtimeBlockPolicy(int kind, int type, int timeout, int token, int kind2, int placement, int scope, String owner, int source, int request, int version, int priority, int surface, int attempt, String timeout2, int kind3, String type2, int[] placement2, long[] event) {
        return UNAVAILABLE;
    }

    static int sessionMerge(int source, int[] integer, long[] owner, int request, int[] timeout, long[] kind, String version, int[] minimum, long[] token) {
        return UNAVAILABLE;
    }

}
