package unnamed;

/**
 * The members of the merged helper that the heartbeat's ack handling calls (the whole helper,
 * with its coroutine CAS copies, waits in pending): the ack result statuses and the trigger and
 * send-gap names of the heartbeat counters.
 */
public abstract class AtomicHelpers {
    /**
     * Accepts only the five names listed below and returns their codes 1 to 5. An unknown name
     * throws IllegalArgumentException. A null name gets there too, but concat then throws
     * NullPointerException instead.
     */
    public static int statusFromString(String str) {
        for (int i : MiscUtils.copySequenceIds(5)) {
            String str2 = i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? null : "rejected" : "quarantined" : "stale" : "duplicate" : "accepted";
            if (str2.equals(str)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown status: ".concat(str));
    }

    /**
     * A quarantined (4) or rejected (5) result voids the acked data: the server will not count
     * it, so the owner must not keep it as delivered time.
     */
    public static boolean isVoided(int status) {
        return status == 4 || status == 5;
    }

    /**
     * Upper bounds are exclusive: 999 gives "lt_1s", 5000 gives "5s_15s", 30000 gives "ge_30s".
     * Any negative value gives "first".
     */
    public static String durationBucket(long j) {
        return j < 0 ? "first" : j < 1000 ? "lt_1s" : j < 5000 ? "1s_5s" : j < 15000 ? "5s_15s" : j < 30000 ? "15s_30s" : "ge_30s";
    }

    public static final String triggerName(int i) {
        switch (i) {
            case 1:
                return "startup";
            case 2:
                return "foreground";
            case 3:
                return "background";
            case 4:
                return "lock_change";
            case 5:
                return "identity";
            case 6:
                return "game_state";
            case 7:
                return "tick";
            case 8:
                return "resume";
            case 9:
                return "terminal";
            default:
                // Codes outside 1 to 9 throw NullPointerException.
                throw null;
        }
    }

    /** Fills an empty slot; false when the slot already holds something. */
    public static <T> boolean casInitReference(java.util.concurrent.atomic.AtomicReference<T> slot, T value) {
        return slot.compareAndSet(null, value);
    }

    /** Empties the slot only while it still holds this value. */
    public static <T> boolean casClearReference(java.util.concurrent.atomic.AtomicReference<T> slot, T value) {
        return slot.compareAndSet(value, null);
    }
}
