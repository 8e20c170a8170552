package unnamed;

import java.util.Collections;

/**
 * A WebGL start that reported failure (RequestTask.submit), run on the main thread: the start's
 * state turns failed, a handle the start already returned is stopped, and a launch that is still
 * current fails with the reported reason. A handle not returned yet is stopped by
 * WebglHostHandler.loadById, which then sees the failed state.
 */
public final class LaunchFailureTask implements Runnable {
    public final KeyValuePair state;
    public final String miniappId;
    public final WebglHostHandler runtime;
    public final long id;
    public final Stoppable[] handleSlot;
    public final HandleRequest request;
    public final String reason;
    public final String gameId;

    public LaunchFailureTask(KeyValuePair state, String miniappId, WebglHostHandler runtime, long id, Stoppable[] handleSlot, HandleRequest request, String reason, String gameId) {
        this.state = state;
        this.miniappId = miniappId;
        this.runtime = runtime;
        this.id = id;
        this.handleSlot = handleSlot;
        this.request = request;
        this.reason = reason;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        state.failed = true;
        Stoppable handle = handleSlot[0];
        if (handle != null) {
            runtime.stopHandle(gameId, handle);
        }
        HomeLaunchManager store = runtime.stateStore;
        if (store.isCurrent(id)) {
            store.failLaunch(id, reason, Collections.emptyMap(), true);
        }
    }
}
