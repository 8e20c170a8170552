/*
 * Delivers one uninstall result to a PreloadCallback when run; the constructor captures every
 * value beforehand.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import sdk.dradabex.embed.SCEUninstallService;

/**
 * Runnable that delivers the onComplete callback of an uninstall request.
 */
public final class UninstallCallbackTask implements Runnable {
    public final PreloadCallback callback;
    public final SCEUninstallService service;

    public UninstallCallbackTask(SCEUninstallService uninstallService, PreloadCallback cb, String packageName, boolean success, String message) {
        this.service = uninstallService;
        this.callback = cb;
        this.packageName = packageName;
        this.success = success;
        this.message = message;
    }

    public final String message;
    public final String packageName;
    public final boolean success;
    @Override
    public final void run() {
        try {
            // Passes message before success, the reverse of the constructor's order. Only
            // RemoteException is caught and logged under the service's tag; any other exception
            // reaches the caller of run.
            this.callback.onComplete(packageName, message, success);
        } catch (RemoteException e) {
            Log.e(service.logTag, "onComplete: " + e.getMessage());
        }
    }
}
