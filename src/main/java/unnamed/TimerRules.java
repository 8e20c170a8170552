package unnamed;

/**
 * When the launcher's keep-alive timer (DelayedStopTimer) counts: only for a session whose
 * container runs, that the host neither closed nor paused, and while the manager is not being
 * torn down.
 */
public final class TimerRules {

    private TimerRules() {
    }

    public static boolean shouldCount(boolean force, ReduceState state) {
        return !force && state.phase == ContainerPhase.RUNNING && !state.isClosed && !state.isPaused;
    }
}
