package unnamed

import com.taptap.game.launcher.bean.DeleteMiniAppResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The deletion GameCacheManager.deleteGame runs under its timeout: kind 0 (automatic) only
 * deletes, kind 1 (manual) also drops the app's record and ends the background count.
 */
class DeleteTask(
    private val manager: GameCacheManager,
    private val appId: String,
    private val type: String,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> DeleteMiniAppResult {
    override suspend fun invoke(scope: CoroutineScope): DeleteMiniAppResult =
        DeleteMiniAppCoroutine(kind, manager, appId, type).run() as DeleteMiniAppResult
}
