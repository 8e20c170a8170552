package unnamed

import com.taptap.game.launcher.bean.RuntimeFilingInfo
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource

/**
 * Launches a mini-game from its stored package (NormalLaunchMode's cache path; QuickLaunchMode's
 * precheck of a stored instant game): the stored record makes the load result, which the task
 * hears as a LOCAL load.
 */
object CacheGameLauncher {

    /** @return whether the stored package can run (false: the task hears a failed load). */
    fun launch(
        launchTask: LaunchArgs,
        miniAppInfo: TapMiniAppInfo,
        fullPackage: TapMiniAppWithFullPackage,
        filingInfo: RuntimeFilingInfo?,
    ): Boolean {
        val dbInfo = fullPackage.tapMiniApp
        val gameInfo = dbInfo.gameInfo
        // An instant game runs only from its own install dir; a record pointing elsewhere is no
        // package (a null path fails the load)
        val installed = dbInfo.gameType != "instant" || MiniAppLaunchHelper.isInstalledInstantGame(dbInfo)
        val result = MiniAppLaunchHelper.buildLoadResult(
            dbInfo.gameType,
            miniAppInfo,
            gameInfo?.miniApp,
            gameInfo?.version,
            if (installed) dbInfo.uniquePath else null,
            dbInfo.env == "develop",
            gameInfo?.domains,
            offlineSupported = gameInfo?.version?.offlineSupported,
            success = fullPackage.findFullPackage() != null,
            deviceOrientation = dbInfo.orientation,
        )
        result.extras?.putString("icp_number", filingInfo?.icpNumber)
        result.extras?.putString("icp_entity_name", filingInfo?.icpEntityName)
        if (installed) {
            launchTask.setLoadingState(LoadingUIBean.GameLoading)
        }
        MiniAppLaunchHelper.trackLoad(launchTask, LoadedDataSource.LOCAL, result, miniAppInfo.id.orEmpty())
        return installed
    }
}
