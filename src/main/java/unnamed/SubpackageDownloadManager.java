/*
 * Tracks subpackage downloads keyed by SubpackageDownloadInfo. startDownload creates at most one
 * LauncherDownloadTask per key in downloadTasks, starts it, and schedules a verified fetch that
 * carries tracking info from buildGameInfo. observeDownload hands out read-only state flows from
 * stateFlows. It creates a flow lazily for a key that has a task and returns a failed state for a
 * key that has none. reportEvent launches work on downloadScope, and reportLog passes non-blank
 * text to an optional listener. Both maps are concurrent and are filled with putIfAbsent, so
 * callers that race share one task or one flow.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageBean;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo;
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import java.util.concurrent.ConcurrentHashMap;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public abstract class SubpackageDownloadManager {
    /**
     * Raw map from SubpackageDownloadInfo to LauncherDownloadTask. startDownload adds entries, and
     * observeDownload checks it to tell known keys from unknown ones.
     */
    public static final ConcurrentHashMap downloadTasks = new ConcurrentHashMap<>();
    /**
     * Holds one state flow per key. observeDownload creates a flow here only when a task already
     * exists for that key.
     */
    public static final ConcurrentHashMap<SubpackageDownloadInfo, MutableStateFlow<SubpackageDownloadState>> stateFlows = new ConcurrentHashMap<>();
    public static final CoroutineScope reportScope;
    public static final CoroutineScope downloadScope;
    /**
     * Optional log sink. It is volatile so that a listener set on one thread is seen by reportLog
     * on another.
     */
    public static volatile Function1 listener;

    /**
     * Null or blank events are dropped. The listener is read once into a local so a concurrent
     * reset cannot null it between check and call. Listener failures are swallowed
     * instead of propagating.
     */
    public static void reportLog(String logEvent) {
        if (logEvent == null) return;
        String s = StringUtils.isBlank(logEvent) ? null : logEvent;
        if (s == null) return;
        try {
            Function1 currentListener = listener;
            if (currentListener != null) {
                currentListener.invoke(s);
            }
        } catch (Throwable th) {
            // createFailure only wraps the throwable, and its result is discarded.
            ResultKt.createFailure(th);
        }
    }

    public static void startDownload(SubpackageDownloadInfo info, SubpackageRespBean respBean, String gameDir, IRunningGameInfo runningGameInfo, String parentSessionId) {
        // Every path ends with install mode SUPER, whether the task is new or already exists.
        InstallMode installMode = InstallMode.SUPER;
        Intrinsics.checkNotNullParameter(respBean, "respBean");
        ConcurrentHashMap concurrentHashMap = downloadTasks;
        // A task for this subpackage already exists: only update its mode
        if (concurrentHashMap.containsKey(info)) {
            LauncherDownloadTask delegate = (LauncherDownloadTask) concurrentHashMap.get(info);
            if (delegate != null) {
                delegate.setInstallMode(installMode);
            }
            return;
        }
        String url = info.getUrl();
        String path = info.getPath();
        String md5 = info.getMd5();
        // The task id is the decimal hashCode of the md5 string, so two infos with equal md5
        // values get the same id. A null md5 throws a NullPointerException here.
        LauncherDownloadTask downloadTask = HostBridge.createDownload(8, url, path, String.valueOf(md5.hashCode()));
        String c2 = MiscUtils.concatTriple(md5, ":", path);
        SubpackageBean subpackage = respBean.getSubpackage();
        // The size comes from the response's subpackage bean and is null when that bean is
        // missing.
        downloadTask.setMetadata("sdk-subpackage", c2, subpackage != null ? subpackage.getSizeBytes() : null, md5);
        downloadTask.showNotification = false;
        downloadTask.setInstallMode(installMode);
        downloadTask.callback = new SubpackageDownloadCallback(info, path, respBean, gameDir, runningGameInfo, parentSessionId);
        // The task is fully configured before it is published. If another caller published first,
        // that task wins: only its mode is updated, and this task is dropped without ever being
        // started.
        Object existing = concurrentHashMap.putIfAbsent(info, downloadTask);
        if (existing != null) {
            ((LauncherDownloadTask) existing).setInstallMode(installMode);
            return;
        }
        // Only the caller whose task was stored starts it and schedules the fetch, so each key
        // starts one download.
        downloadTask.start();
        DownloadTasks.scheduleVerifiedFetch("subpackage", url, md5, buildGameInfo(runningGameInfo, parentSessionId));
    }

    /**
     * Every field falls back when no game info is given: env becomes "release", autoTest becomes
     * false, and the rest become null. parentSessionId is passed through unchanged.
     */
    public static DownloadTrackBaseInfo buildGameInfo(IRunningGameInfo iRunningGameInfo, String parentSessionId) {
        String startEnvType;
        Integer packageId;
        String sessionId;
        String tapAppId;
        Boolean autoTest;
        String versionName;
        String appId;
        // Only a non-null info that reports develop yields "develop".
        if (iRunningGameInfo == null || !iRunningGameInfo.isDevelop()) {
            startEnvType = "release";
        } else {
            startEnvType = "develop";
        }
        if (iRunningGameInfo != null) {
            packageId = Integer.valueOf(iRunningGameInfo.getPackageId());
        } else {
            packageId = null;
        }
        if (iRunningGameInfo != null) {
            sessionId = iRunningGameInfo.getSessionId();
        } else {
            sessionId = null;
        }
        Integer versionId = iRunningGameInfo != null ? Integer.valueOf(iRunningGameInfo.getVersionId()) : null;
        if (iRunningGameInfo != null) {
            tapAppId = iRunningGameInfo.getTapAppId();
        } else {
            tapAppId = null;
        }
        // autoTest is a nullable Boolean, so a null returned by the info also becomes false.
        if (iRunningGameInfo == null || (autoTest = iRunningGameInfo.isAutoTest()) == null) {
            autoTest = Boolean.FALSE;
        }
        boolean booleanValue = autoTest.booleanValue();
        if (iRunningGameInfo != null) {
            versionName = iRunningGameInfo.getVersionName();
        } else {
            versionName = null;
        }
        if (iRunningGameInfo != null) {
            appId = iRunningGameInfo.getAppId();
        } else {
            appId = null;
        }
        Boolean isDebug = iRunningGameInfo != null ? Boolean.valueOf(iRunningGameInfo.isDebug()) : null;
        return new DownloadTrackBaseInfo(startEnvType, packageId, sessionId, versionId, parentSessionId, tapAppId, booleanValue, versionName, appId, isDebug, 1024);
    }

    public static void reportEvent(SubpackageDownloadState event) {
        StartupTasksCoroutine startupTasksCoroutine = new StartupTasksCoroutine(6, event);
        // The event goes to a StartupTasksCoroutine of kind 6 launched in downloadScope.
        // reportEvent returns without waiting for it to run.
        BuildersKt.launch(downloadScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> startupTasksCoroutine.run((Continuation) continuation));
    }

    public static Flow observeDownload(SubpackageDownloadInfo info) {
        // An existing flow is returned read-only, whether or not a task is still in downloadTasks.
        MutableStateFlow streamCapability = stateFlows.get(info);
        if (streamCapability != null) {
            return FlowKt.asStateFlow(streamCapability);
        }
        if (!downloadTasks.containsKey(info)) {
            // Unknown keys get a fresh flow that holds a failure with code -1. This flow is not
            // stored, so it is not linked to any task started later for the same key.
            return StateFlowKt.MutableStateFlow(new DownloadFailedEvent(info, -1, "Task not found"));
        }
        ConcurrentHashMap<SubpackageDownloadInfo, MutableStateFlow<SubpackageDownloadState>> concurrentHashMap = stateFlows;
        MutableStateFlow future = concurrentHashMap.get(info);
        if (future == null) {
            // The new flow holds null until a state is written to it.
            MutableStateFlow created = StateFlowKt.MutableStateFlow(null);
            // putIfAbsent settles the race: the caller that loses adopts the winner's flow, so all
            // observers of a key share one flow.
            MutableStateFlow putIfAbsent = concurrentHashMap.putIfAbsent(info, created);
            if (putIfAbsent == null) {
                future = created;
            } else {
                future = putIfAbsent;
            }
        }
        return FlowKt.asStateFlow(future);
    }

    static {
        DefaultErrorHandler coroutineExceptionHandler = DefaultErrorHandler.defaultHandler();
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
        // reportScope and downloadScope are two separate scopes on the IO dispatcher, each built
        // with DefaultErrorHandler.defaultHandler().
        reportScope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(coroutineExceptionHandler, ioDispatcher));
        downloadScope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(DefaultErrorHandler.defaultHandler(), ioDispatcher));
    }
}
