package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * GameCacheManager.scanGroups' IO pass: reads the installed apps and measures them by type. Null
 * when the installed apps cannot be read.
 */
class ScanTask(
    private val manager: GameCacheManager,
    private val sessionActive: Boolean,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> List<InstalledAppGroup>? {
    override suspend fun invoke(scope: CoroutineScope): List<InstalledAppGroup>? {
        val records = manager.storage.loadAllInstalledGameRecords().getOrNull() ?: return null
        // No probe: each record's folders are listed afresh
        return InstalledMiniAppsLoader(sessionActive, records.groupBy { it.gameType }, manager, null).load(scope)
    }
}
