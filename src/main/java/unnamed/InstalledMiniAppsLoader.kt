/*
 * Measures cache information for installed records across the fixed list of
 * GameCacheManager.typeGroups. load first launches one async measurement per record in every group
 * within the caller's scope, so all of them run at once. It then awaits them group by group, in
 * typeGroups order, and builds one InstalledAppGroup per group.
 */
package unnamed

import com.taptap.game.launcher.bean.InstalledMiniAppRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.Triple

class InstalledMiniAppsLoader(
    private val includeMiniGames: Boolean,
    private val installedRecords: Map<String, List<InstalledMiniAppRecord>>,
    private val cacheManager: GameCacheManager,
    private val probe: AppCacheInfo?
) {

    suspend fun load(scope: CoroutineScope): List<InstalledAppGroup> {
        // Start all loads first, then await them group by group
        val pending = GameCacheManager.typeGroups.map { (packageName, type) ->
            val shouldSkipEntry = type != "miniGame" && includeMiniGames
            val shouldMarkSkip = type != "miniGame"
            val tasks =
                if (shouldSkipEntry) {
                    emptyList()
                } else {
                    // A package with no records yields no tasks, so its group gets an empty file
                    // list.
                    installedRecords[packageName].orEmpty().map { record ->
                        scope.async {
                            cacheManager.measureApp(packageName, record, probe)
                        }
                    }
                }
            Triple(Pair(packageName, type), Pair(shouldMarkSkip, shouldSkipEntry), tasks)
        }
        return pending.map { (names, flags, tasks) ->
            val files = tasks.awaitAll()
            InstalledAppGroup(names.first, names.second, flags.first, flags.second, files)
        }
    }
}
