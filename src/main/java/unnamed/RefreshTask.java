package unnamed;

/**
 * The bridge's identity refresh (kind 0): NativeBridge.applyThemisKey for the identity version
 * captured when the handlers were registered, so a version that moved on meanwhile applies
 * nothing. Kind 2 is the heartbeat client's foreground refresh (NativeBridge.onForeground),
 * the heartbeat's own step. Kind 1 is its identity step after a privacy decline (HostDispatcher):
 * the cycle reads the identity afresh, so the session withdraws what the consent covered.
 */
public final class RefreshTask implements Runnable {
    public final Object target;
    public final long value;
    public final int kind;

    public RefreshTask(Object target, long value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((NativeBridge) target).applyThemisKey(value);
                return;
            case 1: {
                HeartbeatClient client = (HeartbeatClient) target;
                client.timeline.advanceTo(value);
                client.lastBeat.elapsedAt = client.timeline.currentTime;
                client.controller.runCycle(5);
                return;
            }
            case 2: {
                // The timeline moves to the change, then a foreground cycle runs.
                HeartbeatClient client = (HeartbeatClient) target;
                client.timeline.advanceTo(value);
                client.lastBeat.elapsedAt = client.timeline.currentTime;
                client.controller.runCycle(2);
                return;
            }
            default:
                return;
        }
    }
}
