package unnamed

import com.taptap.instantgame.net.log.TapLogger

/**
 * 0 loads mini apps, 1 loads mini apps with full packages, and any other value loads preload
 * launches. Failures are logged and return an empty list, so errors look like no rows.
 */
suspend fun loadAllCoroutine(stub: TapMiniAppDatabaseStub, queryType: Int): List<Any> {
    when (queryType) {
        0 -> {
            val miniApps = runCatching { stub.database.miniAppDao.loadAll() }
                .onFailure { TapLogger.loge("TapMiniAppDatabase", "loadAllMiniAppInfo failed ", it) }
                .getOrNull()
            return miniApps ?: emptyList()
        }
        1 -> {
            val result = runCatching { stub.database.miniAppDao.allMiniAppsWithFullPackages() }
                .onFailure { TapLogger.loge("RelationQuery", "loadAllMiniAppsWithFullPackages failed ", it) }
                .getOrNull()
            return result ?: emptyList()
        }
        else -> {
            val launches = runCatching { stub.database.packageDao.loadAllPreloadLaunches() }
                .onFailure { TapLogger.loge("RelationQuery", "loadAllPreloadLaunches failed ", it) }
                .getOrNull()
            return launches ?: emptyList()
        }
    }
}
