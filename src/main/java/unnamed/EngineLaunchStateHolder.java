package unnamed;

/**
 * The launch status of one SCE activity and whether its start success was reported. The engine's
 * failure callbacks ask it first, so that a failure counts only while the step it belongs to is
 * still awaited; a repeated or late failure is refused and only logged by the caller.
 */
public final class EngineLaunchStateHolder {
    public LaunchStatus status = LaunchStatus.AWAITING_LAUNCH_REQUEST;
    public boolean startSuccessNotified;

    /** A launch failure counts while the engine's launched event is awaited; the launch then fails. */
    public boolean acceptEngineLaunchFailure() {
        if (status != LaunchStatus.AWAITING_ENGINE_LAUNCHED) {
            return false;
        }
        status = LaunchStatus.FAILURE;
        return true;
    }

    /** A bootstrap failure counts while the bootstrap is pending; the launch then fails. */
    public boolean acceptBootstrapFailure() {
        if (status != LaunchStatus.PENDING_BOOTSTRAP) {
            return false;
        }
        status = LaunchStatus.FAILURE;
        return true;
    }
}
