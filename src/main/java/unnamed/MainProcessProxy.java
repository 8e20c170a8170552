/*
 * Client-side Binder proxy that turns each IMainProcess call into one blocking transaction on the
 * remote binder. Every method obtains a request and a reply Parcel, writes the interface
 * descriptor and its arguments in a fixed order, and sends them under a method-specific
 * transaction code. It then rethrows any exception carried in the reply, decodes the result, and
 * recycles both parcels in finally. Methods returning IUpdateService or IPlayerService use the
 * in-process object when the binder has one, and otherwise wrap the binder in a new proxy. The
 * remote field must be set before any call.
 */
package unnamed;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.game.launcher.bean.FullPackagePreloadInfo;
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions;
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean;
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;

public final class MainProcessProxy implements IMainProcess {
    /**
     * Binder of the main-process object; every call transacts on it and asBinder returns it, so a
     * null value makes each call throw NullPointerException.
     */
    public IBinder remote;

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final OfflineDownloadingBean getDownloadingBean(String id) throws RemoteException {
        // Both parcels come from Android's pool and go back to it in finally, whether transact,
        // readException or decoding throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor lets the receiving stub check that the caller targets the same
            // interface before it reads any arguments.
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            // Arguments must be written in exactly the order and types the receiving side reads
            // them.
            data.writeString(id);
            // Code 10 selects this method on the receiving side; flag 0 makes the call block until
            // the reply is filled.
            this.remote.transact(10, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply; on success it moves past
            // the status header so the result can be read.
            reply.readException();
            // The result is rebuilt from the reply with OfflineDownloadingBean.CREATOR through the
            // AppContextHolder2 helper.
            return AppContextHolder2.readTypedObject(reply, OfflineDownloadingBean.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void onAppInstalled(String appId, String gameType, boolean isUpdate, boolean succeeded) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            data.writeString(appId);
            data.writeString(gameType);
            // Booleans travel as ints, 1 for true and 0 for false; e.g. isUpdate=true and
            // succeeded=false write 1 then 0.
            data.writeInt(isUpdate ? 1 : 0);
            data.writeInt(succeeded ? 1 : 0);
            // Code 2; nothing is read back except the exception status.
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final IPlayerService getOrCreateSubpackageTask(SubpackageReqInfo subpackageReqInfo, GameInfo gameInfo, String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            // Parcelable arguments go through AppContextHolder2.writeTypedObject with flags 0, in
            // the order request info, game info, then appId.
            AppContextHolder2.writeTypedObject(data, subpackageReqInfo, 0);
            AppContextHolder2.writeTypedObject(data, gameInfo, 0);
            data.writeString(appId);
            this.remote.transact(6, data, reply, 0);
            reply.readException();
            // A null binder in the reply is returned as null rather than wrapped.
            IBinder binder = reply.readStrongBinder();
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the task lives in this process, so it is returned
            // directly and no proxy is made; the descriptor must match the one the task registers.
            IInterface local = binder.queryLocalInterface("com.taptap.game.launcher.engine.instant.subpackage.IPreloadDownTaskCross");
            if (local != null && local instanceof IPlayerService) {
                return (IPlayerService) local;
            }
            // Otherwise calls go to the other process through a new PlayerServiceProxy built
            // around the returned binder.
            PlayerServiceProxy proxy = new PlayerServiceProxy();
            proxy.remote = binder;
            return proxy;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void onAppStart(String appId, String name, boolean value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            _data.writeString(appId);
            _data.writeString(name);
            _data.writeInt(value ? 1 : 0);
            // Code 3, carrying appId, name and the boolean as 1 or 0.
            this.remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void removeOfflineGame(String appId) {
        // This method declares no checked exception, so any throwable, RemoteException included,
        // is rethrown unchanged through sneakyThrow.
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
                _data.writeString(appId);
                // Code 9, with the appId as its only argument.
                this.remote.transact(9, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void preloadPackage(FullPackagePreloadInfo fullPackagePreloadInfo, IPreloadListener preloadListener, IFullPackService iFullPackService, OfflineTrackOptions offlineTrackOptions) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            AppContextHolder2.writeTypedObject(data, fullPackagePreloadInfo, 0);
            // Listener and service are sent as binders so the main process can call back into
            // them.
            data.writeStrongInterface(preloadListener);
            data.writeStrongInterface(iFullPackService);
            AppContextHolder2.writeTypedObject(data, offlineTrackOptions, 0);
            // A trailing int 0 is written after the track options and is part of the layout that
            // transaction 8 sends, so the reader must expect it there.
            data.writeInt(0);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void removeSubpackageRequest(SubpackageReqInfo subpackageReqInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            AppContextHolder2.writeTypedObject(data, subpackageReqInfo, 0);
            // Code 7; only the request info is sent.
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final ResourceDbInfo getResourceDbInfo(String appId, String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            data.writeString(appId);
            data.writeString(key);
            // Code 13, keyed by appId and then key.
            this.remote.transact(13, data, reply, 0);
            reply.readException();
            return AppContextHolder2.readTypedObject(reply, ResourceDbInfo.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        // Returns the raw binder, not this proxy, so it can be written into other parcels.
        return this.remote;
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void saveLocalPathDbInfo(String appId, LocalPathDbInfo localPathDbInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            _data.writeString(appId);
            AppContextHolder2.writeTypedObject(_data, localPathDbInfo, 0);
            // Code 16, sending appId and then the path info.
            this.remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void onAppCreate(String miniAppId, String gameType) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            _data.writeString(miniAppId);
            _data.writeString(gameType);
            // Code 1, sending the two strings in order.
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final IUpdateService getLaunchTask(String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            data.writeString(appId);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
            // Handled like getOrCreateSubpackageTask: null stays null, an in-process
            // ILaunchTaskIPC object is returned as is, and any other binder is wrapped in an
            // UpdateServiceProxy.
            IBinder binder = reply.readStrongBinder();
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
            if (local != null && local instanceof IUpdateService) {
                return (IUpdateService) local;
            }
            UpdateServiceProxy proxy = new UpdateServiceProxy();
            proxy.remote = binder;
            return proxy;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void registerGlobalCallback(LiteGameCallback liteGameCallback) {
        // As in removeOfflineGame, no checked exception is declared, so failures leave through
        // sneakyThrow unchanged.
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
                // The callback is sent as a binder under code 11 so the main process can invoke it
                // later.
                _data.writeStrongInterface(liteGameCallback);
                this.remote.transact(11, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final void saveResourceDbInfo(String appId, ResourceDbInfo resourceDbInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            data.writeString(appId);
            AppContextHolder2.writeTypedObject(data, resourceDbInfo, 0);
            // Code 14, sending appId and then the resource info.
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final LocalPathDbInfo getLocalPathDbInfo(String appId, String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            data.writeString(appId);
            data.writeString(key);
            // Code 15, the read counterpart of the code 16 save, keyed by appId and key.
            this.remote.transact(15, data, reply, 0);
            reply.readException();
            return AppContextHolder2.readTypedObject(reply, LocalPathDbInfo.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override // com.taptap.game.launcher.process.IMainProcess
    public final IUpdateService startLaunchTask(Intent intent, ILoadProxy callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.taptap.game.launcher.process.IMainProcess");
            // The Intent is written as a typed object, followed by the callback binder, under code
            // 4.
            AppContextHolder2.writeTypedObject(data, intent, 0);
            data.writeStrongInterface(callback);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            IBinder binder = reply.readStrongBinder();
            if (binder == null) {
                return null;
            }
            // The result binder is turned into an IUpdateService the same way getLaunchTask does
            // it.
            IInterface local = binder.queryLocalInterface("com.taptap.game.launcher.runtime.ILaunchTaskIPC");
            if (local != null && local instanceof IUpdateService) {
                return (IUpdateService) local;
            }
            UpdateServiceProxy proxy = new UpdateServiceProxy();
            proxy.remote = binder;
            return proxy;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves untouched; the RuntimeException return
        // type only lets callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
