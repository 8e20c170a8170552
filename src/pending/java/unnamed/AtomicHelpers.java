package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlinx.coroutines.Deferred;

/**
 * Each CAS helper retries only while the field still holds the expected value. A false or silent
 * return means another thread has already changed the field.
 */
public abstract class AtomicHelpers {
    /**
     * True only if this call swapped baseState2 for baseState3.
     */
    public static boolean compareAndSetRetry(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, BaseState baseState, BaseState baseState2, BaseState baseState3) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(baseState, baseState2, baseState3)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(baseState) == baseState2);
        return false;
    }

    /**
     * Swaps obj for the shared ResourceUtils2.noOwner value.
     */
    public static boolean casToSentinel(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, ContinuationCallback continuationCallback, Object obj) {
        TypedComponent typedComponent = ResourceUtils2.noOwner;
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(continuationCallback, obj, typedComponent)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(continuationCallback) == obj);
        return false;
    }

    /**
     * Codes 1 to 10 have names. Any other code yields the four-letter string "null", not a null
     * reference.
     */
    public static String tokenTypeName(int i) {
        switch (i) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                return "null";
        }
    }

    /**
     * 5 is the NAME code in tokenTypeName.
     */
    public static final boolean isNotNameToken(int i) {
        return i != 5;
    }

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

    /**
     * The number is placed after str and before str2, not in argument order. A null num appends
     * "null".
     */
    public static String concatWithNumber(String str, String str2, Integer num, String str3) {
        return new StringBuilder(str).append(num).append(str2).append(str3).toString();
    }

    public static String appendIntAndChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static StringBuilder appendAndLog(StringBuilder sb, String str, String str2, String str3) {
        sb.append(str);
        com.byazt.wo.LogHelper.log(str2, sb.toString());
        // The caller gets a new builder seeded with str3. The builder passed in keeps the logged
        // text.
        return new StringBuilder(str3);
    }

    /**
     * Throws only when i is 0. The message names the method that called into CommonUtils2.
     */
    public static void checkParameterNotNull(int i, String str) {
        if (i != 0) {
            return;
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String name = CommonUtils2.class.getName();
        // Skip the frames up to and through the checking class to reach the caller.
        int i2 = 0;
        // The stack must contain a CommonUtils2 frame followed by a caller frame. The first loop
        // finds that class, and the second moves past all its consecutive frames.
        while (!stackTrace[i2].getClassName().equals(name)) {
            i2++;
        }
        while (stackTrace[i2].getClassName().equals(name)) {
            i2++;
        }
        StackTraceElement stackTraceElement = stackTrace[i2];
        String str2 = "Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + str;
        NullPointerException nullPointerException = new NullPointerException(str2);
        CommonUtils2.sanitizeStackTrace(nullPointerException, CommonUtils2.class.getName());
        throw nullPointerException;
    }

    public static void throwClassCast(Object obj) {
        throw new ClassCastException();
    }

    public static void logErrorWithMessage(String message, Throwable th, Logger3 logger, String str) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(th);
        logger.e(str, sb.toString());
    }

    /**
     * True only if this call replaced obj with nodeMarker.
     */
    public static boolean casSetValueBoolean(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, StateNode stateNode, Object obj, NodeMarker nodeMarker) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(stateNode, obj, nodeMarker)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(stateNode) == obj);
        return false;
    }

    public static boolean casSetNodeFromValue(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, Object obj, ConstantFlags constantFlags) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, obj, constantFlags)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == obj);
        return false;
    }

    public static boolean casSetNodeBoolean(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, StateNode stateNode, StateNode stateNode2, ConstantFlags constantFlags) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(stateNode, stateNode2, constantFlags)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(stateNode) == stateNode2);
        return false;
    }

    /**
     * Installs handleEntry only while the reference is null. Returns false once any value is
     * present.
     */
    public static boolean casInitReference(AtomicReference atomicReference, HandleEntry handleEntry) {
        do {
            if (atomicReference.compareAndSet(null, handleEntry)) {
                return true;
            }
        } while (atomicReference.get() == null);
        return false;
    }

    public static boolean casSetStateBoolean(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, EmptyState emptyState, ActiveState activeState) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, emptyState, activeState)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == emptyState);
        return false;
    }

    public static boolean casSetNodeFromState(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, EmptyState emptyState, StateNode stateNode) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, emptyState, stateNode)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == emptyState);
        return false;
    }

    public static boolean casSetValueFromState(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, Flags flags, NodeListState nodeListState) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, flags, nodeListState)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == flags);
        return false;
    }

    public static boolean casSetValueFromAny(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, Flags flags, Object obj) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, flags, obj)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == flags);
        return false;
    }

    /**
     * Clears only if the reference still holds handleEntry. If another entry has replaced it, that
     * entry is left alone.
     */
    public static void casClearReference(AtomicReference atomicReference, HandleEntry handleEntry) {
        do {
            if (atomicReference.compareAndSet(handleEntry, null)) {
                return;
            }
        } while (atomicReference.get() == handleEntry);
    }

    /**
     * Gives up silently once the field no longer holds emptyState.
     */
    public static void casReplaceVoid(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, EmptyState emptyState, Flags flags) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, emptyState, flags)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == emptyState);
    }

    public static void casSetNodeVoid(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, StateNode stateNode, BaseState baseState) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, stateNode, baseState)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == stateNode);
    }

    public static void casSetValueVoid(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, NodeListState nodeListState, Object obj) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, nodeListState, obj)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == nodeListState);
    }

    public static void casReplaceVoidT(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, BaseTask baseTask, LinkedNode linkedNode, LinkedNode linkedNode2) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(baseTask, linkedNode, linkedNode2)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(baseTask) == linkedNode);
    }

    /**
     * Links linkedNode2 only while the field is still null. An existing link is never overwritten.
     */
    public static void casSetFirstVoid(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, LinkedNode linkedNode, LinkedNode linkedNode2) {
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(linkedNode, null, linkedNode2)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(linkedNode) == null);
    }

    /**
     * Resets to Checks.emptyState only if the field still holds stateNode.
     */
    public static boolean casSetIdleFromNode(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, StateNode stateNode) {
        EmptyState emptyState = Checks.emptyState;
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, stateNode, emptyState)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == stateNode);
        return false;
    }

    /**
     * Same as casSetIdleFromNode, but the expected value can be any object.
     */
    public static boolean casSetIdleFromValue(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, Deferred deferred, Object obj) {
        EmptyState emptyState = Checks.emptyState;
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(deferred, obj, emptyState)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(deferred) == obj);
        return false;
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
