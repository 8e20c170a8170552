/*
 * Maps the download service's six event calls one to one onto six abstract callbacks, so a
 * subclass implements only those; asBinder returns the stub itself.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The local binder side of IDownloadService (DownloadLifecycleManagerStub): each download event
 * is handed to the stub's own callback of the same role.
 */
public abstract class BinderStubBase extends Binder implements IDownloadService {

    public abstract void onProgress(Bundle paramBundle, float progress);

    public abstract void onMessage(Bundle paramBundle, String message);

    public abstract void onStarted(Bundle paramBundle);

    public abstract void onStopped(Bundle paramBundle);

    public abstract void onFinished(Bundle paramBundle);

    public abstract void onPackage(Bundle paramBundle, String message);

    @Override
    public IBinder asBinder() {
        // Returning this lets in-process callers use the object directly rather than through a
        // proxy.
        return this;
    }

    @Override
    public void onDownloadWarning(Bundle bundle, String message) {
        onMessage(bundle, message);
    }

    @Override
    public void onDownloadFailed(Bundle bundle, String message) {
        // A failed download goes to onPackage with its message, while warnings go to onMessage.
        onPackage(bundle, message);
    }

    @Override
    public void onDownloadStarted(Bundle bundle) {
        onStarted(bundle);
    }

    @Override
    public void onDownloadPaused(Bundle bundle) {
        // A paused download is passed to onStopped, the only event that reaches it.
        onStopped(bundle);
    }

    @Override
    public void onDownloadProgress(Bundle bundle, float progress) {
        onProgress(bundle, progress);
    }

    @Override
    public void onDownloadComplete(Bundle bundle) {
        onFinished(bundle);
    }
}
