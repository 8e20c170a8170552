/*
 * Runs one of five suspend jobs selected by caseId: preloading a remote resource, downloading a
 * subpackage, collecting download progress, running a timed auto test that merges logs, or
 * starting a game engine. All jobs share seven untyped slots filled by the primary constructor.
 * Each job casts the slots it reads back to concrete types, so the slot order at construction must
 * match what the selected job expects. The two secondary constructors fill the slot layouts for
 * cases 3 and 1. The other cases depend on the caller passing the primary constructor's arguments
 * in the right positions.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.RemoteResourcesItemBean
import com.taptap.game.launcher.bean.SubpackageRespBean
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils

import java.io.File
import java.util.function.BooleanSupplier
import kotlin.coroutines.Continuation

import org.json.JSONObject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Several suspend blocks that share one set of captured values.
 *
 * @property caseId Selects which block [run] executes.
 */
class MiniAppLaunchCoroutine(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val seventh: Any?,
    val caseId: Int,
) {
    /**
     * Auto-test layout: app goes to the second slot, appId to the third, lifecycleKey to the sixth
     * and gitRevision to the seventh, matching the casts in runAutoTest; the other slots stay
     * null.
     */
    constructor(
        app: AutoTestPageListener,
        appId: String,
        lifecycleKey: AutoTestRun,
        gitRevision: String?,
    ) : this(null, app, appId, null, null, lifecycleKey, gitRevision, 3)

    /**
     * Subpackage layout for downloadSubpackage: listener moves to the seventh slot, after tag,
     * holder and scope, so the argument order here differs from the slot order.
     */
    constructor(
        info: SubpackageDownloadInfo,
        bean: SubpackageRespBean,
        dir: String,
        listener: ProgressTracker,
        tag: String,
        holder: BooleanHolder,
        scope: Continuation<Boolean>,
    ) : this(info, bean, dir, tag, holder, scope, listener, 1)

    /**
     * Any caseId outside 0 to 3, including negative values, falls through to launchGame; the
     * result is whatever the chosen job returns, which is Unit for the subpackage, collecting and
     * auto-test jobs.
     */
    suspend fun run(): Any? {
        return when (caseId) {
            0 -> preloadResource()
            1 -> downloadSubpackage()
            2 -> collectDownloadState()
            3 -> runAutoTest()
            else -> launchGame()
        }
    }

    private suspend fun preloadResource(): Any? {
        val item = first as RemoteResourcesItemBean
        val downloader = second as PackageDownloader
        val context = third as Context
        val dir = fourth as File
        val map = fifth
        val hashMap = sixth as HashMap<String, String>
        val listener = seventh as ProgressTracker

        ContainerLog.instance.d("OfflineTask", "preload resource start, url:" + item.url)
        // The resource task runs on the IO dispatcher rather than the caller's dispatcher; fifth
        // is passed on as a nullable string map.
        val result = withContext(Dispatchers.IO) { OfflineResourceTask(item, dir, downloader,
            listener, context, map as Map<String, String>?, hashMap).run() }

        ContainerLog.instance.d("OfflineTask", "preload resource end, url:${item.url}, result:$result")
        // The tracker is given the URL's outcome unconditionally once the task finishes, and the
        // same result is returned to the caller.
        listener.markDone(item.url, result)

        return result
    }

    private suspend fun downloadSubpackage(): Any? {
        val info = first as SubpackageDownloadInfo

        // The download is started before it is observed; its states go to a collector that also
        // holds the tag, holder and Boolean continuation, and collect suspends until the flow
        // completes.
        SubpackageDownloadManager.startDownload(
            info,
            (second as SubpackageRespBean).convertToSubpackageRespBeanOrigin(),
            third as String,
            null,
            null,
        )

        (SubpackageDownloadManager.observeDownload(info) as Flow<BaseErrorState?>).collect(DownloadStateCollector(seventh as ProgressTracker,
            fourth as String, fifth as BooleanHolder, sixth as Continuation<Boolean>, 1))
        return Unit
    }

    private suspend fun collectDownloadState(): Any? {
        val key = first as String
        val miniAppInfo = second as TapMiniAppInfo
        val miniApp = third as MiniAppBean?
        val version = fourth as VersionIdentifier
        // The raw cancellable continuation is wrapped before it is handed to the progress
        // collector, together with the key, launch args, app info and intent.
        val continuation = ResumableContinuation(fifth as CancellableContinuation<Result<String>>)
        val task = sixth as LaunchArgs
        val intent = seventh as Intent

        MiniAppDownloadManager.getDownloadState(version).collect(
            DownloadProgressCollector(
                key, task, continuation, miniAppInfo, miniApp, intent
            )
        )
        return Unit
    }

    private suspend fun runAutoTest(): Any? {
        val app = second as AutoTestPageListener
        val appId = third as String
        val lifecycleKey = sixth as AutoTestRun
        val gitRevision = seventh as String?
        val activity = app.activity
        val externalCacheDir = activity.externalCacheDir
        // Resolve <external cache>/console/<appId>, rejecting ids that could leave the console folder
        val autoTestRoot: File? =
            if (externalCacheDir == null || appId.isEmpty() || appId == "." || appId == ".." ||
                appId.any { it == '/' || it == '\\' || it == '\u0000' }
            ) {
                null
            } else {
                // Both paths are canonicalized, which resolves links and relative parts, and the
                // candidate is kept only if its direct parent is the console root; for appId
                // "game1" the result is <external cache>/console/game1. An exception during
                // resolution also yields null.
                runCatching {
                    val consoleRoot = File(externalCacheDir, "console").canonicalFile
                    val candidate = File(consoleRoot, appId).canonicalFile
                    if (candidate.parentFile == consoleRoot) candidate else null
                }.getOrNull()
            }
        if (autoTestRoot == null) {
            ContainerLog.instance.w(
                "SCEDradaBexAutoTest",
                "skip DradaBex auto test: invalid app id or external cache unavailable"
            )
            return Unit
        }
        app.autoTestState.put(lifecycleKey, AutoTestMetadataTask(autoTestRoot, gitRevision, activity))
        // isCurrent is checked after registering, after the delay, inside the helper lock and
        // before reporting, so a run that stops being current at any of those points ends early.
        if (!app.autoTestState.isCurrent(lifecycleKey)) {
            return Unit
        }

        // Waits durationSeconds before collecting logs; multiplying by the Long literal keeps the
        // milliseconds in Long arithmetic, so 30 seconds becomes 30000 ms.
        delay(lifecycleKey.durationSeconds * 1000L)
        if (!app.autoTestState.isCurrent(lifecycleKey)) {
            return Unit
        }
        val helperResult = runCatching {
            GameDebugLogUtil.INSTANCE.getOrCreateGameDebugLogHelper(activity, "sce", appId)
        }
        // A failure to obtain the debug log helper is only logged, and the run continues as if no
        // helper existed.
        helperResult.exceptionOrNull()?.let {
            ContainerLog.instance.e("SCEDradaBexAutoTest", "get DradaBex debug log helper failed", it)
        }
        val helper: IGameDebugLogHelper? = helperResult.getOrNull()
        val mergedLogFile = File(autoTestRoot, "console.log")
        // Without a helper, an empty list is merged into console.log with 0 as the CommitHandler's
        // last argument; with a helper, the collected logs are merged with 1. Either merge result
        // becomes runtimeLogReady.
        val runtimeLogReady = if (helper == null) {
            LogMerger.merge(
                emptyList(),
                mergedLogFile,
                CommitHandler(app, lifecycleKey, 0)
            )
        } else {
            // Locking on the helper serializes prepare, merge and delete for callers that share
            // that helper instance, and currency is checked again inside because waiting for the
            // lock may outlast this run.
            synchronized(helper) {
                if (!app.autoTestState.isCurrent(lifecycleKey)) {
                    return@synchronized false
                }
                val prepared = runCatching {
                    helper.prepareUploadLogFiles()
                }
                prepared.exceptionOrNull()?.let {
                    ContainerLog.instance.e("SCEDradaBexAutoTest", "prepare DradaBex auto-test logs failed", it)
                }
                // If preparing runtime files fails, the merge still proceeds with an empty runtime
                // list plus whatever collectLogs finds under filesDir.
                val runtimeFiles = prepared.getOrDefault(emptyList())
                val allLog = LogMerger.collectLogs(activity.filesDir, runtimeFiles)
                val exported = LogMerger.merge(
                    allLog,
                    mergedLogFile,
                    CommitHandler(app, lifecycleKey, 1)
                )
                // The upload folder is deleted after the merge whatever the merge returned; a
                // delete failure is only logged and leaves exported unchanged.
                runCatching { helper.deleteUploadLogFolder() }.exceptionOrNull()?.let {
                    ContainerLog.instance.e("SCEDradaBexAutoTest", "delete DradaBex upload log folder failed", it)
                }
                exported
            }
        }
        // A run replaced during merging skips the end event, so only a run that is still current
        // reports completion.
        if (!app.autoTestState.isCurrent(lifecycleKey)) {
            ContainerLog.instance.i("SCEDradaBexAutoTest", "drop stale auto test completion")
            return Unit
        }
        val sceController: IGamePageHost = app.activity
        val endInfo = JSONObject()
        val runningGameInfo: IRunningGameInfo = sceController.getRunningGameInfo()
        // endInfo is filled from the running game's info and the current snapshot before it is
        // sent as the end event.
        MediaUtils.fillGameInfoWithCas(endInfo, runningGameInfo, MediaUtils.getCasSnapshot())
        HostTrackerLogUtils.sendApm("minigame_auto_test_end", endInfo)
        ContainerLog.instance.i(
            "SCEDradaBexAutoTest",
            "auto test end, runtimeLogReady=$runtimeLogReady, path=${mergedLogFile.absolutePath}"
        )
        return Unit
    }

    private suspend fun launchGame(): Any? {
        val activity = second as Activity
        val miniApp = third as TapMiniAppInfo
        val continuation = fourth as BooleanSupplier?
        val holder = fifth as BooleanHolder?
        val timeoutState = sixth as WebglRuntimeLauncher
        val launchHelper = seventh as AuthCredential

        // A null start response selects the plain engine choice with a PipelineCoroutine callback.
        // A non-null response is passed through with a ConditionalCallback that also gets
        // continuation and holder. The SDK call's return value is this job's result.
        return when (val info = first as RuntimeStartV2Response?) {
            null -> {
                GameEngineLauncherSDK.chooseGameEngineToStart(
                    activity,
                    miniApp,
                    PipelineCoroutine(timeoutState, launchHelper, null, 1)
                )
            }

            else -> {
                GameEngineLauncherSDK.chooseGameEngineToStartWithResponse(
                    activity,
                    miniApp,
                    info,
                    ConditionalCallback(continuation, holder, timeoutState, launchHelper, null)
                )
            }
        }
    }
}
