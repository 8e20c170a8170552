package unnamed

import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.runtime.LoadResult
import java.io.File

/**
 * Loads an instant game from its installed release package, so that the container can start from
 * the local copy (the fast local load result) while the start request runs.
 */
internal object RuntimeLoader {

    /**
     * The load result of [pkg], or null when its folder is not the launcher's install folder of the
     * game or holds no files.
     */
    fun load(miniAppInfo: TapMiniAppInfo, pkg: TapMiniAppWithFullPackage): LoadResult? {
        val row = pkg.tapMiniApp
        if (!MiniAppLaunchHelper.isInstalledInstantGame(row)) return null
        val gameDir = File(row.dir)
        if (gameDir.list().isNullOrEmpty()) return null
        val gameInfo = row.gameInfo
        // A trailing separator makes buildLoadResult pass the folder as a file URI
        return MiniAppLaunchHelper.buildLoadResult(
            gameType = row.gameType,
            runtimeAppInfo = miniAppInfo,
            miniAppInfo = gameInfo?.miniApp,
            version = gameInfo?.version,
            gamePath = gameDir.absolutePath + "/",
            domains = gameInfo?.domains,
            success = pkg.findFullPackage()?.isFullPackage == true,
        )
    }
}
