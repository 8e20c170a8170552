package unnamed

import com.taptap.game.launcher.database.TapMiniAppDbInfo

/** Reads the main process's mini-app table (TapMiniAppDatabaseHolder's database). */
object MiniAppDbHelper {

    /** The newest stored version of the mini app in that environment, or null. */
    suspend fun queryDbInfo(miniAppId: String, env: String): TapMiniAppDbInfo? =
        TapMiniAppDatabaseHolder.getDatabase(AppContextHolder.appContext).getMiniAppDao()
            .loadLatestMiniAppInfo(miniAppId, env)

}
