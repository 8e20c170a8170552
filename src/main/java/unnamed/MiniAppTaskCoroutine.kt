package unnamed

import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Launcher coroutine bodies picked by kind: 11 stores a mini app's local path record and 12 its
 * resource record in its offline index (MainProcessStub, for a game process), 13 starts the
 * offline package preload of a game whose stored package is another version (the offline tip on
 * Wi-Fi).
 */
class MiniAppTaskCoroutine(
    private val first: Any?,
    private val second: Any?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            11 -> localPathDao()?.insert(second as LocalPathDbInfo)
            12 -> resourceDao()?.insert(second as ResourceDbInfo)
            13 -> GameLaunchHelper.preloadOfflinePackage(second as IRunningGameInfo)
            else -> throw IllegalArgumentException("MiniAppTaskCoroutine kind $kind")
        }
    }

    private fun localPathDao() =
        AppContextHolder2.mApplicationContext?.let { OfflineCacheRegistry.localPathDao(it, first as String) }

    private fun resourceDao() =
        AppContextHolder2.mApplicationContext?.let { OfflineCacheRegistry.resourceDao(it, first as String) }
}
