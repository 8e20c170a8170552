/*
 * Keeps one shared connection to the main process and hands it to callers in this process. The
 * blocking path binds MainProcessService and waits on a latch. Results are cached in a volatile
 * field checked before any binding. The suspend path delegates to MainProcessLoader under the
 * shared mutex. onAppCreate and onAppInstalled send lifecycle events through callRemote, which
 * logs rather than throws. appContext must be set before any bind is attempted.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taptap.game.launcher.process.MainProcessService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ResultKt;

public final class MainProcessHolder {
    /**
     * connectDbSync throws an uninitialized-property error while this is null.
     */
    public static Context appContext;
    /**
     * volatile so a process stored by one thread is seen by the fast-path read on others.
     */
    public static volatile IMainProcess mainProcess;
    public static final MainProcessHolder instance = new MainProcessHolder();
    // Held while MainProcessLoader looks up or binds the main process, so one caller binds at a time.
    public static final Mutex holder = MutexKt.Mutex(false);
    public static final CoroutineScope scope;

    static {
        CoroutineDispatcher ioDispatchers = Dispatchers.getIO();
        Job parentJob = ResourceUtils2.createDefault();
        ioDispatchers.getClass();
        // The scope runs on the IO dispatcher under one parent job, so work launched here stays
        // off the main thread.
        scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(ioDispatchers, parentJob));
    }

    public final IMainProcess getMainProcessSync() throws InterruptedException {
        ContainerLog.Logger2.d("InstantGameLaunch", "getMainProcessSync");
        IMainProcess iMainProcess = mainProcess;
        if (iMainProcess != null) {
            return iMainProcess;
        }
        // Binding waits on the latch for up to 5 s. Doing that on the main thread could block the
        // connection callback, so the method only starts background work here and returns the
        // current, possibly null, value.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            ContainerLog.Logger2.e("InstantGameLaunch", "getMainProcessSync called on main thread while unbound; avoiding deadlock");
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new StartupTasksCoroutine());
            return mainProcess;
        }
        // At most 3 attempts. Only a thrown exception leads to another attempt. A null from
        // connectDbSync is returned at once.
        for (int i = 0; i < 3; i++) {
            ContainerLog.Logger2.d("InstantGameLaunch", "getMainProcessSync retryCount: Int ->" + i);
            try {
                // The field is checked again under the lock, so threads that queue here reuse a
                // process bound by the first one instead of binding again.
                synchronized (this) {
                    IMainProcess iMainProcess2 = mainProcess;
                    if (iMainProcess2 == null) {
                        iMainProcess2 = MainProcessHolder.connectDbSync();
                        mainProcess = iMainProcess2;
                    }
                    return iMainProcess2;
                }
            } catch (Exception e) {
                ContainerLog.Logger2.e("InstantGameLaunch", "Failed to get MainProcess sync, retry count: " + i, e);
                // The sleep happens only between attempts, so failures add at most 2 s of sleep.
                // An interrupt during the sleep ends the loop with InterruptedException.
                if (i + 1 < 3) {
                    Thread.sleep(1000L);
                }
            }
        }
        return null;
    }

    /**
     * Makes one call on the main process and waits for it. With no main process, or when the call
     * throws, it is only logged, as the reports made through ServiceInvoker are.
     */
    public static void callRemote(Function1<IMainProcess, Unit> call) {
        try {
            IMainProcess process = instance.getMainProcessSync();
            if (process == null) {
                ContainerLog.Logger2.e("InstantGameLaunch", "callRemote: no main process");
                return;
            }
            call.invoke(process);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it. The remote call is
            // skipped.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            ContainerLog.Logger2.e("InstantGameLaunch", "callRemote failed", e);
        }
    }

    /**
     * Suspends the caller instead of blocking. Binding and caching happen in MainProcessLoader.
     */
    public static Object getMainProcess(SuspendContinuation suspendContinuation) {
        ContainerLog.Logger2.d("InstantGameLaunch", "getMainProcess");
        return MainProcessLoader.INSTANCE.load(suspendContinuation);
    }

    /**
     * The launch modes call this (and onAppInstalled) from their IO coroutines as a plain call: the
     * IPC blocks that thread until the main process answers.
     */
    public static void onAppCreate(String miniAppId, String gameType) {
        ContainerLog.Logger2.d("InstantGameLaunch", "MainProcessHolder.onAppCreate: Triggering IPC. miniAppId: ".concat(miniAppId));
        // Failures from the remote call are caught and logged here as "onAppCreate failed", so
        // callRemote's generic handler does not see them.
        callRemote(process -> {
            try {
                process.onAppCreate(miniAppId, gameType);
            } catch (Throwable th) {
                ContainerLog.Logger2.e("InstantGameLaunch", "onAppCreate failed", th);
            }
            return Unit.INSTANCE;
        });
    }

    public static void onAppInstalled(String miniAppId, String gameType, boolean succeeded) {
        ContainerLog logger = ContainerLog.Logger2;
        // Installs of type "game_tool" are only logged and never reach the main process.
        if (Intrinsics.areEqual(gameType, "game_tool")) {
            CommonUtils.logInfo("MainProcessHolder.onAppInstalled: skip GAME_TOOL, miniAppId=", miniAppId, logger, "InstantGameLaunch");
            return;
        }
        logger.d("InstantGameLaunch", "MainProcessHolder.onAppInstalled: Triggering IPC. miniAppId: " + miniAppId + ", isUpdate: false, isSucceed: " + succeeded);
        callRemote(new ServiceInvoker(0, succeeded, miniAppId, gameType));
    }

    public static IMainProcess connectDbSync() {
        ContainerLog.Logger2.d("InstantGameLaunch", "connectDbSync");
        // The connection object gets the latch and the result holder. This thread waits on the
        // latch, then reads the holder.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Ref.ObjectRef adHolder = new Ref.ObjectRef();
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        Intent intent = new Intent(context, MainProcessService.class);
        MainProcessConnection mainProcessConnection = new MainProcessConnection(adHolder, countDownLatch);
        boolean zBindService = false;
        try {
            Context context1 = appContext;
            if (context1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            zBindService = context1.bindService(intent, mainProcessConnection, 1);
            if (!zBindService) {
                ContainerLog.Logger2.e("InstantGameLaunch", "connectDbSync bindService returned false");
                return null;
            }
            // Waits at most 5 s. On success the holder's value is returned and the binding stays
            // in place.
            if (countDownLatch.await(5000L, TimeUnit.MILLISECONDS)) {
                return (IMainProcess) adHolder.element;
            }
            ContainerLog.Logger2.e("InstantGameLaunch", "connectDbSync timeout");
            try {
                Context context2 = appContext;
                if (context2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                // After a timeout the binding is released. An error while unbinding is wrapped and
                // then dropped.
                context2.unbindService(mainProcessConnection);
            } catch (Throwable unbindError) {
                ResultKt.createFailure(unbindError);
            }
            return null;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag when the latch wait was interrupted.
                Thread.currentThread().interrupt();
            }
            ContainerLog.Logger2.e("InstantGameLaunch", "connectDbSync error", e);
            // Unbinding is done only if bindService returned true. Otherwise there is nothing to
            // release.
            if (!zBindService) {
                return null;
            }
            Object unbindResult;
            try {
                Context context3 = appContext;
                if (context3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                context3.unbindService(mainProcessConnection);
                unbindResult = Unit.INSTANCE;
            } catch (Throwable unbindError) {
                unbindResult = ResultKt.createFailure(unbindError);
            }
            Throwable thExceptionOrNull = ResultWrapper.exceptionOrNull(unbindResult);
            if (thExceptionOrNull != null) {
                ContainerLog.Logger2.e("InstantGameLaunch", "Error unbinding service", thExceptionOrNull);
            }
            return null;
        }
    }
}
