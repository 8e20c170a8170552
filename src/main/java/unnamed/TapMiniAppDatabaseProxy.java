/*
 * Client-side Binder proxy for a database service reached through an IBinder. Each method obtains
 * two Parcels, writes the interface token and its arguments, calls remote.transact with a fixed
 * code, rethrows any exception the service reported through readException, unmarshals the reply,
 * and recycles both Parcels in finally. The codes and the order in which arguments are written
 * form a wire contract with the receiving side, so both must change together on each side. remote
 * must be set before the first call, and touchPackage and getAllPreloadLaunchInfos pass failures
 * out without declaring RemoteException.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.ServerVersionDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.util.List;

public final class TapMiniAppDatabaseProxy implements IMiniAppDbService {
    /**
     * If this is left null, every method throws NullPointerException at transact after obtaining
     * its Parcels, and the finally block still recycles them.
     */
    public IBinder remote;

    @Override
    public void saveMiniApp(TapMiniAppDbInfo miniApp) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token must match the descriptor the receiving side enforces, and every method
            // here writes the same string.
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            // The object is marshalled through AppContextHolder2.writeTypedObject with flags 0,
            // and the receiving side must read it back with the matching typed read.
            AppContextHolder2.writeTypedObject(_data, miniApp, 0);
            // Flag 0 leaves FLAG_ONEWAY unset, so the call blocks until the service replies and
            // the reply Parcel is filled before readException runs.
            this.remote.transact(1, _data, _reply, 0);
            // readException throws any exception the service wrote into the reply, so no result is
            // read after a remote failure.
            _reply.readException();
        } finally {
            // This runs on success and failure alike, and the Parcels go back to the pool and must
            // not be touched afterwards.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void updateMiniAppRecord(int pkgId, int verId, String packageId, String random) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            // Arguments go out as packageId, pkgId, random, verId rather than in parameter order.
            // For example, updateMiniAppRecord(3, 7, "p", "r") writes "p", 3, "r", 7, and the
            // service must read string, int, string, int.
            _data.writeString(packageId);
            _data.writeInt(pkgId);
            _data.writeString(random);
            _data.writeInt(verId);
            // Code 2 shares the argument layout of code 4 in getMiniAppByVersion.
            this.remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void touchPackage(String packageId) {
        // The outer try exists only to pass any Throwable on through rethrow, including a checked
        // RemoteException that this signature does not declare.
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
                _data.writeString(packageId);
                this.remote.transact(3, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            // rethrow never returns, and writing throw in front only tells Java that this path
            // ends.
            throw rethrow(thrown);
        }
    }

    @Override
    public TapMiniAppDbInfo getMiniAppByVersion(int pkgId, int verId, String packageId, String random) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        TapMiniAppDbInfo _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            // Same write order as updateMiniAppRecord: packageId, pkgId, random, verId.
            _data.writeString(packageId);
            _data.writeInt(pkgId);
            _data.writeString(random);
            _data.writeInt(verId);
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            // Decoded with TapMiniAppDbInfo.CREATOR, which must match the type the service wrote.
            _result = (TapMiniAppDbInfo) AppContextHolder2.readTypedObject(_reply, TapMiniAppDbInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public TapMiniAppDbInfo getMiniApp(String gameId, String version) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        TapMiniAppDbInfo _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            // gameId is written before version, and swapping them changes the key the service
            // receives.
            _data.writeString(gameId);
            _data.writeString(version);
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
            _result = (TapMiniAppDbInfo) AppContextHolder2.readTypedObject(_reply, TapMiniAppDbInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List getAllPreloadLaunchInfos() {
        // As in touchPackage, any failure is passed out undeclared through rethrow.
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            List _result;
            try {
                _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
                this.remote.transact(6, _data, _reply, 0);
                _reply.readException();
                // createTypedArrayList gives null rather than an empty list when the service wrote
                // a null list, so callers must allow for null.
                _result = _reply.createTypedArrayList(TapMiniAppDbInfo.CREATOR);
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public List getFullPackages(String gameId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(gameId);
            this.remote.transact(7, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(TapMiniAppDbInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void saveFullPackage(FullPackageDBInfo fullPackage) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            AppContextHolder2.writeTypedObject(_data, fullPackage, 0);
            this.remote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void deleteByPackage(String miniGameId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(miniGameId);
            // Code 20 is the highest here apart from 22. The codes do not follow method order and
            // skip 9, 17, 18, 19 and 21, so read each code from its own call rather than inferring
            // it from position.
            this.remote.transact(20, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public TapMiniAppWithFullPackage queryMiniAppRecord(int pkgId, int msgType, String miniGameId, String path) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        TapMiniAppWithFullPackage _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            // Written as miniGameId, pkgId, path, msgType: the same string-int-string-int shape as
            // code 2, but with different meanings per slot.
            _data.writeString(miniGameId);
            _data.writeInt(pkgId);
            _data.writeString(path);
            _data.writeInt(msgType);
            this.remote.transact(11, _data, _reply, 0);
            _reply.readException();
            // Decoded with TapMiniAppWithFullPackage.CREATOR, the same type that getAllMiniApps
            // and queryRecord return.
            _result = (TapMiniAppWithFullPackage) AppContextHolder2.readTypedObject(_reply, TapMiniAppWithFullPackage.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public TapMiniAppWithFullPackage queryRecord(String gameId, String version) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        TapMiniAppWithFullPackage _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(gameId);
            _data.writeString(version);
            this.remote.transact(13, _data, _reply, 0);
            _reply.readException();
            _result = (TapMiniAppWithFullPackage) AppContextHolder2.readTypedObject(_reply, TapMiniAppWithFullPackage.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List getAllMiniApps() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            this.remote.transact(12, _data, _reply, 0);
            _reply.readException();
            // Each element is built by TapMiniAppWithFullPackage.CREATOR, which must match the
            // element type the service writes.
            _result = _reply.createTypedArrayList(TapMiniAppWithFullPackage.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void deleteMiniApp(String gameId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(gameId);
            // Code 16 takes only a gameId, and deleteByPackage uses code 20 with the same
            // single-string layout, so the code alone tells the service which delete to run.
            this.remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void saveServerVersion(ServerVersionDBInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            // Written with the same typed-object helper as saveMiniApp and saveFullPackage and
            // sent as code 15, while getServerVersion reads the type back under code 14.
            AppContextHolder2.writeTypedObject(_data, info, 0);
            this.remote.transact(15, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public ServerVersionDBInfo getServerVersion(String packageId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ServerVersionDBInfo _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(packageId);
            this.remote.transact(14, _data, _reply, 0);
            _reply.readException();
            _result = (ServerVersionDBInfo) AppContextHolder2.readTypedObject(_reply, ServerVersionDBInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void deletePreloadLaunchInfo(String packageId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(packageId);
            this.remote.transact(10, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public PreloadLaunchDbInfo getPreloadLaunchInfo(String packageId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        PreloadLaunchDbInfo _result;
        try {
            _data.writeInterfaceToken("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            _data.writeString(packageId);
            // Code 22 is the only lookup of PreloadLaunchDbInfo, and deletePreloadLaunchInfo uses
            // code 10 with the same single packageId argument.
            this.remote.transact(22, _data, _reply, 0);
            _reply.readException();
            _result = (PreloadLaunchDbInfo) AppContextHolder2.readTypedObject(_reply, PreloadLaunchDbInfo.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IBinder asBinder() {
        // Returns the same binder the calls use, which is null until remote is set.
        return remote;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic casts are erased at run time, so this cast never fails and the throwable leaves
        // with its own type. Callers infer T as an unchecked type and need no throws clause.
        throw (T) thrown;
    }
}
