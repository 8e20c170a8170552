package unnamed

import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions

/**
 * 执行离线预加载任务
 */
internal suspend fun runOfflinePreload(
    launchArgs: FullPackagePreloadInfo,
    callback: ProgressCallback?,
    callback2: Function2<Any?, Any?, Any?>?,
    source: OfflineTrackOptions,
) {
    val miniAppId = launchArgs.miniAppId
    val offlineJobSignal = OfflineJobSignal(miniAppId)
    callback?.let { offlineJobSignal.callbacks.add(it) }
    val confirmStub = callback2?.let { FullPackConfirmStub(it) }
    // The signal is stored before the preload call and replaces any earlier one for the same id.
    InstantOfflineManager.pendingPreloads[miniAppId] = offlineJobSignal
    // A failure, or a null main process, goes to the callbacks as an error, and the stored signal
    // is dropped.
    runCatching {
        checkNotNull(MainProcessLoader.load()) { "no main process" }.preloadPackage(launchArgs, offlineJobSignal, confirmStub, source)
    }.onFailure {
        InstantOfflineManager.pendingPreloads.remove(miniAppId, offlineJobSignal)
        offlineJobSignal.onError(0, it.message)
    }
}
