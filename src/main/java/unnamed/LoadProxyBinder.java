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
        // Codes in the user range must carry the interface token; a mismatch throws
        // SecurityException.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.game.launcher.runtime.ILoadProxy");
        }
        // IBinder.INTERFACE_TRANSACTION is answered with the descriptor, without a token check.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.runtime.ILoadProxy");
            return true;
        }
        switch (code) {
            case 1: {
                String arg0 = data.readString();
                LoadResult arg1;
                // A nullable Parcelable is preceded by an int flag, where 0 means null.
                if (0 != data.readInt()) {
                    arg1 = LoadResult.CREATOR.createFromParcel(data);
                } else {
                    arg1 = null;
                }
                ((LoadProxyStub) this).onLoadResult(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 2: {
                LoadingUIBean arg0;
                if (0 != data.readInt()) {
                    arg0 = LoadingUIBean.CREATOR.createFromParcel(data);
                } else {
                    arg0 = null;
                }
                ((LoadProxyStub) this).setLoadingState(arg0);
                reply.writeNoException();
                return true;
            }
            case 3: {
                LaunchOption arg0;
                if (0 != data.readInt()) {
                    arg0 = LaunchOption.CREATOR.createFromParcel(data);
                } else {
                    arg0 = null;
                }
                ((LoadProxyStub) this).reportLaunch(arg0);
                reply.writeNoException();
                return true;
            }
            case 4: {
                String arg0 = data.readString();
                String arg1 = data.readString();
                String arg2 = data.readString();
                boolean arg3 = (0 != data.readInt());
                IDialogCallback arg4;
                IBinder callback = data.readStrongBinder();
                if (callback != null) {
                    // A callback from the same process is used directly. A remote one is wrapped
                    // in a proxy.
                    IInterface localIn2 = callback.queryLocalInterface("com.taptap.game.launcher.runtime.IDialogCallback");
                    if (localIn2 != null && localIn2 instanceof IDialogCallback) {
                        arg4 = ((IDialogCallback) localIn2);
                    } else {
                        DialogCallbackProxy proxy = new DialogCallbackProxy();
                        arg4 = proxy;
                        proxy.mRemote = callback;
                    }
                } else {
                    arg4 = null;
                }

                ((LoadProxyStub) this).requestMiniAppPackage(arg0, arg1, arg2, arg3, arg4);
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
                int arg0 = data.readInt();
                String arg1 = data.readString();
                ((LoadProxyStub) this).onLoadError(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 8: {
                String arg0 = data.readString();
                String arg1 = data.readString();
                ((LoadProxyStub) this).restartGame(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 9: {
                String arg0 = data.readString();
                String arg1 = data.readString();
                ((LoadProxyStub) this).shutdownGame(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 10: {
                String arg0 = data.readString();
                ((LoadProxyStub) this).notifyGameStart(arg0);
                reply.writeNoException();
                return true;
            }
            case 11: {
                DownloadLifecycleManagerStub lifecycle = DownloadLifecycleManagerStub.instance;
                // The no-exception header must be written before any result, or the caller
                // misreads the reply.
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
            default: {
                // Unknown codes fall through to Binder, which handles standard codes such as ping
                // and dump.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
