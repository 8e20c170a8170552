/*
 * Either clears one mini app's data or rebuilds the installed-game list for a type. Modes 0 and 1
 * remove its download tasks and clear its offline resources, caches and registry entry. Other
 * modes list the stored versions and keep the newest record per miniAppId. The survivors are then
 * published as installed games, or, for "game_tool" and "sce", their resolved paths are sent for a
 * size query.
 */
package unnamed

import android.content.Context
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy
import kotlinx.coroutines.launch

internal class ClearMiniAppCacheJob(
    private val mode: Int,
    private val miniAppId: String,
    private val context: Context
) {
    suspend operator fun invoke() {
        when (mode) {
            0, 1 -> {
                MiniAppDownloadManager.removeTasksByMiniAppId(miniAppId)
                OfflineResManager.prepareResources(miniAppId)
                OfflineCacheRegistry.clearCache(miniAppId)
                InstantGameControllerProxy.deleteMiniAppCache(context, miniAppId)
                AuthoritativeRegistry.clearAuthoritative(context, miniAppId)
            }
            else -> {
                // The argument is used as a type; grouping by each record's own miniAppId lets one
                // call return several apps.
                val allVersions = MiniAppRepository.listMiniAppVersions(miniAppId)
                val groupedMap = mutableMapOf<String, MutableList<TapMiniAppDbInfo>>()
                allVersions.forEach {
                    val key = it.miniAppId
                    val list = groupedMap.getOrPut(key) { mutableListOf() }
                    list.add(it)
                }
                // 每个 miniAppId 只保留一条记录
                val muxedfile = ArrayList<TapMiniAppDbInfo>()
                groupedMap.values.forEach { list ->
                    val targetApp = list.maxWithOrNull(
                        compareBy<TapMiniAppDbInfo>({ it.versionCode }, { it.updateTime })
                    )
                    if (targetApp != null) {
                        muxedfile.add(targetApp)
                    }
                }

                val isSCE = (miniAppId == "game_tool" || miniAppId == "sce")
                val gamePaths = if (isSCE) {
                    // Records whose dir resolves to no path are left out of gamePaths but stay
                    // among the survivors.
                    muxedfile.mapNotNull { info ->
                        val path = AuthoritativeRegistry.resolveGamePath(info.dir)
                        if (path != null) info.miniAppId to path else null
                    }.toMap()
                } else {
                    emptyMap()
                }
                GameLauncherLog.logger.d(
                    "GameLaunch",
                    "loadInstalledGameWithType type=$miniAppId raw=${allVersions.size} survivors=${muxedfile.size}"
                )
                if (!isSCE) {
                    val games = muxedfile.map { toInstalledGame(it, false) }
                    // Publishing is launched in the registry's scope, so invoke returns before the
                    // games are published.
                    AuthoritativeRegistry.scope.launch {
                        AuthoritativeRegistry.publishInstalledGames(games)
                    }
                } else {
                    val bakmuxedfile = gamePaths.values.toList()
                    // If no path resolved, all survivors are published with the flag set to true,
                    // and no sizes are fetched.
                    if (bakmuxedfile.isEmpty()) {
                        val games = muxedfile.map { toInstalledGame(it, true) }
                        AuthoritativeRegistry.scope.launch {
                            AuthoritativeRegistry.publishSceGames(games)
                        }
                    } else {
                        // The callback passes the survivors, the id-to-path map and the sizes back
                        // to the registry together.
                        SCEGameControllerProxy.getInstalledDradaBexGameSizes(context, bakmuxedfile) { sizes ->
                            AuthoritativeRegistry.onInstalledDradaBexGameSizes(muxedfile, gamePaths, sizes)
                        }
                    }
                }
            }
        }
    }

}
