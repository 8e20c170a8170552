/*
 * Holds back an error and rethrows it once a call arrives at or after a 200 ms deadline on the
 * elapsed-realtime clock. The first call stores its error and sets the deadline, unless
 * ThrottlePolicy is disabled. A call past the deadline throws the stored error with its own error
 * attached as suppressed, then clears all state.
 */
package unnamed;

import android.os.SystemClock;

import androidx.annotation.Nullable;

public final class ExceptionThrottle {

    public final ThrottleOwner owner;

    public long deadlineMs;

    public long nextCheckMs;

    @Nullable
    public Exception pendingException;

    public ExceptionThrottle(ThrottleOwner owner) {
        this.owner = owner;
        // This sentinel marks both times as unset, and maybeThrowException compares against it.
        deadlineMs = -9223372036854775807L;
        nextCheckMs = -9223372036854775807L;
    }

    public final void maybeThrowException(Exception error) {
        long currentTimeMs = SystemClock.elapsedRealtime();

        if (pendingException == null) {
            pendingException = error;
        }

        if (deadlineMs == -9223372036854775807L) {
            // fails fast when the config is missing or of another type
            ((ThrottleConfig) owner.config).getClass();
            if (!ThrottlePolicy.isDisabled()) {
                deadlineMs = currentTimeMs + 200;
            }
        }

        if (deadlineMs != -9223372036854775807L && currentTimeMs >= deadlineMs) {

            if (pendingException != error) {
                // Only the first stored error and the throwing call's error are kept. For example,
                // A at 1000 ms sets the deadline to 1200, B at 1100 is not kept, and C at 1250
                // throws A with C suppressed.
                pendingException.addSuppressed(error);
            }

            Exception err = pendingException;

            pendingException = null;
            deadlineMs = -9223372036854775807L;
            nextCheckMs = -9223372036854775807L;

            throw sneakyThrow(err);
        } else {
            // When the policy is disabled the deadline stays unset, so no call throws and only
            // this check time advances.
            nextCheckMs = 50 + currentTimeMs;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original exception propagates unwrapped.
        throw (T) thrown;
    }
}
