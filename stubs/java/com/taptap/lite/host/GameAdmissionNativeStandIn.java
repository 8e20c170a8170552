package com.taptap.lite.host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the launch admission kernel of lite_game_resource_jni (GameAdmissionNative), which
 * its JNI shim forwards here. An owner keeps the launch attempts it has admitted (each binding key of
 * launch id, callback, game, identity and signature once: a replayed launch is refused), the
 * operations of launches in flight (running, cancelled, settled; each settles and reports once), and
 * the launch windows the server's admission opened (each dispatched once). Deadlines come from the
 * server's wall-clock times and are mapped onto the monotonic clock the launch goes on with.
 */
final class GameAdmissionNativeStandIn {
    static final int NO_OWNER = -2;
    static final int NO_OPERATION = -3;
    static final int NOT_CURRENT = -4;
    static final int INCOMPLETE = -8;
    private static final int RUNNING = 1, CANCELLED = 2;

    private static final AtomicLong NEXT = new AtomicLong(1L);
    private static final Map<Long, Owner> OWNERS = new ConcurrentHashMap<>();

    private static final class Operation {
        final int generation;
        int state = RUNNING;
        boolean settled;

        Operation(int generation) {
            this.generation = generation;
        }
    }

    private static final class Owner {
        final Set<String> admitted = new HashSet<>();
        final Map<Long, Operation> operations = new HashMap<>();
        final Map<String, Boolean> windows = new HashMap<>();
        long nextOperation = 1L;
    }

    static int abiVersion() {
        return 1;
    }

    static long ownerOpen() {
        long handle = NEXT.getAndIncrement();
        OWNERS.put(handle, new Owner());
        return handle;
    }

