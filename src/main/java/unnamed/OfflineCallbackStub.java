/*
 * Binder-side receiver for the offline global callback interface. onTransact checks the interface
 * descriptor, unpacks each call's arguments from the parcel and dispatches to one of five
 * callbacks. Each callback replaces null strings with "" and forwards to
 * InstantOfflineManager.INSTANCE. The variant is stored, but both branches of every callback do
 * the same thing.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class OfflineCallbackStub extends Binder implements LiteGameCallback {
    public final int variant;

    public OfflineCallbackStub(int variant) {
        this.variant = variant;
        // Registering this object under the descriptor lets an in-process caller get it back
        // directly instead of through a proxy.
        attachInterface(this, "com.taptap.game.launcher.runtime.IOfflineGlobalCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onFailure(String message) {
        switch (this.variant) {
            case 0:
                if (message == null) {
                    message = "";
                }
                InstantOfflineManager.INSTANCE.notifyCancel(message);
                return;
            default:
                if (message == null) {
                    message = "";
                }
                InstantOfflineManager.INSTANCE.notifyCancel(message);
                return;
        }
    }

    @Override
    public final void onProgress(String path, float percent) {
        switch (this.variant) {
            case 0:
                if (path == null) {
                    path = "";
                }
                InstantOfflineManager.INSTANCE.notifyProgress(path, percent);
                return;
            default:
                if (path == null) {
                    path = "";
                }
                InstantOfflineManager.INSTANCE.notifyProgress(path, percent);
                return;
        }
    }

    @Override
    public final void onResult(int code, String file, String version) {
        switch (this.variant) {
            case 0:
                if (file == null) {
                    file = "";
                }
                if (version == null) {
                    version = "";
                }
                // A result callback reaches the manager as notifyError, with the code, file and
                // version.
                InstantOfflineManager.INSTANCE.notifyError(code, file, version);
                return;
            default:
                if (file == null) {
                    file = "";
                }
                if (version == null) {
                    version = "";
                }
                InstantOfflineManager.INSTANCE.notifyError(code, file, version);
                return;
        }
    }

    @Override
    public final void onSuccess(String version) {
        switch (this.variant) {
            case 0:
                if (version == null) {
                    version = "";
                }
                InstantOfflineManager.INSTANCE.notifySuccess(version);
                return;
            default:
                if (version == null) {
                    version = "";
                }
                InstantOfflineManager.INSTANCE.notifySuccess(version);
                return;
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Every code in the user transaction range must carry the matching descriptor;
        // enforceInterface throws otherwise.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.game.launcher.runtime.IOfflineGlobalCallback");
        }
        // A descriptor query is answered with the interface name and reads no arguments.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.runtime.IOfflineGlobalCallback");
            return true;
        }
        switch (code) {
            case 1:
                onSuccess(data.readString());
                reply.writeNoException();
                break;
            case 2:
                // Arguments are read in parcel order: file string, then the int code, then the
                // version string. Java evaluates readInt before the second readString, so the
                // caller must write them in that order.
                String file = data.readString();
                onResult(data.readInt(), file, data.readString());
                reply.writeNoException();
                break;
            case 3:
                onFailure(data.readString());
                reply.writeNoException();
                break;
            case 4:
                // The path is read before the float progress.
                onProgress(data.readString(), data.readFloat());
                reply.writeNoException();
                break;
            case 5:
                onStarted(data.readString());
                reply.writeNoException();
                break;
            // Unknown codes fall through to Binder's own handling.
            default:
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

    @Override
    public final void onStarted(String unexpectedState) {
        switch (this.variant) {
            case 0:
                if (unexpectedState == null) {
                    unexpectedState = "";
                }
                // Started events reach notifyStart with the given string, or "" when it is null.
                InstantOfflineManager.INSTANCE.notifyStart(unexpectedState);
                return;
            default:
                if (unexpectedState == null) {
                    unexpectedState = "";
                }
                InstantOfflineManager.INSTANCE.notifyStart(unexpectedState);
                return;
        }
    }
}
