package unnamed;

/**
 * GameLaunchController's state listener on the game host's registry: the game's container reports
 * its first frame and its becoming visible, the two ready signals of a launch
 * (GameLaunchController.markLaunchSignal; the primary one is the first frame). Only the active
 * or pending launch's game and session count; other events, and events once the bridge is
 * closed, are ignored. The first frame is also the launch's render report where its runtime sends
 * none (HomeLaunchManager.onPageFirstFrame).
 */
public final class PrewarmCallback implements ReportSink {
    public final GameLaunchController controller;
    public final NativeBridge bridge;

    public PrewarmCallback(GameLaunchController controller, NativeBridge bridge) {
        this.controller = controller;
        this.bridge = bridge;
    }

    @Override
    public void report(String event, String miniAppId, String sessionId, String extra) {
        boolean primary = "first_frame".equals(event);
        if (!primary && !"container_visible".equals(event)) {
            return;
        }
        if (controller.destroyed || bridge.disposed) {
            return;
        }
        // The page shows before the game's resume report makes its launch the active one.
        LaunchRecord active = controller.activeLaunch;
        if (active == null || !active.sessionId().equals(sessionId)) {
            active = controller.pendingLaunch;
        }
        if (active == null || !active.gameId().equals(miniAppId) || !active.sessionId().equals(sessionId)) {
            return;
        }
        controller.markLaunchSignal(active, primary);
        HomeLaunchManager manager = controller.infra;
        if (primary && manager != null) {
            manager.onPageFirstFrame(sessionId, Math.max(0L, android.os.SystemClock.elapsedRealtime() - active.getStartMillis()));
        }
    }
}
