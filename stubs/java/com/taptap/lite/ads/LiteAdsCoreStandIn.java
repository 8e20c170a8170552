package com.taptap.lite.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LiteAdsCore natives of lite_game_resource_jni, which its JNI shim forwards here.
 * An owner (one ad object of a game) runs load attempts, each in a scope opened for its ad space, through loading, loaded,
 * showing, closed or failed; an attempt shows only once loaded and while no other attempt of its
 * owner shows, grants its reward once and only while shown, and answers its loader once. The
 * registry keeps owners by page key, so that a page going away closes its ads. A launch publishes
 * its game's ad session (AdsBridge.publishSnapshot), which becomes the current one, and places its
 * ads by the launch dossier's ads policy (runtimeBlockPolicy, then sessionMerge); the game's
 * container binds it by its session id (GameHostBridge's gameAdsBind) and gets its token, its
 * execution and its placement, and its ads go on while that token is current. The launch's
 * teardown revokes it, and a newer launch supersedes it: both make it stale. The deployment
 * policy is not carried out yet and answers UNAVAILABLE: the Java side takes that as a failure.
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
    /** Published sessions by session id; current is the latest launch's. */
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static Session current;
    private static final int BOUND = 0, STALE = 1, UNBOUND = 2;

    private static final class Session {
        final String gameId;
        final String sessionId;
        final String token;
        final JSONObject placement;
        boolean live = true;
        // The container's execution the session is bound to, and the page generation it runs.
        String execution;
        int generation;
        // The token of the session this one superseded, told once to the binding that follows.
        String superseded;

        Session(String gameId, String sessionId, String token, JSONObject placement) {
            this.gameId = gameId;
            this.sessionId = sessionId;
            this.token = token;
            this.placement = placement;
        }
    }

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

    /** output[0] is 1 while a launch's session is current; records[0] its generation, output2 its game, session and token. */
    static synchronized int sessionCurrent(int[] output, int[] records, String[] output2) {
        if (output == null || output.length < 1) return INVALID;
        Session s = current != null && current.live ? current : null;
        output[0] = s != null ? 1 : 0;
        if (s == null) return 0;
        if (records != null && records.length > 0) records[0] = s.generation;
        String[] values = {s.gameId, s.sessionId, s.token};
        for (int i = 0; output2 != null && i < output2.length && i < values.length; i++) output2[i] = values[i];
        return 0;
    }

    /**
     * Binds a container's execution to the session it was born for (key: its session id, or the
     * session's token). state[0] 0 bound (fields: token, execution, birth session, game, session,
     * placement; invalidated[0] a superseded session's token), 1 stale (revoked, superseded, born
     * for another session, or another execution bound it since the one expected), 2 no such session.
     */
    static synchronized int sessionBind(String key, String birthSession, String currentSession, String expectedExecution,
                                        String requestId, String executionToken, int[] state, int[] generation,
                                        String[] fields, String[] invalidated) {
        if (state == null || state.length < 1 || generation == null || generation.length < 1 || fields == null
                || fields.length < 6 || invalidated == null || invalidated.length < 1
                || executionToken == null || executionToken.isEmpty()) return INVALID;
        Session s = find(key);
        if (s == null) {
            state[0] = UNBOUND;
            return 0;
        }
        boolean born = s.sessionId.equals(birthSession) && (currentSession == null || currentSession.isEmpty()
                || s.sessionId.equals(currentSession));
        boolean expected = s.execution == null || expectedExecution == null || expectedExecution.isEmpty()
                || s.execution.equals(expectedExecution);
        if (!s.live || s != current || !born || !expected) {
            state[0] = STALE;
            return 0;
        }
        s.execution = executionToken;
        state[0] = BOUND;
        generation[0] = s.generation;
        fields[0] = s.token;
        fields[1] = executionToken;
        fields[2] = birthSession;
        fields[3] = s.gameId;
        fields[4] = s.sessionId;
        fields[5] = s.placement.toString();
        invalidated[0] = s.superseded;
        s.superseded = null;
        return 0;
    }

    /** token[0] the live session's token for a game (and session, when named); output[0] 1 when there is one. */
    static synchronized int sessionTokenFor(String gameId, String sessionId, int[] output, String[] token) {
        if (output == null || output.length < 1 || token == null || token.length < 1) return INVALID;
        Session s = current;
        boolean found = s != null && s.live && s.gameId.equals(gameId)
                && (sessionId == null || sessionId.isEmpty() || s.sessionId.equals(sessionId));
        output[0] = found ? 1 : 0;
        token[0] = found ? s.token : null;
        return 0;
    }

    /** output[0] is 1 while the token is the current session's. */
    static synchronized int sessionIsCurrent(String token, int[] output) {
        if (output == null || output.length < 1) return INVALID;
        output[0] = current != null && current.live && current.token.equals(token) ? 1 : 0;
        return 0;
    }

    /** output[0] is 1 when the token's session was live and is revoked now. */
    static synchronized int sessionRevoke(String token, int[] output) {
        if (output == null || output.length < 1) return INVALID;
        Session s = find(token);
        boolean revoked = s != null && s.token.equals(token) && s.live;
        if (revoked) s.live = false;
        output[0] = revoked ? 1 : 0;
        return 0;
    }

    /** Revokes the game's live sessions (only the named one, when a session id is given); output[0] how many. */
    static synchronized int sessionRevokeFor(String gameId, String sessionId, int[] output) {
        if (gameId == null || output == null || output.length < 1) return INVALID;
        int revoked = 0;
        for (Session s : SESSIONS.values()) {
            if (s.live && s.gameId.equals(gameId) && (sessionId == null || sessionId.isEmpty() || s.sessionId.equals(sessionId))) {
                s.live = false;
                revoked++;
            }
        }
        output[0] = revoked;
        return 0;
    }

    private static Session find(String key) {
        if (key == null || key.isEmpty()) return null;
        Session s = SESSIONS.get(key);
        if (s != null) return s;
        for (Session other : SESSIONS.values()) {
            if (other.token.equals(key)) return other;
        }
        return null;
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

    /**
     * A container page of the token's session starts (birth session: the session it was born for):
     * the new execution becomes the bound one under the next page generation. state[0] 1 when
     * taken; out[0] the token whose earlier page's ads end, "" when no execution was bound yet.
     */
    static synchronized int sessionActivityCreated(String token, String birthSession, String activityId,
                                                   String executionToken, int[] state, String[] out) {
        if (state == null || state.length < 1 || out == null || out.length < 1) return INVALID;
        Session s = find(token);
        boolean taken = s != null && s.live && s == current && s.token.equals(token) && s.sessionId.equals(birthSession)
                && executionToken != null && !executionToken.isEmpty();
        state[0] = taken ? 1 : 0;
        if (!taken) return 0;
        out[0] = s.execution != null ? s.token : "";
        s.execution = executionToken;
        s.generation++;
        return 0;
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

    /**
     * A launch publishes its game's ad session (the launch's ads snapshot): it becomes the current
     * session and supersedes the one before. Its token is the launch's ads token, or a new one
     * when the launch has none. Its ads stay off until the launch's ads policy places them
     * (sessionMerge). output[0] is 1 when published.
     */
    static synchronized int sessionPublish(String gameId, String sessionId, String userId, String adsToken, String audience,
                                           int launchIndex, String engine, int[] output) {
        if (gameId == null || gameId.isEmpty() || sessionId == null || sessionId.isEmpty() || output == null
                || output.length < 1) return INVALID;
        JSONObject placement;
        try {
            placement = new JSONObject().put("enabled", false).put("engineType", engine == null ? "" : engine);
        } catch (JSONException e) {
            return INVALID;
        }
        Session s = new Session(gameId, sessionId,
                adsToken == null || adsToken.isEmpty() ? UUID.randomUUID().toString() : adsToken, placement);
        Session before = current;
        if (before != null && before.live) {
            before.live = false;
            s.superseded = before.token;
        }
        SESSIONS.put(sessionId, s);
        current = s;
        output[0] = 1;
        return 0;
    }

    static int deploymentPolicy(int kind, int length, int request, int attempt, String output, int token, String kind2, int owner, int source, int earnings, int timeout, int request2, int execution, String type, int timeout2, String event, int[] limit, long[] attempt2) {
        return UNAVAILABLE;
    }

    /**
     * A launch dossier's "ads" (LaunchJsonParser): kinds[0] 0 when it says nothing, 1 ads off
     * (enabled false), 3 ads placed (enabled true or left out, a canonical mina id and unit ids
     * when given, both orientations or none), 2 anything else. For 3, kinds[1] is 1 with a mina id
     * in numbers[0], and numbers[1] is 1 with the landscape and portrait unit ids in numbers[2..3].
     * Value kinds: 0 absent, 1 string, 2 integer, 3 other; values come as their decimal text.
     */
    static int runtimeBlockPolicy(int root, int level, int adsObjects, int properties, int enabledPresent, int enabledKind,
                                  int minaIdKind, String minaId, int unitIdsPresent, int unitIdsIsObject, int unitIdsCount,
                                  int landscapePresent, int portraitPresent, int landscapeKind, String landscape,
                                  int portraitKind, String portrait, int[] kinds, long[] numbers) {
        if (kinds == null || kinds.length < 2 || numbers == null || numbers.length < 4) return INVALID;
        kinds[0] = 2;
        kinds[1] = 0;
        Arrays.fill(numbers, 0L);
        if (properties == 0) {
            kinds[0] = 0;
            return 0;
        }
        if (enabledKind == 2) {
            kinds[0] = 1;
            return 0;
        }
        if (enabledPresent == 1 && enabledKind != 1) return 0;
        long[] id = new long[1];
        if (minaIdKind != 0) {
            if (!canonical(minaIdKind, minaId, id)) return 0;
            kinds[1] = 1;
            numbers[0] = id[0];
        }
        if (unitIdsPresent == 1) {
            if (unitIdsIsObject != 1 || unitIdsCount != 2 || landscapePresent != 1 || portraitPresent != 1
                    || !canonical(landscapeKind, landscape, id)) return 0;
            numbers[2] = id[0];
            if (!canonical(portraitKind, portrait, id)) return 0;
            numbers[3] = id[0];
            numbers[1] = 1L;
        }
        kinds[0] = 3;
        return 0;
    }

    /** A string or integer value that is a canonical id (idCanonicalPolicy kind 1). */
    private static boolean canonical(int valueKind, String value, long[] id) {
        int[] flag = new int[1];
        return (valueKind == 1 || valueKind == 2) && idCanonicalPolicy(1, 2, value, flag, id) == 0 && flag[0] == 1;
    }

    /**
     * Places the ads of the published session sessionId by its launch's ads policy (the status,
     * kinds and numbers runtimeBlockPolicy gave) and the deployment's (deploymentPolicy's, which
     * is not carried out yet: its status is nonzero, and it adds nothing): only a launch whose
     * policy placed its ads (kind 3) runs them, under its mina id and unit ids, which it names
     * explicitly; any other policy leaves them off. placed[0] is 1 when the ads are on, ids the
     * mina id and both unit ids.
     */
    static int sessionMerge(int status, int[] kinds, long[] numbers, int deploymentStatus, int[] deploymentKinds,
                            long[] deploymentNumbers, String sessionId, int[] placed, long[] ids) {
        if (kinds == null || kinds.length < 2 || numbers == null || numbers.length < 4 || placed == null
                || placed.length < 1 || ids == null || ids.length < 3) return INVALID;
        synchronized (LiteAdsCoreStandIn.class) {
            Session s = sessionId == null ? null : SESSIONS.get(sessionId);
            if (s == null || !s.live) return NO_OWNER;
            boolean on = status == 0 && kinds[0] == 3;
            boolean spaces = on && numbers[1] == 1L;
            try {
                s.placement.put("enabled", on).put("explicitPlacements", on)
                        .put("minaId", on && kinds[1] == 1 ? numbers[0] : 0L)
                        .put("landscape", spaces ? numbers[2] : null).put("portrait", spaces ? numbers[3] : null);
            } catch (JSONException e) {
                return INVALID;
            }
            placed[0] = on ? 1 : 0;
            ids[0] = s.placement.optLong("minaId");
            ids[1] = spaces ? numbers[2] : 0L;
            ids[2] = spaces ? numbers[3] : 0L;
        }
        return 0;
    }

}
