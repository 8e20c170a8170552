package unnamed;

/** Why a playback segment ended; sent as end_reason with the segment's last heartbeat. */
public final class HeartbeatEndReason {
    public final String reason;

    public HeartbeatEndReason(String reason) {
        this.reason = reason;
    }
}
