/*
 * Immutable pair of a millisecond timestamp and a no-argument function; the function is stored
 * without a null check.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 带时间戳的负载。
 *
 * owner 只做非空检查，不会被保存。
 */
public final class TimedPayload {
    public final long timestampMs;
    public final Function0 payload;

    public TimedPayload(String owner, long timestampMs, Function0 noArgFunction) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        this.timestampMs = timestampMs;
        this.payload = noArgFunction;
    }
}
