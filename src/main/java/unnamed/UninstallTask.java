package unnamed;

import sdk.dradabex.embed.SCEUninstallService;

/**
 * Uninstalls one game on its own thread and then drops the requester's callback, which stayed
 * registered for the progress and result broadcasts. mode 0 came by game id or URL, 1 by launch
 * params.
 */
public final class UninstallTask implements Runnable {
    public final UninstallServiceStub stub;
    public final String gameId;
    public final UninstallCallback callback;
    public final int mode;

    public UninstallTask(UninstallServiceStub stub, String gameId, UninstallCallback callback, int mode) {
        this.stub = stub;
        this.gameId = gameId;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SCEUninstallService service = stub.service;
        try {
            SCEUninstallService.uninstallGame(service, gameId);
        } finally {
            service.uninstallCallbacks.unregister(callback);
        }
    }
}
