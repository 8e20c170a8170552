package com.tapsdk.tapad.internal.runtime;

/**
 * The core interaction a host action answers: its session, and the instance and surface it came
 * from (-1 when the action did not come from a surface).
 */
public final class InteractionOwner {
    public final int sessionId;
    public final int instanceId;
    public final int surfaceId;

    public InteractionOwner(int sessionId, int instanceId, int surfaceId) {
        this.sessionId = sessionId;
        this.instanceId = instanceId;
        this.surfaceId = surfaceId;
    }
}
