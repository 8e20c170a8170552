/*
 * Serves the main-process side of a Binder interface used by instant-game processes. onTransact
 * reads each numbered call from the Parcel, turns any incoming binder into either the local object
 * or a proxy, and forwards the call to the matching method. Those methods keep shared registries
 * of subpackage tasks and launch tasks, start or stop offline downloads, read cache databases
 * synchronously, write them on a coroutine scope, and relay app lifecycle notifications. Most
 * methods treat a null id as a no-op or answer with null or a default value.
 */
package unnamed;

import androidx.room.util.DBUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.taptap.game.launcher.bean.FullPackagePreloadInfo;
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions;
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean;
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDatabase_Impl;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class MainProcessStub extends Binder implements IMainProcess {
    /**
     * Holds the RemoteCallbackList that registerGlobalCallback adds to; it is built with the
     * argument 10.
     */
    public final CameraManagerBase callbackHub;
    /**
     * Runs the fire-and-forget database writes of saveResourceDbInfo and saveLocalPathDbInfo.
     */
    public final CoroutineScope scope;

    public MainProcessStub() {
        // Registering the descriptor lets queryLocalInterface inside this process return this
        // object directly instead of a proxy.
        attachInterface(this, "com.taptap.game.launcher.process.IMainProcess");
        this.callbackHub = new CameraManagerBase(10);

        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        CoroutineDispatcher holder = Dispatchers.getIO();
        CompletableJob job = ResourceUtils2.createDefault();
        holder.getClass();
        // The scope combines the IO dispatcher with the job from ResourceUtils2.createDefault.
        this.scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(holder, job));
    }

    /**
     * A null binder gives null. A binder living in this process with this descriptor is returned
     * as the local object. Any other binder is wrapped in a MainProcessProxy that forwards calls
     * through it.
     */
    public static IMainProcess asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface iface = binder.queryLocalInterface("com.taptap.game.launcher.process.IMainProcess");
        if (iface != null && iface instanceof IMainProcess) {
            return (IMainProcess) iface;
        }
        MainProcessProxy proxy = new MainProcessProxy();
        proxy.remote = binder;
        return proxy;
    }

    @Override
    public final OfflineDownloadingBean getDownloadingBean(String miniAppId) {
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        if (miniAppId != null) {
            OfflineDownloadManager.instance.getClass();
            return OfflineDownloadManager.getDownloadingState(miniAppId);
        }
        OfflineDownloadingBean.Companion.getClass();
        return OfflineDownloadingBean.NotInDownloading;
    }

    @Override
    public final void onAppInstalled(String miniAppId, String gameType, boolean isUpdateInstall, boolean succeeded) {
        // isUpdateInstall and succeeded are only logged; the notification sent is the same
        // MiniAppLaunched one that onAppCreate sends.
        ContainerLog.logger.debug("InstantGameLaunch", "MainProcessStub.onAppInstalled: Received IPC. miniAppId: " + miniAppId + ", isUpdate: " + isUpdateInstall + ", isSucceed: " + succeeded);
        // A null game type is passed on as an empty string, so the launch path never sees null.
        MiniAppStatusNotifier.launch(miniAppId, gameType == null ? "" : gameType, MiniAppLaunched.INSTANCE);
    }

    @Override
    public final IPlayerService getOrCreateSubpackageTask(SubpackageReqInfo reqInfo, GameInfo gameInfo, String miniAppId) {
        Intrinsics.checkNotNullParameter(reqInfo, "reqInfo");
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        LinkedHashMap registry = SubpackageTaskRegistry.tasks;
        synchronized (registry) {
            PreDownloadTaskStub existingStub = (PreDownloadTaskStub) registry.get(reqInfo);
            if (existingStub != null) {
                return existingStub;
            }
            PreDownloadTaskStub newStub = new PreDownloadTaskStub(reqInfo, gameInfo, miniAppId);
            // The stub stays registered until removeSubpackageRequest removes it.
            registry.put(reqInfo, newStub);
            return newStub;
        }
    }

    @Override
    public final void onAppStart(String miniAppId, String gameTitle, boolean isUpdateLaunch) {
        // The third argument is logged under the label isSucceed; this call sends
        // MiniAppForeground rather than MiniAppLaunched.
        ContainerLog.logger.debug("InstantGameLaunch", "MainProcessStub.onAppStart: Received IPC. miniAppId: " + miniAppId + ", isSucceed: " + isUpdateLaunch + ", gameType: " + gameTitle);
        MiniAppStatusNotifier.launch(miniAppId, gameTitle == null ? "" : gameTitle, MiniAppForeground.INSTANCE);
    }

    @Override
    public final void removeOfflineGame(String miniAppId) {
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        if (miniAppId != null) {
            OfflineDownloadManager.instance.stopDownload(miniAppId);
        }
    }

    @Override
    public final void preloadPackage(FullPackagePreloadInfo preloadInfo, IPreloadListener callback, IFullPackService fpsService, OfflineTrackOptions trackOptions) {
        Intrinsics.checkNotNullParameter(trackOptions, "trackOptions");
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        if (preloadInfo != null) {
            DownloadCallbackWrapper listener = new DownloadCallbackWrapper(callback, 1);
            // The confirm service is optional; without it, null is passed on to startPreload.
            DispatchFunction2 fpsWrapper = fpsService != null ? new DispatchFunction2(fpsService, 1) : null;
            OfflineDownloadManager.instance.startPreload(preloadInfo, fpsWrapper, listener, trackOptions);
        }
    }

    @Override
    public final void removeSubpackageRequest(SubpackageReqInfo reqInfo) {
        Intrinsics.checkNotNullParameter(reqInfo, "reqInfo");
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        LinkedHashMap registry = SubpackageTaskRegistry.tasks;
        // Removal takes the same lock as getOrCreateSubpackageTask, so it cannot interleave with a
        // get-or-create for the same key.
        synchronized (registry) {
            SubpackageTaskRegistry.tasks.remove(reqInfo);
        }
    }

    @Override
    public final ResourceDbInfo getResourceDbInfo(String miniAppId, String cacheKey) {
        if (miniAppId != null && cacheKey != null) {
            OfflineCacheRegistry manager = OfflineCacheRegistry.instance;
            Context context = AppContextHolder2.mApplicationContext;
            if (context == null) {
                // This Kotlin helper always throws, so the next line is never reached; an unset
                // application context fails the call instead of returning null.
                Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                throw null;
            }
            LocalPathDbHolder helper = manager.findResourceHolder(context, miniAppId);
            if (helper != null) {
                // Runs the DatabaseTask for cacheKey synchronously through Room's
                // DBUtil.performBlocking on the holder's database.
                return (ResourceDbInfo) DBUtil.performBlocking((ResourceDatabase_Impl) helper.database, true, false, new DatabaseTask(cacheKey, 20));
            }
        }
        return null;
    }

    @Override
    public final IBinder asBinder() { return this; }

    @Override
    public final void saveLocalPathDbInfo(String miniAppId, LocalPathDbInfo dbInfo) {
        if (miniAppId != null && dbInfo != null) {
            MiniAppTaskCoroutine coroutine = new MiniAppTaskCoroutine(miniAppId, dbInfo, null, 11);
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, coroutine);
        }
    }

    @Override
    public final void onAppCreate(String miniAppId, String gameType) {
        ContainerLog.logger.debug("InstantGameLaunch", "MainProcessStub.onAppCreate: Received IPC. miniAppId: " + miniAppId);
        MiniAppStatusNotifier.launch(miniAppId, gameType == null ? "" : gameType, MiniAppLaunched.INSTANCE);
    }

    @Override
    public final IUpdateService getLaunchTask(String miniAppId) {
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        if (miniAppId == null) {
            return null;
        }
        return (IUpdateService) ConcurrentRegistry.registry.get(miniAppId);
    }

    @Override
    public final void registerGlobalCallback(LiteGameCallback listener) {
        CameraManagerBase guard = this.callbackHub;
        if (listener != null) {
            ((RemoteCallbackList) guard.callbackList).register(listener);
        } else {
            guard.getClass();
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 are the user call range (FIRST_CALL_TRANSACTION to
        // LAST_CALL_TRANSACTION). For these, the caller's interface token must match, or
        // enforceInterface throws a SecurityException.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.taptap.game.launcher.process.IMainProcess");
        }
        boolean result = false;
        // INTERFACE_TRANSACTION is answered with the descriptor, so a client can check which
        // interface this binder implements.
        if (code == 1598968902) {
            reply.writeString("com.taptap.game.launcher.process.IMainProcess");
            return true;
        }

        // Each case reads its arguments in the exact order the proxy wrote them; a Parcel is read
        // sequentially, so any change must be made on both sides.
        switch (code) {
            case 1: {
                onAppCreate(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            case 2: {
                // Booleans travel as ints; any non-zero value means true.
                onAppInstalled(data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 3: {
                String appKey = data.readString();
                String extra = data.readString();
                // result doubles as the decoded third argument for onAppStart.
                if (data.readInt() != 0) {
                    result = true;
                }
                onAppStart(appKey, extra, result);
                reply.writeNoException();
                return true;
            }
            case 4: {
                Intent readParcelable = AppContextHolder2.readParcelable(data, Intent.CREATOR);
                IBinder strongBinder = data.readStrongBinder();
                ILoadProxy source = null;
                // A null binder stays null, and startLaunchTask receives no load proxy.
                if (strongBinder != null) {
                    // If the binder lives in this process, the local object is used directly;
                    // otherwise a LoadProxyClient forwards calls over the binder.
                    IInterface iface = strongBinder.queryLocalInterface("com.taptap.game.launcher.runtime.ILoadProxy");
                    if (iface != null && iface instanceof ILoadProxy) {
                        source = (ILoadProxy) iface;
                    } else {
                        LoadProxyClient client = new LoadProxyClient();
                        source = client;
                        client.remote = strongBinder;
                    }
                }
                IUpdateService startJob = startLaunchTask(readParcelable, source);
                reply.writeNoException();
                // When startLaunchTask returns null (a null intent), a null binder is written to
                // the reply.
                reply.writeStrongInterface(startJob);
                return true;
            }
            case 5: {
                IUpdateService launchTask = getLaunchTask(data.readString());
                reply.writeNoException();
                reply.writeStrongInterface(launchTask);
                return true;
            }
            case 6: {
                // The read order here is the request info, then the game info, then the mini-app
                // id.
                IPlayerService serviceStub = getOrCreateSubpackageTask(AppContextHolder2.readParcelable(data, SubpackageReqInfo.CREATOR), AppContextHolder2.readParcelable(data, GameInfo.CREATOR), data.readString());
                reply.writeNoException();
                reply.writeStrongInterface(serviceStub);
                return true;
            }
            case 7: {
                removeSubpackageRequest(AppContextHolder2.readParcelable(data, SubpackageReqInfo.CREATOR));
                reply.writeNoException();
                return true;
            }
            case 8: {
                // The order here is the preload info, the listener binder, the confirm-wrapper
                // binder, the tracking options, then a trailing int.
                FullPackagePreloadInfo preloadInfo = AppContextHolder2.readParcelable(data, FullPackagePreloadInfo.CREATOR);
                IBinder strongBinder2 = data.readStrongBinder();
                IPreloadListener client2 = null;
                if (strongBinder2 != null) {
                    // The listener and the confirm wrapper are each resolved to a local object or
                    // a new proxy, as in case 4; a null binder stays null.
                    IInterface iface2 = strongBinder2.queryLocalInterface("com.taptap.game.launcher.runtime.PreloadCallback");
                    if (iface2 != null && iface2 instanceof IPreloadListener) {
                        client2 = (IPreloadListener) iface2;
                    } else {
                        PreloadCallbackProxy callbackProxy = new PreloadCallbackProxy();
                        client2 = callbackProxy;
                        callbackProxy.remote = strongBinder2;
                    }
                }
                IBinder strongBinder3 = data.readStrongBinder();
                IFullPackService wrapper = null;
                if (strongBinder3 != null) {
                    IInterface iface3 = strongBinder3.queryLocalInterface("com.taptap.game.launcher.runtime.ConfirmWrapper");
                    if (iface3 != null && iface3 instanceof IFullPackService) {
                        wrapper = (IFullPackService) iface3;
                    } else {
                        ConfirmWrapperProxy wrapperProxy = new ConfirmWrapperProxy();
                        wrapper = wrapperProxy;
                        wrapperProxy.remote = strongBinder3;
                    }
                }
                OfflineTrackOptions trackOptions = AppContextHolder2.readParcelable(data, OfflineTrackOptions.CREATOR);
                // read but not used
                data.readInt();
                preloadPackage(preloadInfo, client2, wrapper, trackOptions);
                reply.writeNoException();
                return true;
            }
            case 9: {
                String appId3 = data.readString();
                removeOfflineGame(appId3);
                reply.writeNoException();
                return true;
            }
            case 10: {
                OfflineDownloadingBean downloadingBean = getDownloadingBean(data.readString());
                reply.writeNoException();
                // writeParcelableOrNull lets a null value travel in the reply, which the reading
                // side must handle.
                AppContextHolder2.writeParcelableOrNull(reply, downloadingBean, 1);
                return true;
            }
            case 11: {
                IBinder strongBinder4 = data.readStrongBinder();
                LiteGameCallback callback = null;
                if (strongBinder4 != null) {
                    // A global callback from another process becomes an
                    // OfflineGlobalCallbackProxy, so registerGlobalCallback always registers a
                    // binder-backed object.
                    IInterface iface4 = strongBinder4.queryLocalInterface("com.taptap.game.launcher.runtime.IOfflineGlobalCallback");
                    if (iface4 != null && iface4 instanceof LiteGameCallback) {
                        callback = (LiteGameCallback) iface4;
                    } else {
                        OfflineGlobalCallbackProxy globalProxy = new OfflineGlobalCallbackProxy();
                        callback = globalProxy;
                        globalProxy.remote = strongBinder4;
                    }
                }
                registerGlobalCallback(callback);
                reply.writeNoException();
                return true;
            }
            case 13: {
                // The app id is read first, then the cache key.
                ResourceDbInfo dbInfo = getResourceDbInfo(data.readString(), data.readString());
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, dbInfo, 1);
                return true;
            }
            case 14: {
                String appId5 = data.readString();
                ResourceDbInfo resourceDbInfo = AppContextHolder2.readParcelable(data, ResourceDbInfo.CREATOR);
                saveResourceDbInfo(appId5, resourceDbInfo);
                reply.writeNoException();
                return true;
            }
            case 15: {
                LocalPathDbInfo localPathDbInfo = getLocalPathDbInfo(data.readString(), data.readString());
                reply.writeNoException();
                AppContextHolder2.writeParcelableOrNull(reply, localPathDbInfo, 1);
                return true;
            }
            case 16: {
                String appId6 = data.readString();
                LocalPathDbInfo pathDbInfo = AppContextHolder2.readParcelable(data, LocalPathDbInfo.CREATOR);
                saveLocalPathDbInfo(appId6, pathDbInfo);
                reply.writeNoException();
                return true;
            }
        }
        // Codes without a case here, such as 12, go to Binder's default handling, which answers
        // false for codes it does not know.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public final void saveResourceDbInfo(String miniAppId, ResourceDbInfo dbInfo) {
        if (miniAppId != null && dbInfo != null) {
            MiniAppTaskCoroutine coroutine = new MiniAppTaskCoroutine(miniAppId, dbInfo, null, 12);
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, coroutine);
        }
    }

    @Override
    public final LocalPathDbInfo getLocalPathDbInfo(String miniAppId, String cacheKey) {
        if (miniAppId != null && cacheKey != null) {
            OfflineCacheRegistry manager = OfflineCacheRegistry.instance;
            Context context = AppContextHolder2.mApplicationContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                throw null;
            }
            LocalPathDbHolder helper = manager.findLocalPathHolder(context, miniAppId);
            if (helper != null) {
                return (LocalPathDbInfo) DBUtil.performBlocking((ResourceDatabase_Impl) helper.database, true, false, new DatabaseTask(cacheKey, 10));
            }
        }
        return null;
    }

    @Override
    public final IUpdateService startLaunchTask(Intent innerIntent, ILoadProxy proxy) {
        // The application context is checked first, so an unset context throws even for a null
        // intent.
        Context appContext = AppContextHolder2.mApplicationContext;
        LaunchTaskBinder dispatcher = null;
        if (appContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            throw null;
        }
        CameraManagerBase guard = this.callbackHub;
        guard.getClass();
        ContainerLog log = ContainerLog.logger;
        if (innerIntent != null) {
            // Extras may hold the app's own Parcelable classes; without the application class
            // loader, reading them can fail to unmarshal.
            innerIntent.setExtrasClassLoader(appContext.getClassLoader());
        }
        String launchId = null;
        if (innerIntent != null) {
            // Reading an extra unparcels the bundle and can throw a RuntimeException; here the id
            // is only for the log line, so the failure is logged and launchId stays null.
            try {
                launchId = innerIntent.getStringExtra("appId");
            } catch (RuntimeException e) {
                CommonUtils.logWarn("startLoadGame: read APP_ID for log failed. error=", e.getMessage(), log, "LaunchService");
            }
        }
        CommonUtils.logInfo("LaunchService.startLoadGame: Received request. miniAppId: ", launchId, log, "InstantGameLaunch");

        ConcurrentHashMap registry = ConcurrentRegistry.registry;
        if (innerIntent != null) {
            String appIdForRegistry = null;
            try {
                // A failure here leaves the id null. The task is still created, so the failure
                // surfaces through the task, but it is not registered.
                appIdForRegistry = innerIntent.getStringExtra("appId");
            } catch (RuntimeException e) {
                CommonUtils.logWarn("startGame: read APP_ID failed, fall through to LaunchTask failure path. error=", e.getMessage(), log, "LaunchManager");
            }

            dispatcher = new LaunchTaskBinder(innerIntent, proxy);
            // Only a non-empty id is registered. A second launch with the same id replaces the
            // earlier entry, so getLaunchTask then returns the newer task.
            if (appIdForRegistry != null && !appIdForRegistry.isEmpty()) {
                ConcurrentRegistry.registry.put(appIdForRegistry, dispatcher);
            }

            CoroutineDispatcher dp = Dispatchers.getIO();
            CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
            ConfirmInterfaceRunnable block = new ConfirmInterfaceRunnable(dispatcher, null);
            // The block runs on the task's own scope on the IO dispatcher; this method returns
            // before it starts.
            BuildersKt.launch(dispatcher.scope, ioDispatcher, CoroutineStart.DEFAULT, block);
        }
        // Null only when the intent was null; otherwise the new task is returned even if it was
        // not registered.
        return dispatcher;
    }
}
