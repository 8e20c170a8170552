/*
 * Serves the mini-app launcher database to other processes over Binder. onTransact checks the
 * interface token and reads each transaction code's arguments from the Parcel in a fixed order. It
 * then calls the matching IMiniAppDbService method, or starts a coroutine lambda directly, and
 * writes a no-exception marker and any result. The methods treat a null or empty key as absent and
 * skip the database. Reads go through runBlockingEventLoop and writes through runBlocking, so each
 * call holds the binder thread until the database work ends.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.ServerVersionDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import android.content.Context;
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public final class TapMiniAppDatabaseStub extends Binder implements IMiniAppDbService {
    public static final int NO_FLAGS = 0;
    /**
     * Fetched once in the constructor from the shared holder; the field is final, so it is never
     * replaced.
     */
    public final TapMiniAppDatabase database;

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 are the range Binder leaves to user transactions, so every such
        // call must carry this interface's descriptor; enforceInterface throws SecurityException
        // when the token differs.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.game.launcher.database.ITapMiniAppDatabase");
        }
        // This is Binder.INTERFACE_TRANSACTION: it answers a descriptor query with the interface
        // name and is handled before the switch.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.database.ITapMiniAppDatabase");
            return true;
        }
        // Used by cases 9 and 23, which start their coroutines inline rather than through a
        // service method.
        EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
        switch (code) {
            case 1:
                // A record that reads as null is dropped by saveMiniApp without touching the
                // database.
                saveMiniApp((TapMiniAppDbInfo) AppContextHolder2.readParcelable(data, TapMiniAppDbInfo.CREATOR));
                reply.writeNoException();
                return true;
            case 2: {
                // The writer must send the package name, version code, channel and sdk version in
                // exactly this order; the fourth readInt runs inside the call's argument list,
                // after the channel is read.
                String packageName = data.readString();
                int versionCode = data.readInt();
                String channel = data.readString();
                updateMiniAppRecord(versionCode, data.readInt(), packageName, channel);
                reply.writeNoException();
                return true;
            }
            case 3:
                touchPackage(data.readString());
                reply.writeNoException();
                return true;
            case 4: {
                String packageName = data.readString();
                int versionCode = data.readInt();
                String channel = data.readString();
                // Same argument order as case 2; the result may be null.
                TapMiniAppDbInfo result = getMiniAppByVersion(versionCode, data.readInt(), packageName, channel);
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, result, 1);
                return true;
            }
            case 5: {
                TapMiniAppDbInfo result = getMiniApp(data.readString(), data.readString());
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, result, 1);
                return true;
            }
            case 6: {
                // Returns every preload launch record; this is the LoadAllCoroutine that case 23
                // also starts, with mode 0 instead of 2.
                List result2 = getAllPreloadLaunchInfos();
                reply.writeNoException();
                AppContextHolder2.writeList(reply, result2);
                return true;
            }
            case 7: {
                // getFullPackages throws on a null id, unlike the other keyed reads, so a null
                // string in the parcel fails this transaction.
                List result2 = getFullPackages(data.readString());
                reply.writeNoException();
                AppContextHolder2.writeList(reply, result2);
                return true;
            }
            case 8:
                saveFullPackage((FullPackageDBInfo) AppContextHolder2.readParcelable(data, FullPackageDBInfo.CREATOR));
                reply.writeNoException();
                return true;
            // Like case 4, but the reply is a FullPackageDBInfo. This case uses
            // QueryMiniAppCoroutine mode 0, while getMiniAppByVersion uses mode 1 and
            // queryMiniAppRecord uses mode 2, all with the same four arguments.
            case 9: {
                String packageName = data.readString();
                int versionCode = data.readInt();
                String channel = data.readString();
                int sdk = data.readInt();
                // An empty package name is treated like null, and the reply then carries a null
                // record.
                if (packageName != null && packageName.length() <= 0) {
                    packageName = null;
                }
                FullPackageDBInfo fullPackageDBInfo;
                if (packageName != null) {
                    fullPackageDBInfo = (FullPackageDBInfo) MiniAppDbLambdas.runBlockingEventLoop(emptyCoroutineContext, new QueryMiniAppCoroutine(this, packageName, versionCode, channel, sdk, null, 0));
                } else {
                    fullPackageDBInfo = null;
                }
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, fullPackageDBInfo, 1);
                return true;
            }
            case 10:
                deletePreloadLaunchInfo(data.readString());
                reply.writeNoException();
                return true;
            case 11: {
                String packageName = data.readString();
                int versionCode = data.readInt();
                String channel = data.readString();
                TapMiniAppWithFullPackage result3 = queryMiniAppRecord(versionCode, data.readInt(), packageName, channel);
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, result3, 1);
                return true;
            }
            case 12: {
                List result2 = getAllMiniApps();
                reply.writeNoException();
                AppContextHolder2.writeList(reply, result2);
                return true;
            }
            case 13: {
                TapMiniAppWithFullPackage result3 = queryRecord(data.readString(), data.readString());
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, result3, 1);
                return true;
            }
            case 14: {
                ServerVersionDBInfo result1 = getServerVersion(data.readString());
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, result1, 1);
                return true;
            }
            case 15:
                // A null record is ignored by saveServerVersion.
                saveServerVersion((ServerVersionDBInfo) AppContextHolder2.readParcelable(data, ServerVersionDBInfo.CREATOR));
                reply.writeNoException();
                return true;
            case 16:
                deleteMiniApp(data.readString());
                reply.writeNoException();
                return true;
            case 17: {
                PreloadLaunchDbInfo preloadLaunchDbInfo = (PreloadLaunchDbInfo) AppContextHolder2.readParcelable(data, PreloadLaunchDbInfo.CREATOR);
                // Cases 17 and 19 have the same shape and differ only in the PreloadLaunchDbLambda
                // mode, 1 here and 0 in case 19; a record that reads as null is skipped.
                if (preloadLaunchDbInfo != null) {
                    MiniAppDbLambdas.runBlocking(new PreloadLaunchDbLambda(this, preloadLaunchDbInfo, null, 1));
                }
                reply.writeNoException();
                return true;
            }
            case 18: {
                // createTypedArrayList expects a list the caller wrote as a typed list of
                // PreloadLaunchDbInfo.
                ArrayList arrayList = data.createTypedArrayList(PreloadLaunchDbInfo.CREATOR);
                // A null or empty list skips the database, and the call still replies with
                // success.
                if (arrayList != null && !arrayList.isEmpty()) {
                    MiniAppDbLambdas.runBlocking(new LauncherDbSaveLambda(this, arrayList, null, 11));
                }
                reply.writeNoException();
                return true;
            }
            case 19: {
                PreloadLaunchDbInfo preloadLaunchDbInfo = (PreloadLaunchDbInfo) AppContextHolder2.readParcelable(data, PreloadLaunchDbInfo.CREATOR);
                if (preloadLaunchDbInfo != null) {
                    MiniAppDbLambdas.runBlocking(new PreloadLaunchDbLambda(this, preloadLaunchDbInfo, null, 0));
                }
                reply.writeNoException();
                return true;
            }
            case 20:
                deleteByPackage(data.readString());
                reply.writeNoException();
                return true;
            case 21:
                // Reads nothing and changes nothing; the caller only gets the no-exception marker.
                reply.writeNoException();
                return true;
            case 22: {
                PreloadLaunchDbInfo preloadLaunchDbInfo = getPreloadLaunchInfo(data.readString());
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, preloadLaunchDbInfo, 1);
                return true;
            }
            case 23: {
                // No method of this stub uses mode 2; modes 0 and 1 back getAllPreloadLaunchInfos
                // and getAllMiniApps.
                List result2 = (List) MiniAppDbLambdas.runBlockingEventLoop(emptyCoroutineContext, new LoadAllCoroutine(this, null, 2));
                reply.writeNoException();
                AppContextHolder2.writeList(reply, result2);
                return true;
            }
            default:
                // Codes not listed fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final TapMiniAppDbInfo getMiniApp(String packageName, String channel) {
        // An empty name counts as missing, so both null and an empty string return null without a
        // query.
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            // LoadLatestMiniAppLambda mode 0 yields a TapMiniAppDbInfo; queryRecord uses mode 1 of
            // the same lambda to get a TapMiniAppWithFullPackage.
            return (TapMiniAppDbInfo) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new LoadLatestMiniAppLambda(this, packageName, channel, null, 0));
        }
        return null;
    }

    @Override
    public final TapMiniAppDbInfo getMiniAppByVersion(int versionCode, int sdkVersion, String packageName, String channel) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            // The channel is passed through as given, possibly null; unlike updateMiniAppRecord,
            // no default is applied here.
            return (TapMiniAppDbInfo) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new QueryMiniAppCoroutine(this, packageName, versionCode, channel, sdkVersion, null, 1));
        }
        return null;
    }

    @Override
    public final TapMiniAppWithFullPackage queryRecord(String packageName, String channel) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            return (TapMiniAppWithFullPackage) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new LoadLatestMiniAppLambda(this, packageName, channel, null, 1));
        }
        return null;
    }

    @Override
    public final java.util.List getAllMiniApps() {
        // Mode 1 of LoadAllCoroutine, with no key to validate.
        return (java.util.List) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new LoadAllCoroutine(this, null, 1));
    }

    /**
     * Deletes the package with this four-column key (package, version, channel, sdk version as
     * packageId); the other fields of the key record are fillers. A null channel becomes "release".
     * An empty package name deletes nothing.
     */
    @Override
    public final void updateMiniAppRecord(int versionCode, int sdkVersion, String packageName, String channel) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            if (channel == null) {
                channel = "release";
            }
            // saveMiniApp uses mode 1 of the same lambda with a full record; mode 0 here needs
            // only the key columns.
            MiniAppDbLambdas.runBlocking(new MiniAppInfoDbLambda(this, new TapMiniAppDbInfo(packageName, versionCode, channel, "", "", "", "", sdkVersion, "unknown", "portrait"), null, 0));
        }
    }

    @Override
    public final void deleteMiniApp(String packageName) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            // Mode 3. Each keyed method here passes its own DatabaseQueryLambda mode, 0 through 6,
            // so changing one mode redirects exactly that method.
            MiniAppDbLambdas.runBlocking(new DatabaseQueryLambda(this, packageName, null, 3));
        }
    }

    @Override
    public final ServerVersionDBInfo getServerVersion(String packageName) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            return (ServerVersionDBInfo) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new DatabaseQueryLambda(this, packageName, null, 4));
        }
        return null;
    }

    @Override
    public final void saveServerVersion(ServerVersionDBInfo info) {
        if (info != null) {
            // LauncherDbSaveLambda modes 9, 10 and 11 are used by saveServerVersion,
            // saveFullPackage and the list write in case 18; a null record skips the write.
            MiniAppDbLambdas.runBlocking(new LauncherDbSaveLambda(this, info, null, 9));
        }
    }

    @Override
    public final TapMiniAppWithFullPackage queryMiniAppRecord(int versionCode, int sdkVersion, String packageName, String channel) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            // Mode 2 of QueryMiniAppCoroutine, whose result is cast to TapMiniAppWithFullPackage.
            return (TapMiniAppWithFullPackage) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new QueryMiniAppCoroutine(this, packageName, versionCode, channel, sdkVersion, null, 2));
        }
        return null;
    }

    @Override
    public final void deleteByPackage(String packageName) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            MiniAppDbLambdas.runBlocking(new DatabaseQueryLambda(this, packageName, null, 2));
        }
    }

    @Override
    public final void touchPackage(String packageName) {
        if (packageName != null && packageName.length() <= 0) {
            packageName = null;
        }
        if (packageName != null) {
            // Mode 1; like the other writes, it returns only after runBlocking finishes.
            MiniAppDbLambdas.runBlocking(new DatabaseQueryLambda(this, packageName, null, 1));
        }
    }

    @Override
    public final PreloadLaunchDbInfo getPreloadLaunchInfo(String miniAppId) {
        // Keyed by mini-app id rather than package name, with the same rule that an empty key
        // counts as missing.
        if (miniAppId != null && miniAppId.length() <= 0) {
            miniAppId = null;
        }
        if (miniAppId != null) {
            return (PreloadLaunchDbInfo) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new DatabaseQueryLambda(this, miniAppId, null, 6));
        }
        return null;
    }

    @Override
    public final java.util.List getAllPreloadLaunchInfos() {
        return (java.util.List) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new LoadAllCoroutine(this, null, 0));
    }

    @Override
    public final void deletePreloadLaunchInfo(String miniAppId) {
        if (miniAppId != null && miniAppId.length() <= 0) {
            miniAppId = null;
        }
        if (miniAppId != null) {
            MiniAppDbLambdas.runBlocking(new DatabaseQueryLambda(this, miniAppId, null, 0));
        }
    }

    @Override
    public final java.util.List getFullPackages(String miniAppId) {
        // Unlike the other keyed methods, a null key does not give an empty result: it throws
        // here, and an empty id reaches the query unchanged.
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        return (java.util.List) MiniAppDbLambdas.runBlockingEventLoop(EmptyCoroutineContext.INSTANCE, new DatabaseQueryLambda(this, miniAppId, null, 5));
    }

    @Override
    public final void saveFullPackage(FullPackageDBInfo info) {
        if (info != null) {
            MiniAppDbLambdas.runBlocking(new LauncherDbSaveLambda(this, info, null, 10));
        }
    }

    @Override
    public final void saveMiniApp(TapMiniAppDbInfo info) {
        if (info != null) {
            MiniAppDbLambdas.runBlocking(new MiniAppInfoDbLambda(this, info, null, 1));
        }
    }

    public TapMiniAppDatabaseStub(Context service) {
        // Registering the descriptor lets queryLocalInterface in the same process return this
        // object directly instead of a proxy.
        attachInterface(this, "com.taptap.game.launcher.database.ITapMiniAppDatabase");
        this.database = TapMiniAppDatabaseHolder.INSTANCE.getDatabase(service);
    }
}
