/*
 * Receives download callbacks through Binder under a fixed interface descriptor and forwards them
 * to a PreDownloadNotifier. Transaction codes 1, 2 and 3 map to progress, success and failure.
 * Progress and success reach the notifier's listener only while it is armed and no final result
 * has been delivered, and an exception thrown by the listener is logged through GameLauncherBridge
 * instead of going back to the caller. Failure is handed to the notifier's notifyFailed.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PreDownloadListenerStub extends Binder implements DownloadCallback {
    public final PreDownloadNotifier state;

    public PreDownloadListenerStub(PreDownloadNotifier state) {
        this.state = state;
        // attachInterface lets queryLocalInterface return this object for the same descriptor, so
        // in-process callers reach it without parceling.
        attachInterface(this, "com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // unnamed.DownloadCallback
    public void onSuccess() {
        PreDownloadNotifier state = this.state;
        // Success is forwarded only once, and only while the notifier is active
        if (state.armed.get() && state.notified.compareAndSet(false, true)) {
            GameLauncherBridge reporter = GameLauncherBridge.instance;
            try {
                state.listener.onSuccess();
            } catch (Exception e) {
                GameLauncherBridge.logFailure(reporter, "subpackage_success", e);
            }
        }
    }

    @Override // unnamed.DownloadCallback
    public void onFail() {
        this.state.notifyFailed();
    }

    @Override // unnamed.DownloadCallback
    public void onProgress(int percent, long downloaded, long total) {
        PreDownloadNotifier state = this.state;
        // This checks without claiming, so any number of progress updates pass until a final
        // result sets notified.
        if (state.armed.get() && !state.notified.get()) {
            GameLauncherBridge reporter = GameLauncherBridge.instance;
            try {
                state.listener.onProgress(percent, downloaded, total);
            } catch (Exception e) {
                GameLauncherBridge.logFailure(reporter, "subpackage_progress", e);
            }
        }
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only call transactions have their parcel checked, and enforceInterface throws
        // SecurityException on a descriptor mismatch.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.taptap.game.launcher.engine.instant.subpackage.PreDownloadListenerCross");
            return true;
        }
        switch (code) {
            case 1:
                // The sender must write an int and then two longs, in the order percent,
                // downloaded, total.
                onProgress(data.readInt(), data.readLong(), data.readLong());
                reply.writeNoException();
                return true;
            case 2:
                onSuccess();
                reply.writeNoException();
                return true;
            case 3:
                onFail();
                reply.writeNoException();
                return true;
            // Any other code falls back to Binder's default handling.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
