package unnamed

import android.content.Context
import com.taptap.game.launcher.bean.RuntimeFilingCache
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.MiniGameType
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// The steps of GameLaunchManager.deleteByMiniAppIdAndAwait, each run on the IO dispatcher. Each
// factory takes, in the place where the compiled lambda took it, a continuation that nothing reads.

/**
 * Kind 0, before the game's container is stopped: drops its preload-launch entry, so that no launch
 * starts from the preloaded package while the delete runs. Any other kind, the last step: deletes
 * the game's records (packages, full packages, server version, preload entry) and its cached
 * filing info.
 */
fun MiniAppCleanupBlock(miniAppId: String, continuation: Continuation<*>?, kind: Int): suspend CoroutineScope.() -> Unit = {
    if (kind == 0) {
        MiniAppRepository.runOnDatabase { it.deletePreloadLaunchInfo(miniAppId) }
    } else {
        RuntimeFilingCache.INSTANCE.removeAll(miniAppId)
        MiniAppRepository.deleteMiniApp(miniAppId)
        MiniAppRepository.runOnDatabase { it.deletePackageRecords(miniAppId) }
    }
}

/**
 * Deletes an instant game's files once its container has stopped: its packages and download
 * directory, and its cache in every account's instant-game directory. Kind 0 runs for a game known
 * to be instant, kind 1 for a game of unknown type; both delete the same.
 */
fun InstantCleanupBlock(kind: Int, continuation: Continuation<*>?, context: Context, miniAppId: String): suspend CoroutineScope.() -> Unit = {
    AppLog.i("GameLaunch", "instant cleanup miniAppId=$miniAppId, knownType=${kind == 0}")
    GameLaunchManager.deleteInstantPackageFiles(context, miniAppId)
    GameFileUtil.deleteMultiAccountAppCache(miniAppId, GameFileUtil.getInstantGameDirs(context))
}

/**
 * Deletes an H5 game's cache in every account's H5 directory (the current account's, userIdMd5,
 * among them) once its container has stopped. Kind 0 runs for a game known to be H5, kind 1 for a
 * game of unknown type.
 */
fun H5CleanupBlock(
    context: Context,
    miniAppId: String,
    userIdMd5: String,
    continuation: Continuation<*>?,
    kind: Int,
): suspend CoroutineScope.() -> Unit = {
    AppLog.i("GameLaunch", "h5 cleanup miniAppId=$miniAppId, user=$userIdMd5, knownType=${kind == 0}")
    GameFileUtil.deleteMultiAccountAppCache(miniAppId, GameFileUtil.getH5GameDirs(context))
}

/**
 * When an SCE cache could not be deleted: removes the game's H5 and instant records and keeps its
 * SCE and game-tool ones, which still name the cache; one change notice goes out per removed type.
 */
fun MiniAppRowCleanupBlock(miniAppId: String, continuation: Continuation<*>?, kind: Int): suspend CoroutineScope.() -> Unit = {
    val rows = MiniAppRepository.listMiniAppVersions(miniAppId)
    val removed = ArrayList<TapMiniAppDbInfo>()
    for (info in rows) {
        if (info.gameType != MiniGameType.SCE && info.gameType != MiniGameType.GAME_TOOL) {
            removed.add(info)
        }
    }
    if (removed.isEmpty()) {
        AppLog.w(
            "GameLaunch",
            "cleanupNonSceDbRowsAndNotify: no H5/Instant rows to remove, miniAppId=" + miniAppId + ", totalRows=" + rows.size,
        )
    } else {
        for (info in removed) {
            MiniAppRepository.markVersionInactive(info.versionId, info.packageId, info.miniAppId, info.env)
        }
        for (type in removed.map { it.gameType }.toSet()) {
            MiniAppChangeNotifier.notifyChanged(miniAppId, type, MiniAppChangeType.REMOVED)
        }
    }
}

/**
 * Orders the stored packages of one game so that the newest is the greatest: kind 0 reads the
 * version, any other kind the package within it.
 */
class InstalledRecordSelector(private val kind: Int) : (TapMiniAppDbInfo) -> Comparable<*>? {
    override fun invoke(info: TapMiniAppDbInfo): Comparable<*>? = if (kind == 0) info.versionId else info.packageId
}
