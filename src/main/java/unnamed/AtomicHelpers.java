package unnamed;

/**
 * Each CAS helper retries only while the field still holds the expected value. A false or silent
 * return means another thread has already changed the field.
 */
public abstract class AtomicHelpers {

    /**
     * Accepts only the five names listed below and returns their codes 1 to 5. An unknown name
     * throws IllegalArgumentException. A null name gets there too, but concat then throws
     * NullPointerException instead.
     */
    public static int statusFromString(String name) {
        for (int i : MiscUtils.copySequenceIds(5)) {
            String candidate = i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? null : "rejected" : "quarantined" : "stale" : "duplicate" : "accepted";
            if (candidate.equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown status: ".concat(name));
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
    public static String durationBucket(long elapsedMs) {
        return elapsedMs < 0 ? "first" : elapsedMs < 1000 ? "lt_1s" : elapsedMs < 5000 ? "1s_5s" : elapsedMs < 15000 ? "5s_15s" : elapsedMs < 30000 ? "15s_30s" : "ge_30s";
    }

    public static final String triggerName(int code) {
        switch (code) {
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

    /**
     * The number is placed after prefix and before middle, not in argument order. A null num appends
     * "null".
     */
    public static String concatWithNumber(String prefix, String middle, Integer num, String suffix) {
        return new StringBuilder(prefix).append(num).append(middle).append(suffix).toString();
    }

    public static String appendIntAndChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static StringBuilder appendAndLog(StringBuilder sb, String text, String tag, String nextText) {
        sb.append(text);
        com.byazt.wo.LogHelper.log(tag, sb.toString());
        // The caller gets a new builder seeded with nextText. The builder passed in keeps the logged
        // text.
        return new StringBuilder(nextText);
    }

    /**
     * Throws only when i is 0. The message names the method that called into CommonUtils2.
     */
    public static void checkParameterNotNull(int i, String paramName) {
        if (i != 0) {
            return;
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String name = CommonUtils2.class.getName();
        // Skip the frames up to and through the checking class to reach the caller.
        int frame = 0;
        // The stack must contain a CommonUtils2 frame followed by a caller frame. The first loop
        // finds that class, and the second moves past all its consecutive frames.
        while (!stackTrace[frame].getClassName().equals(name)) {
            frame++;
        }
        while (stackTrace[frame].getClassName().equals(name)) {
            frame++;
        }
        StackTraceElement stackTraceElement = stackTrace[frame];
        String message = "Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + paramName;
        NullPointerException nullPointerException = new NullPointerException(message);
        CommonUtils2.sanitizeStackTrace(nullPointerException, CommonUtils2.class.getName());
        throw nullPointerException;
    }

    public static void throwClassCast(Object value) {
        throw new ClassCastException();
    }

    public static void logErrorWithMessage(String message, Throwable th, ContainerLog logger, String tag) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(th);
        logger.e(tag, sb.toString());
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
