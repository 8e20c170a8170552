package unnamed;

/**
 * 带时间戳的负载。
 *
 * owner 只做非空检查，不会被保存。
 */
public final class TimedPayload {
    public final long timestampMs;
    public final NoArgFunction payload;

    public TimedPayload(String str, long j10, NoArgFunction noArgFunction) {
        rm1.q(str, "owner");
        this.timestampMs = j10;
        // payload is stored without a null check, unlike owner.
        this.payload = noArgFunction;
    }
}
