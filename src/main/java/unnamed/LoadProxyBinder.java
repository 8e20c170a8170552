/*
 * Receives remote calls on the binder side. onTransact checks the interface token, reads each
 * call's arguments from the Parcel, forwards them to LoadProxyStub methods and writes a reply.
 * Codes 11 and 12 answer from static state instead of the stub, returning the shared download
 * lifecycle binder and the performance session id. asBinder returns the object itself, so the
 * object acts as its own binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy;

/**
 * Binder stub of the "com.taptap.game.launcher.runtime.ILoadProxy" interface.
 */
public abstract class LoadProxyBinder extends Binder implements ILoadProxy {
    /**
     * Dispatches transaction codes 1 to 12. Each case must read arguments in exactly the order the
     * caller wrote them. Every case casts this to LoadProxyStub, so any other subclass fails with
     * ClassCastException.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 must begin with the matching interface token, or
        // enforceInterface throws SecurityException. Codes outside that range skip this check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.game.launcher.runtime.ILoadProxy");
        }
        // This code reads no arguments. The reply is only the descriptor string, which lets a
        // caller confirm which interface it reached.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.runtime.ILoadProxy");
            return true;
        }
        switch (code) {
            case 1: {
                String source = data.readString();
                LoadResult result;
                // A nullable Parcelable is sent as an int flag followed by the object. A zero flag
                // means null, and nothing more is read for that argument.
                if (0 != data.readInt()) {
                    result = LoadResult.CREATOR.createFromParcel(data);
                } else {
                    result = null;
                }
                ((LoadProxyStub) this).onLoadResult(source, result);
                reply.writeNoException();
                return true;
            }
            case 2: {
                LoadingUIBean bean;
                if (0 != data.readInt()) {
                    bean = LoadingUIBean.CREATOR.createFromParcel(data);
                } else {
                    bean = null;
                }
                ((LoadProxyStub) this).setLoadingState(bean);
                reply.writeNoException();
                return true;
            }
            case 3: {
                LaunchOption option;
                if (0 != data.readInt()) {
                    option = LaunchOption.CREATOR.createFromParcel(data);
                } else {
                    option = null;
                }
                ((LoadProxyStub) this).reportLaunch(option);
                reply.writeNoException();
                return true;
            }
            case 4: {
                String miniAppId = data.readString();
                String displayName = data.readString();
                String title = data.readString();
                // Booleans travel as ints, and any nonzero value reads as true.
                boolean autoConfirm = (0 != data.readInt());
                IDialogCallback dialogCallback;
                IBinder callback = data.readStrongBinder();
                // A callback binder that lives in this process is used directly through its local
                // interface. Any other binder is wrapped in a DialogCallbackProxy holding the
                // remote binder, and a null binder yields a null callback.
                if (callback != null) {
                    IInterface localCallback = callback.queryLocalInterface("com.taptap.game.launcher.runtime.IDialogCallback");
                    if (localCallback != null && localCallback instanceof IDialogCallback) {
                        dialogCallback = ((IDialogCallback) localCallback);
                    } else {
                        DialogCallbackProxy proxy = new DialogCallbackProxy();
                        dialogCallback = proxy;
                        proxy.mRemote = callback;
                    }
                } else {
                    dialogCallback = null;
                }

                ((LoadProxyStub) this).requestMiniAppPackage(miniAppId, displayName, title, autoConfirm, dialogCallback);
                reply.writeNoException();
                return true;
            }
            case 5: {
                ((LoadProxyStub) this).openTapUpdate();
                reply.writeNoException();
                return true;
            }
            case 6: {
                ((LoadProxyStub) this).notifyLoadStart();
                reply.writeNoException();
                return true;
            }
            case 7: {
                // The int error code is read before the message, matching the order in which the
                // caller wrote them.
                int errorCode = data.readInt();
                String message = data.readString();
                ((LoadProxyStub) this).onLoadError(errorCode, message);
                reply.writeNoException();
                return true;
            }
            case 8: {
                String miniAppId = data.readString();
                String intent = data.readString();
                ((LoadProxyStub) this).restartGame(miniAppId, intent);
                reply.writeNoException();
                return true;
            }
            case 9: {
                String miniAppId = data.readString();
                String intent = data.readString();
                ((LoadProxyStub) this).shutdownGame(miniAppId, intent);
                reply.writeNoException();
                return true;
            }
            case 10: {
                String miniAppId = data.readString();
                ((LoadProxyStub) this).notifyGameStart(miniAppId);
                reply.writeNoException();
                return true;
            }
            case 11: {
                DownloadLifecycleManagerStub lifecycle = DownloadLifecycleManagerStub.instance;
                // The stub is not called here. The no-exception header is written before the
                // shared lifecycle instance, and the caller must read them in that order.
                reply.writeNoException();
                reply.writeStrongInterface(lifecycle);
                return true;
            }
            case 12: {
                String sessionId = PerformanceStatisticsProxy.INSTANCE.getPerformanceSessionId();
                reply.writeNoException();
                reply.writeString(sessionId);
                return true;
            }
            // Unknown codes go to the Binder base class, which returns false for codes it does not
            // handle.
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
