/*
 * Each instance is bound to one launcher and one set of request ids. On invoke it leaves at once
 * unless the launcher is live, out of IDLE and has a current session. It then matches the request
 * against that session, and only on a match takes a phase-specific step: reporting a launch
 * failure, rejecting a run with no first frame and forcing a stop, or dropping the session record.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Checks whether a container loss concerns the current session and reacts by session phase. Every
 * path that returns gives Unit.INSTANCE.
 */
public final class LaunchStateCheck implements Function0 {
    public final HomeLaunchManager launcher;
    public final String miniappId;
    public final String sessionId;
    public final String requestSessionId;
    public final boolean force;

    public LaunchStateCheck(HomeLaunchManager launcher, String miniappId, String sessionId, String requestSessionId, boolean force) {
        this.launcher = launcher;
        this.miniappId = miniappId;
        this.sessionId = sessionId;
        this.requestSessionId = requestSessionId;
        this.force = force;
    }

    @Override
    public final Object invoke() {
        HomeLaunchManager manager = this.launcher;
        String targetMiniappId = this.miniappId;
        String targetSessionId = this.sessionId;
        String expectedSessionId = this.requestSessionId;
        boolean forced = this.force;

        if (manager.destroyed || manager.sessionState.phase == SessionPhase.IDLE) {
            return Unit.INSTANCE;
        }
        HandleRequest session = manager.currentSession();
        if (session == null) {
            return Unit.INSTANCE;
        }

        RuntimeFamily activeFamily = session.family;
        String activeMiniappId = session.miniappId;
        String activeSessionId = session.sessionId;
        boolean firstFrameRendered = manager.sessionState.firstFrameRendered;
        // May be null; a null process name does not block the fallback match below.
        String activeProcessName = GameHostBridge.findProcessName(session.miniappId, session.sessionId);

        // Decide whether the request refers to the currently active session.
        boolean matched;
        // Example: the active miniappId is m1 and the session is s1. A request with sessionId m1
        // and requestSessionId empty or s1 matches on the first test, because sessionId is
        // compared with the active miniappId. A request with an empty sessionId, not forced,
        // before any first frame and with a non-empty miniappId falls through to the family test.
        if (activeMiniappId.length() == 0) {
            matched = false;
        } else if (targetSessionId.length() > 0 && targetSessionId.equals(activeMiniappId)
                && (expectedSessionId.length() == 0 || expectedSessionId.equals(activeSessionId))) {
            matched = true;
        } else if (targetSessionId.length() <= 0 && !forced && !firstFrameRendered && targetMiniappId.length() != 0
                && (activeProcessName == null || activeProcessName.equals(targetMiniappId))) {
            // The family ordinal picks the suffix passed to tk3.f0: 0 uses :h5_game, 1 uses
            // :instant_game, and 2 and 3 use :dradabex_sce_runtime. Any other ordinal throws t10.
            switch (activeFamily.ordinal()) {
                case 0:
                    matched = tk3.f0(targetMiniappId, ":h5_game", false);
                    break;
                case 1:
                    matched = tk3.f0(targetMiniappId, ":instant_game", false);
                    break;
                case 2:
                case 3:
                    matched = tk3.f0(targetMiniappId, ":dradabex_sce_runtime", false);
                    break;
                default:
                    throw new t10();
            }
        } else {
            matched = false;
        }
        if (!matched) {
            return Unit.INSTANCE;
        }

        // React to the container going away depending on the current session phase.
        switch (manager.sessionState.phase.ordinal()) {
            // Ordinal 0 takes no action.
            case 0:
                break;
            case 1:
                // Ordinal 1 reports a launch_rejected failure for the current launchId with stage
                // container_died_launching.
                HomeLaunchManager.reportLaunchFailure(manager, manager.sessionState.launchId, "launch_rejected",
                        a82.D(new qp2("stage", "container_died_launching")), 8);
                break;
            case 2:
            case 3:
                // A running session that never produced a first frame is rejected first.
                if (manager.sessionState.phase == SessionPhase.RUNNING && !manager.sessionState.firstFrameRendered) {
                    session.launchAccepted = false;
                    manager.reportSessionFailure(session, "launch_rejected",
                            a82.D(new qp2("stage", "container_died_before_first_frame")), true);
                }
                // The phase is read again after the failure report, so the stop reason follows the
                // phase current at that point. Ordinal 2 gives RUNTIME_ERROR, 3 gives
                // KEEP_ALIVE_EXPIRED, and 0, 1 or 4 give no ForceStop; any other ordinal throws
                // t10.
                SessionPhase phase = manager.sessionState.phase;
                int inner = phase.ordinal();
                StopReason stopReason = null;
                if (inner != 0) {
                    if (inner != 1) {
                        if (inner != 2) {
                            if (inner != 3) {
                                if (inner != 4) {
                                    throw new t10();
                                }
                                stopReason = null;
                            } else {
                                stopReason = StopReason.KEEP_ALIVE_EXPIRED;
                            }
                        } else {
                            stopReason = StopReason.RUNTIME_ERROR;
                        }
                    } else {
                        stopReason = null;
                    }
                } else {
                    stopReason = null;
                }
                if (stopReason != null) {
                    manager.dispatchEvent(new ForceStop(stopReason));
                }
                break;
            case 4:
                // Drop the session record and report the container as destroyed.
                long terminatedTimestamp = manager.sessionState.launchId;
                // The record keyed by launchId is removed before the event is dispatched.
                manager.sessions.remove(Long.valueOf(terminatedTimestamp));
                manager.dispatchEvent(new ContainerDestroyedEvent(terminatedTimestamp));
                break;
            default:
                throw new t10();
        }
        return Unit.INSTANCE;
    }
}
