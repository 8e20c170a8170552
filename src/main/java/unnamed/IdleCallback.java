package unnamed;

import android.os.Handler;

/**
 * GameLaunchController's close listener on the game host's registry: once a game's container has
 * gone, the engine is free again, so the controller's idle prewarm is posted to the main thread.
 * Without a main handler there is no thread to post to, and nothing is scheduled.
 */
public final class IdleCallback implements EventLogger {
    public final GameLaunchController controller;
    public final Handler handler;
    public final NativeBridge bridge;

    public IdleCallback(GameLaunchController controller, Handler handler, NativeBridge bridge) {
        this.controller = controller;
        this.handler = handler;
        this.bridge = bridge;
    }

    @Override
    public void report(String runtimeFamily, String processName, String gameId, boolean cleanlyStopped, String sessionId) {
        if (handler == null || controller.destroyed || bridge.disposed) {
            return;
        }
        handler.post(controller::scheduleIdlePrewarm);
    }
}
