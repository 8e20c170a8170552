package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.taptap.h5game.container.H5GameActivity
import com.taptap.instantgame.capability.dependency.controller.IH5GameController
import com.taptap.instantgame.capability.dependency.controller.IInstantGameController
import com.u3d.webglhost.runtime.TJHost

/**
 * The H5 and instant-game controllers the controller proxies are given (SCE has SceGameLauncher).
 * Games start in their container activities with the caller's extras (the app id added when they
 * lack it); a stop is the container's own stop broadcast (H5) or its process slot (instant); a
 * cache delete removes the app's per-account temp folders under that runtime's game folders.
 */
object ControllerDelegates {

    @JvmField
    val h5: IH5GameController = object : IH5GameController {
        override fun startH5Game(context: Context, appId: String, extra: Bundle?): Boolean =
            startContainer(context, H5GameActivity::class.java, appId, extra)

        override fun stopH5Game(context: Context, appId: String) {
            // H5GameActivity finishes on this broadcast when the id is its own
            context.sendBroadcast(
                Intent("com.taptap.STOP_H5_GAME").setPackage(context.packageName).putExtra("gameId", appId)
            )
        }

        override fun deleteH5AppCache(context: Context, appId: String, launchParams: String) {
            GameFileUtil.deleteMultiAccountAppCache(appId, GameFileUtil.getH5GameDirs(context))
        }
    }

    @JvmField
    val instantGame: IInstantGameController = object : IInstantGameController {
        override fun getHostCommitId(): String = TJHost.getCommitId()

        override fun isInstantGameRunning(): Boolean =
            InstantGameProcessManager.processMap.values.any { it.state == CacheState.RUNNING }

        override fun startInstantGame(context: Context, appId: String, bundle: Bundle?): Boolean {
            // A slot already running this game is reused; otherwise a free or the oldest one
            val activity = InstantGameProcessManager.acquireActivity(appId, false) ?: return false
            return startContainer(context, activity, appId, bundle)
        }

        override fun stopInstantGame(context: Context, appId: String) {
            InstantGameProcessManager.findRunningActivity(appId, true)
        }

        override fun stopAllInstantGame() {
            val context = AppContextHolder.appContext ?: return
            InstantGameProcessManager.processMap.keys.forEach {
                InstantGameProcessManager.killGameProcesses(context, it)
            }
        }

        override fun deleteMiniAppCache(context: Context, appId: String) {
            GameFileUtil.deleteMultiAccountAppCache(appId, GameFileUtil.getInstantGameDirs(context))
        }
    }

    private fun startContainer(context: Context, activity: Class<*>, appId: String, extra: Bundle?): Boolean {
        val intent = Intent(context, activity)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        extra?.let(intent::putExtras)
        // The launcher's extras already name the app (its callers pass the scene as appId)
        if (extra?.containsKey("appId") != true) {
            intent.putExtra("appId", appId)
        }
        return runCatching { context.startActivity(intent) }.isSuccess
    }
}
