package unnamed;

import android.os.RemoteException;
import android.util.Log;

import sdk.dradabex.embed.SCEUninstallService;

/**
 * Delivers one preload progress report to its requester on the main thread.
 */
public final class PreloadProgressRunnable implements Runnable {
    public final SCEUninstallService service;
    public final PreloadCallback callback;
    public final String gameId;
    public final float progress;
    public final String detail;

    public PreloadProgressRunnable(SCEUninstallService service, PreloadCallback callback, String gameId, float progress, String detail) {
        this.service = service;
        this.callback = callback;
        this.gameId = gameId;
        this.progress = progress;
        this.detail = detail;
    }

    @Override
    public final void run() {
        // A requester that died is only logged; completion still removes its entry later.
        try {
            callback.onProgress(gameId, progress, detail);
        } catch (RemoteException e) {
            Log.e(service.logTag, "onProgress: " + e.getMessage());
        }
    }
}
