/*
 * Reads the newest mini-app record, either alone or with its full package relation, for one
 * package name and build type. A null build type is queried as "release", and any Throwable is
 * logged and returned as null.
 */
package unnamed

import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.net.log.TapLogger

/**
 * 加载最新的小游戏信息，失败时记录日志并返回 null
 */
class LoadLatestMiniAppCoroutine(private val repository: TapMiniAppDatabaseStub,private val packageName: String, private val buildType: String?) {
    suspend fun loadLatestMiniAppInfo(): TapMiniAppDbInfo? {
        return try {
            repository.database.getMiniAppDao().loadLatestMiniAppInfo(
                packageName,
                buildType ?: "release"
            )
        } catch (t: Throwable) {
            TapLogger.loge("TapMiniAppDatabase", "loadLatestMiniAppInfo failed ", t)
            null
        }
    }

    /**
     * Same fallback and null-on-failure handling as loadLatestMiniAppInfo, but logged under the
     * RelationQuery tag.
     */
    suspend fun loadLatestMiniAppWithFullPackage(): TapMiniAppWithFullPackage? {
        return try {
            repository.database.getMiniAppDao().loadLatestMiniAppWithFullPackage(
                packageName,
                buildType ?: "release"
            )
        } catch (t: Throwable) {
            TapLogger.loge("RelationQuery", "loadLatestMiniAppWithFullPackage failed ", t)
            null
        }
    }
}
