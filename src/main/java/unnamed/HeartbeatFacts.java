package unnamed;

/** What the heartbeat owner holds: committed snapshots and those not yet acknowledged. */
public final class HeartbeatFacts {
    public int committed;
    public int unacked;
}
