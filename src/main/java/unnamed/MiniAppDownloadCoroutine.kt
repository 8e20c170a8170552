/*
 * Downloads a mini-app package from its entry URL to a local path, installs it, and returns the
 * installed package info, or null as soon as any step fails. The inputs are checked first. Then
 * the old package's parent directory is cleared so the new download starts empty. Unless
 * skipReport is set, RES_DOWN_START and RES_DOWN_END are dispatched on the recorder around the
 * download, and the recorder's game info is told when the download starts and completes.
 */
package unnamed

import android.content.Intent

import com.taptap.game.launcher.bean.MiniAppPackageInfo
import com.taptap.game.launcher.mode.DevelopLaunchMode
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils

suspend fun downloadMiniApp(
    miniApp: MiniAppBean?,
    version: MiniAppVersionBean?,
    entryPackage: MiniAppEntryPackageBean?,
    envVersion: String,
    skipReport: Boolean,
    recorder: LaunchArgs,
    task: DevelopLaunchMode,
    callback: ((LoadingUIBean) -> Unit)?,
    intent: Intent,
    domains: MiniAppDomainsBean?
): MiniAppPackageInfo? {
    val logger = ContainerLog.logger
    val miniAppId = miniApp?.id
    version?.packageId
    val packageUrl = entryPackage?.url
    // This check runs before the URL check, so a missing id fails first; a non-empty id also means
    // miniApp is non-null, which the later miniApp!! relies on.
    if (miniAppId.isNullOrEmpty()) {
        logger.e("downloadApp failed: miniAppId = is null")
        return null
    }
    logger.d("downloadApp: miniAppId = $miniAppId")
    if (packageUrl.isNullOrEmpty()) {
        logger.e("downloadApp failed: packageUrl is null")
        return null
    }
    val appPackage = DownloaderUtils.INSTANCE.getAppPackage(AppContextHolder.appContext, miniApp, version, envVersion)
    // Remove any previous package directory before downloading
    runCatching {
        // The whole parent directory is deleted, not just the package file, and any failure while
        // deleting is swallowed so the download still goes ahead.
        val parentFile = appPackage?.parentFile
        if (parentFile != null && parentFile.exists()) {
            parentFile.deleteRecursively()
        }
    }
    val appPackagePath = appPackage?.absolutePath
    logger.d("downloadApp: appPackagePath = $appPackagePath")
    if (appPackagePath.isNullOrEmpty()) {
        logger.e("downloadApp failed: appPackagePath is null")
        return null
    }
    // If recorder is not a LaunchTaskBinder, the cast throws inside runCatching and the
    // notification is skipped without failing the download.
    runCatching {
        (recorder as LaunchTaskBinder).getGameInfo()?.onDownloadStarted(task.getParamBundle(miniApp, intent))
    }
    if (!skipReport) {
        recorder.dispatchLaunch(LaunchOption.RES_DOWN_START)
    }
    // Comparing with true makes a null result count as a failed download.
    val downloaded = task.downloadAppSync(
        packageUrl,
        appPackagePath,
        miniApp!!.id,
        callback,
        recorder,
        miniApp,
        intent
    ) == true
    if (!downloaded) {
        logger.e("downloadApp failed: download failed")
        return null
    }
    if (!skipReport) {
        recorder.dispatchLaunch(LaunchOption.RES_DOWN_END)
    }
    callback?.invoke(LoadingUIBean.Installing)
    val packageInfo = task.installApp(appPackage, miniApp, version, envVersion, domains, recorder, intent) as MiniAppPackageInfo?
    val reportInstall = !skipReport && envVersion == "release"
    if (packageInfo == null) {
        logger.e("downloadApp failed: install failed")
        if (reportInstall) {
            MainProcessHolder.onAppInstalled(miniAppId, "instant", false)
        }
        return null
    }
    if (reportInstall) {
        MainProcessHolder.onAppInstalled(miniAppId, "instant", true)
    }
    logger.d("downloadApp succeed")
    runCatching {
        (recorder as LaunchTaskBinder).getGameInfo()?.onDownloadComplete(task.getParamBundle(miniApp, intent))
    }
    return packageInfo
}