    /** Cancels every operation in flight and forgets the open windows; admitted keys stay spent. */
    static int ownerReset(long owner) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        synchronized (o) {
            for (Operation op : o.operations.values()) {
                if (op.state == RUNNING) op.state = CANCELLED;
            }
            o.windows.clear();
        }
        return 0;
    }

    static int ownerClose(long owner) {
        return OWNERS.remove(owner) == null ? NO_OWNER : 0;
    }

    /**
     * Admits one launch attempt: out[0] the intent id, out[1] the game session the entry request
     * names (the caller's session handle, or a new one when it has none), out[2] the session handle.
     * -1 when the signature is missing.
     */
    static int attemptAcquire(long owner, String bindingKey, String launchSig, String sessionHandle, long intentHigh,
                              long intentLow, String[] out) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (launchSig == null || launchSig.isEmpty() || bindingKey == null || bindingKey.isEmpty()) return -1;
        if (out == null || out.length < 3) return INCOMPLETE;
        synchronized (o) {
            if (!o.admitted.add(bindingKey)) return -5;
        }
        out[0] = new UUID(intentHigh, intentLow).toString();
        out[1] = sessionHandle == null ? UUID.randomUUID().toString() : sessionHandle;
        out[2] = sessionHandle == null ? "" : sessionHandle;
        return 0;
    }

    static int opBegin(long owner, int generation, long[] operation) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (generation <= 0 || operation == null || operation.length < 1) return INCOMPLETE;
        synchronized (o) {
            long id = o.nextOperation++;
            o.operations.put(id, new Operation(generation));
            operation[0] = id;
        }
        return 0;
    }

    /** 0 while the operation runs, belongs to this generation and its gate holds. */
    static int opCheck(long owner, long operation, int generation, boolean gateOk) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        synchronized (o) {
            Operation op = o.operations.get(operation);
            if (op == null) return NO_OPERATION;
            if (op.state != RUNNING || op.settled || op.generation != generation) return NOT_CURRENT;
            return gateOk ? 0 : -6;
        }
    }

    static int opCancel(long owner, long operation, int[] changed) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        synchronized (o) {
            Operation op = o.operations.get(operation);
            if (op == null) return NO_OPERATION;
            boolean running = op.state == RUNNING && !op.settled;
            if (running) op.state = CANCELLED;
            if (changed != null && changed.length > 0) changed[0] = running ? 1 : 0;
        }
        return 0;
    }

    /** ticket[0] is 1 for the one settle that reports. */
    static int opSettle(long owner, long operation, int[] ticket) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (ticket == null || ticket.length < 1) return INCOMPLETE;
        synchronized (o) {
            Operation op = o.operations.get(operation);
            if (op == null) return NO_OPERATION;
            ticket[0] = op.settled ? 0 : 1;
            op.settled = true;
        }
        return 0;
    }

    /** Settles only an operation still running in this generation; an invalid one as cancelled. */
    static int opSettleCurrent(long owner, long operation, int generation, boolean valid, int[] settled) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (settled == null || settled.length < 1) return INCOMPLETE;
        synchronized (o) {
            Operation op = o.operations.get(operation);
            if (op == null) return NO_OPERATION;
            boolean current = op.state == RUNNING && !op.settled && op.generation == generation;
            settled[0] = current ? 1 : 0;
            if (current) {
                op.settled = true;
                if (!valid) op.state = CANCELLED;
            }
        }
        return 0;
    }

    static int opRelease(long owner, long operation) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        synchronized (o) {
            return o.operations.remove(operation) == null ? NO_OPERATION : 0;
        }
    }

    /**
     * state: 0 state (1 running, 2 cancelled), 1 generation, 2 settled, 3 the operation is over
     * (cancelled or settled), which LaunchStateCheck's caller reads as "do not launch".
     */
    static int opGet(long owner, long operation, int[] state) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (state == null || state.length < 4) return INCOMPLETE;
        synchronized (o) {
            Operation op = o.operations.get(operation);
            if (op == null) return NO_OPERATION;
            state[0] = op.state;
            state[1] = op.generation;
            state[2] = op.settled ? 1 : 0;
            state[3] = op.state != RUNNING || op.settled ? 1 : 0;
        }
        return 0;
    }

    /**
     * Maps the server's admission times (AdmissionResult, in the server's wall-clock ms) to
     * durations, reading them against the server's own clock at the answer (serverTime, passed as
     * graceUntil) so a skewed device clock changes nothing; `now` is the device's wall time when the
     * request went out. validUntil is the admission's expiresAt, validFrom its checkedAt,
     * startBefore the remaining play seconds and readyBefore the play deadline (both or neither).
     * out[0] the window is open, out[1] the admission has expired, out[2] the play deadline has
     * passed, out[3] ms of validity left, out[4] ms until the window opens, out[5] ms left to
     * start, out[6] ms left to play (-1 when the server set no limit). Inconsistent times fail.
     */
    static int mapDeadlines(long now, long validUntil, long validFrom, long graceUntil, boolean hasStartBefore,
                            long startBefore, boolean hasReadyBefore, long readyBefore, long[] out) {
        long serverNow = graceUntil;
        if (out == null || out.length < 7 || now <= 0L || serverNow <= 0L || validUntil <= 0L
                || validFrom > serverNow || hasStartBefore != hasReadyBefore || (hasStartBefore && startBefore < 0L)) {
            return -1;
        }
        out[0] = serverNow >= validFrom ? 1 : 0;
        out[1] = serverNow >= validUntil ? 1 : 0;
        out[2] = hasReadyBefore && serverNow >= readyBefore ? 1 : 0;
        out[3] = Math.max(0L, validUntil - serverNow);
        out[4] = Math.max(0L, validFrom - serverNow);
        out[5] = out[3];
        out[6] = hasReadyBefore ? Math.max(0L, Math.min(startBefore * 1000L, readyBefore - serverNow)) : -1L;
        return 0;
    }

    /**
     * Opens the launch window of an admitted token from the monotonic `start`: out[3] its start,
     * out[4] the start-by deadline, out[5] the play limit when out[0] says there is one. A window
     * that is not open yet, or a token seen before, is refused.
     */
    static int windowAcquire(long owner, int kind, String token, boolean open, long start, long startBudget,
                             long playBudget, long reserved1, long reserved2, long now, long[] out) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (token == null || token.isEmpty() || out == null || out.length < 6 || startBudget < 0L) return INCOMPLETE;
        if (!open) return -7;
        synchronized (o) {
            if (o.windows.containsKey(token)) return -5;
            o.windows.put(token, Boolean.FALSE);
        }
        out[0] = playBudget >= 0L ? 1 : 0;
        out[1] = 0L;
        out[2] = 0L;
        out[3] = start;
        out[4] = start + startBudget;
        out[5] = playBudget >= 0L ? now + playBudget : 0L;
        return 0;
    }

    /** decision[0] is 1 for the one dispatch a window allows, 0 once it has been used. */
    static int windowClaimDispatch(long owner, String window, int[] decision) {
        Owner o = OWNERS.get(owner);
        if (o == null) return NO_OWNER;
        if (window == null || decision == null || decision.length < 1) return INCOMPLETE;
        synchronized (o) {
            Boolean claimed = o.windows.get(window);
            if (claimed == null) return NO_OPERATION;
            decision[0] = claimed ? 0 : 1;
            o.windows.put(window, Boolean.TRUE);
        }
        return 0;
    }
}
