/*
 * Static helpers in one abstract class that is never instantiated: number-to-name tables for
 * several state codes, hash and string-building steps, logging wrappers, a resource closer, and
 * compare-and-set loops over AtomicReference and AtomicReferenceFieldUpdater fields. The methods
 * share no mutable state; the only field is the constant PLACEHOLDER marker. Every compare-and-set
 * helper uses the same loop: try the swap, and retry only while the field still holds the expected
 * value. So each call ends either by making the swap itself or by seeing that another thread
 * changed the field first.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.internal.Symbol;

public abstract class CommonUtils {
    /** The marker an empty slot takes while its owner claims it. */
    private static final Symbol PLACEHOLDER = new Symbol("PLACEHOLDER");

    /**
     * Maps 1 to "trigger" and 2 to "heartbeat"; any other value reaches throw null, which raises
     * NullPointerException instead of returning a name.
     */
    public static final String triggerTypeName(int type) {
        String name;
        if (type != 1) {
            if (type != 2) {
                throw null;
            }
            name = "heartbeat";
        } else {
            name = "trigger";
        }
        return name;
    }

    /**
     * Integer.hashCode(value) is value itself, e.g. value=3, hash=1, factor=31 gives (3+1)*31 = 124.
     */
    public static int hashWithInt(int value, int hash, int factor) {
        // This is plain int arithmetic, so a long chain of these steps wraps around on overflow
        // without any error.
        return (Integer.hashCode(value) + hash) * factor;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so hash=0, factor=31, value=true
     * yields 1231*31 = 38161.
     */
    public static int hashWithBoolean(int hash, int factor, boolean value) {
        return (Boolean.hashCode(value) + hash) * factor;
    }

    /**
     * Appends to the caller's builder, which stays changed, and returns its whole contents rather
     * than just the added part: a builder holding "n=" with value 5 and suffix ")" returns "n=5)".
     */
    public static String appendIntAndSuffix(int value, String suffix, StringBuilder sb) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Works like the int variant with a long value; the returned string includes whatever the
     * builder already held.
     */
    public static String appendLongAndSuffix(long value, String suffix, StringBuilder sb) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * The fragment goes through StringBuilder.append(Object), so its toString() text is used, and
     * a null fragment is written as "null".
     */
    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(fragment);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * A null second, third or fourth argument is appended as "null"; a null first argument makes
     * the StringBuilder constructor throw NullPointerException.
     */
    public static String concatFour(String first, String second, String third, String fourth) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        return sb.toString();
    }

    /**
     * Both ints are autoboxed. If firstKey equals secondKey, the second value overwrites the first.
     */
    public static void putTwoInts(int first, HashMap map, String firstKey, int second, String secondKey) {
        map.put(firstKey, first);
        map.put(secondKey, second);
    }

    /**
     * Picks the release call from the runtime type; a null argument matches no branch and ends in
     * IllegalArgumentException.
     */
    public static void closeResource(AutoCloseable resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            resource.close();
        } else if (resource instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) resource;
            // The common ForkJoinPool is never shut down here; for it the method returns at once.
            if (executorService == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = executorService.isTerminated();
            if (!terminated) {
                executorService.shutdown();
                boolean interrupted = false;
                // Waits in one-day slices until termination. The first interrupt escalates to
                // shutdownNow, and later interrupts are swallowed while waiting continues.
                while (!terminated) {
                    try {
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                // Interrupts were swallowed during the wait, so the thread's interrupt flag is set
                // again for callers that check it.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else if (resource instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) resource).release();
        } else if ((Object) resource instanceof MediaDrm) {
            ((MediaDrm) (Object) resource).release();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The tag comes last here but first in the AppLog call. Prefix and message are joined with no
     * separator, so "load: " and "ok" log "load: ok".
     */
    public static void logInfo(String prefix, String message, AppLog appLog, String tag) {
        appLog.i(tag, prefix + message);
    }

    /**
     * Returns as soon as the field holds any non-null value, whether this call or another thread
     * set it; the caller cannot tell which.
     */
    public static void setValueIfNull(AtomicReferenceFieldUpdater updater, Object holder, Object value) {
        do {
            if (updater.compareAndSet(holder, null, value)) {
                return;
            }
        } while (updater.get(holder) == null);
    }

    /**
     * Compares by reference, as compareAndSet does. If another thread writes a different value,
     * the loop ends without installing state.
     */
    public static void replaceState(AtomicReferenceFieldUpdater updater, Object holder, Object expected, Object state) {
        do {
            if (updater.compareAndSet(holder, expected, state)) {
                return;
            }
        } while (updater.get(holder) == expected);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null type matches an info whose type is
     * also null; a null session throws NullPointerException.
     */
    public static boolean hasInfoType(com.byazt.ip.IpSession session, String type) {
        return TextUtils.equals(session.getInfo().getType(), type);
    }

    /**
     * Returns true only when this call installed instance; false means another thread's non-null
     * value got there first, and that value is kept.
     */
    public static boolean setIfNull(AtomicReference atomicReference, Object instance) {
        do {
            if (atomicReference.compareAndSet(null, instance)) {
                return true;
            }
        } while (atomicReference.get() == null);
        return false;
    }

    /**
     * True means this call swapped expected for replacement; false means the node's field had
     * already moved to some other value.
     */
    public static boolean replaceNode(AtomicReferenceFieldUpdater updater, Object node, Object expected, Object replacement) {
        do {
            if (updater.compareAndSet(node, expected, replacement)) {
                return true;
            }
        } while (updater.get(node) == expected);
        return false;
    }

    /**
     * Claims an empty slot by storing PLACEHOLDER. True means this caller owns the slot; false
     * means the slot was already non-null.
     */
    public static boolean setPlaceholderIfNull(AtomicReferenceFieldUpdater updater, Object holder) {
        Symbol placeholder = PLACEHOLDER;
        do {
            if (updater.compareAndSet(holder, null, placeholder)) {
                return true;
            }
        } while (updater.get(holder) == null);
        return false;
    }

    /**
     * Resets the field to null only while it still holds expected; returns false once a different
     * value is seen.
     */
    public static boolean clearIfSame(AtomicReferenceFieldUpdater updater, Object holder, Object expected) {
        do {
            if (updater.compareAndSet(holder, expected, null)) {
                return true;
            }
        } while (updater.get(holder) == expected);
        return false;
    }

    /**
     * Uses the same loop as replaceState but reports whether this call made the swap.
     */
    public static boolean tryReplaceState(AtomicReferenceFieldUpdater updater, Object holder, Object expected, Object state) {
        do {
            if (updater.compareAndSet(holder, expected, state)) {
                return true;
            }
        } while (updater.get(holder) == expected);
        return false;
    }

    /**
     * Stores runnable only into an empty slot; false means the slot was already taken and runnable
     * was not stored.
     */
    public static boolean setRunnableIfNull(AtomicReferenceFieldUpdater updater, Object holder, Runnable runnable) {
        do {
            if (updater.compareAndSet(holder, null, runnable)) {
                return true;
            }
        } while (updater.get(holder) == null);
        return false;
    }

    /**
     * Joins prefix and message the same way as logInfo and logs the result at error level.
     */
    public static void logError(String prefix, String message, AppLog appLog, String tag) {
        appLog.e(tag, prefix + message);
    }

    /**
     * Joins prefix and message the same way as logInfo and logs the result at warning level.
     */
    public static void logWarn(String prefix, String message, AppLog appLog, String tag) {
        appLog.w(tag, prefix + message);
    }

    /**
     * Unknown states raise NullPointerException through throw null; internalStateToString uses the
     * same table but returns text instead of throwing.
     */
    public static String internalStateName(int state) {
        switch (state) {
            case 1:
                return "RELEASED";
            case 2:
                return "RELEASING";
            case 3:
                return "INITIALIZED";
            case 4:
                return "PENDING_OPEN";
            case 5:
                return "CLOSING";
            case 6:
                return "REOPENING_QUIRK";
            case 7:
                return "REOPENING";
            case 8:
                return "OPENING";
            case 9:
                return "OPENED";
            case 10:
                return "CONFIGURED";
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 9 map to the anchor names in the order listed; any other code throws
     * NullPointerException.
     */
    public static String anchorTypeName(int type) {
        if (type == 1) {
            return "NONE";
        }
        if (type == 2) {
            return "LEFT";
        }
        if (type == 3) {
            return "TOP";
        }
        if (type == 4) {
            return "RIGHT";
        }
        if (type == 5) {
            return "BOTTOM";
        }
        if (type == 6) {
            return "BASELINE";
        }
        if (type == 7) {
            return "CENTER";
        }
        if (type == 8) {
            return "CENTER_X";
        }
        if (type == 9) {
            return "CENTER_Y";
        }
        throw null;
    }

    /**
     * For out-of-range values this returns the four-letter string "null", not a null reference, so
     * it is safe to use in log text.
     */
    public static String internalStateToString(int state) {
        switch (state) {
            case 1:
                return "RELEASED";
            case 2:
                return "RELEASING";
            case 3:
                return "INITIALIZED";
            case 4:
                return "PENDING_OPEN";
            case 5:
                return "CLOSING";
            case 6:
                return "REOPENING_QUIRK";
            case 7:
                return "REOPENING";
            case 8:
                return "OPENING";
            case 9:
                return "OPENED";
            case 10:
                return "CONFIGURED";
            default:
                return "null";
        }
    }

    /**
     * Unknown codes, including 0, return the string "null" rather than throwing.
     */
    public static String sessionStateToString(int state) {
        if (state == 1) {
            return "UNINITIALIZED";
        }
        if (state == 2) {
            return "INITIALIZED";
        }
        if (state == 3) {
            return "GET_SURFACE";
        }
        if (state == 4) {
            return "OPENING";
        }
        if (state == 5) {
            return "OPENED";
        }
        if (state == 6) {
            return "CLOSED";
        }
        if (state == 7) {
            return "RELEASING";
        }
        if (state == 8) {
            return "RELEASED";
        }
        return "null";
    }

    /**
     * Codes 1 to 9 map to encoder states; any other code gives the string "null".
     */
    public static String encoderStateToString(int state) {
        if (state == 1) {
            return "CONFIGURED";
        }
        if (state == 2) {
            return "STARTED";
        }
        if (state == 3) {
            return "PAUSED";
        }
        if (state == 4) {
            return "STOPPING";
        }
        if (state == 5) {
            return "PENDING_START";
        }
        if (state == 6) {
            return "PENDING_START_PAUSED";
        }
        if (state == 7) {
            return "PENDING_RELEASE";
        }
        if (state == 8) {
            return "ERROR";
        }
        if (state == 9) {
            return "RELEASED";
        }
        return "null";
    }
}
