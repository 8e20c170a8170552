package unnamed

import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.runtime.LoadResult
import java.io.File

/**
 * Loads an instant game from its installed release package, so that the container can start from
 * the local copy (the fast local load result) while the start request runs.
 */
internal object RuntimeLoader {
    private val gson = Gson()

    /**
     * The load result of [pkg], under the keys the launch's own results use; null when its game
     * folder is gone or empty.
     */
    fun load(miniAppInfo: TapMiniAppInfo, pkg: TapMiniAppWithFullPackage): LoadResult? {
        val row = pkg.tapMiniApp
        val gameDir = File(row.dir)
        if (gameDir.list().isNullOrEmpty()) return null
        val gameInfo = row.gameInfo
        val gamePath = Uri.fromFile(gameDir).toString()
        val extras = Bundle()
        extras.putString("appId", miniAppInfo.ext.tapAppId ?: row.tapAppId)
        extras.putString("miniAppId", row.miniAppId)
        extras.putString("miniAppName", gameInfo?.miniApp?.name)
        extras.putInt("miniAppVersion", row.versionId)
        extras.putInt("versionId", row.versionId)
        extras.putInt("packageId", row.packageId)
        extras.putString("versionName", row.versionName)
        extras.putString("sessionId", miniAppInfo.ext.sessionId)
        extras.putString("startScene", miniAppInfo.ext.startScene)
        extras.putBoolean("isDevelop", false)
        extras.putString("device_orientation", row.orientation)
        extras.putString("gameName", gameInfo?.miniApp?.name)
        extras.putString("gameIcon", gameInfo?.miniApp?.iconUrl)
        extras.putString("gameFilePath", gamePath)
        extras.putBoolean("isFullPackage", pkg.findFullPackage()?.isFullPackage == true)
        gameInfo?.domains?.let { domains -> runCatching { gson.toJson(domains) }.getOrNull()?.let { extras.putString("domains", it) } }
        return LoadResult(true, 0, gamePath, gameInfo?.miniApp?.name, gameInfo?.miniApp?.iconUrl, row.gameType, extras)
    }
}
