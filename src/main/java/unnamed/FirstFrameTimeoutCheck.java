package unnamed;

/**
 * When HomeLaunchManager's first-frame watchdog (FirstFrameWatchdog) reports a timeout: only while
 * the manager is not being torn down and a session is still launching, i.e. its first frame has not
 * come yet.
 */
public final class FirstFrameTimeoutCheck {

    private FirstFrameTimeoutCheck() {
    }

    public static boolean shouldReportTimeout(boolean destroyed, ReduceState state) {
        return !destroyed && state.phase == ContainerPhase.LAUNCHING;
    }
}
