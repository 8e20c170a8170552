/*
 * Immutable event value holding the timer kind, the epoch it belongs to and a monotonic timestamp
 * in milliseconds. Equality, hashing and the string form all use those three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Event raised when a timer of the given kind fires. */
public final class TimerFiredEvent implements ContainerEvent {

    public final TimerKind kind;
    public final long epochId;
    public final long nowMonoMs;

    public TimerFiredEvent(TimerKind kind, long epochId, long nowMonoMs) {
        // A null kind fails here at construction instead of later inside hashCode or equals.
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.kind = kind;
        this.epochId = epochId;
        this.nowMonoMs = nowMonoMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimerFiredEvent)) {
            return false;
        }
        TimerFiredEvent that = (TimerFiredEvent) other;
        if (kind != that.kind) {
            return false;
        }
        if (epochId != that.epochId) {
            return false;
        }
        return nowMonoMs == that.nowMonoMs;
    }

    @Override
    public final int hashCode() {
        // kind's hash times 31 is combined with epochId through StringBuilders.hashLong, and
        // Long.hashCode of nowMonoMs is then added. Every field that equals compares feeds in, so
        // equal events hash alike.
        int result = StringBuilders.hashLong(kind.hashCode() * 31, 31, epochId);
        return Long.hashCode(nowMonoMs) + result;
    }

    @Override
    public final String toString() {
        return "TimerFired(kind=" + kind + ", epoch=" + epochId + ", nowMonoMs=" + nowMonoMs + ")";
    }
}
