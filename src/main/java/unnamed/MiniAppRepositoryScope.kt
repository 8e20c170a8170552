package unnamed

import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SCE start's stored mini-app info: what a cached start reads (the stored version and its
 * launch params) and the engine type a network start learns, saved in the background.
 */
object MiniAppRepositoryScope {

    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun loadCachedDbInfo(miniApp: TapMiniAppInfo): TapMiniAppDbInfo? {
        val miniAppId = miniApp.id?.takeIf { it.isNotEmpty() } ?: return null
        return MiniAppDbHelper.queryDbInfo(miniAppId, miniApp.env ?: "release")
    }

    /** Writes the engine type onto the stored row of the started version, when one is stored. */
    suspend fun saveSceEngineType(detail: RuntimeStartV2Response, engineType: String?) {
        val miniAppId = detail.miniApp.id.takeIf { it.isNotEmpty() } ?: return
        val dao = TapMiniAppDatabaseHolder.getDatabase(AppContextHolder.appContext).getMiniAppDao()
        val stored = dao.loadLatestMiniAppInfo(miniAppId, detail.envVersion) ?: return
        if (stored.versionId != detail.version.versionId || stored.sceEngineType == engineType) return
        dao.saveMiniAppInfo(stored.copy(sceEngineType = engineType))
    }
}
