package unnamed;

import android.os.SystemClock;

/** The game host's record of the launch a returning or ending game belongs to. */
public final class HostTracker {
    private HostTracker() {
    }

    /**
     * A returning game the host has no launch for becomes its active launch, from what the
     * launcher knows of it (game, session, request token and index); it starts now.
     */
    public static LaunchRecord createSnapshot(GameLaunchController tracker, ResourcePool info) {
        LaunchRecord record = new LaunchRecord(info.getName(), info.getPath(), info.getType(), null,
                SystemClock.elapsedRealtime(), info.getName(), null, info.getToken());
        tracker.activeLaunch = record;
        return record;
    }

    /** The session has ended: the host no longer holds it as its active or pending launch. */
    public static void finishSnapshot(GameLaunchController tracker, LaunchRecord snapshot) {
        if (tracker.activeLaunch == snapshot) {
            tracker.activeLaunch = null;
        }
        if (tracker.pendingLaunch == snapshot) {
            tracker.pendingLaunch = null;
        }
    }
}
