/*
 * Runs a game-size query for a SCEUninstallService and broadcasts the resulting map. classId 0
 * collects sizes for the given items directly, and any other value collects them from launch
 * parameters.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import sdk.dradabex.embed.SCEUninstallService;

public final class SizeCalcRunnable implements Runnable {
    public final int classId;
    public final List items;
    public final GameSizeCallback callback;
    public final UninstallServiceStub stub;

    public SizeCalcRunnable(UninstallServiceStub uninstallServiceStub, List items, GameSizeCallback callback, int classId) {
        this.classId = classId;
        this.stub = uninstallServiceStub;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int i = this.classId;
        SCEUninstallService service = this.stub.service;
        GameSizeCallback resultCallback = this.callback;
        switch (i) {
            case 0:
                try {
                    // A failure still broadcasts an empty map, so listeners get a reply. The
                    // finally block removes the callback whether or not collection succeeded.
                    SCEUninstallService.broadcastGameSizes(service, SCEUninstallService.collectGameSizes(service, this.items));
                    return;
                } catch (Exception e) {
                    Log.e(service.logTag, "getGameSize error: " + e.getMessage());
                    SCEUninstallService.broadcastGameSizes(service, new HashMap());
                    return;
                } finally {
                    service.sizeCallbacks.unregister(resultCallback);
                }
            default:
                try {
                    // Uses the same empty-map fallback and callback removal as case 0, with its
                    // own log text.
                    SCEUninstallService.broadcastGameSizes(service, SCEUninstallService.collectSizesFromLaunchParams(service, this.items));
                    return;
                } catch (Exception e) {
                    Log.e(service.logTag, "getGameSizeByLaunchParams error: " + e.getMessage());
                    SCEUninstallService.broadcastGameSizes(service, new HashMap());
                    return;
                } finally {
                    service.sizeCallbacks.unregister(resultCallback);
                }
        }
    }
}
