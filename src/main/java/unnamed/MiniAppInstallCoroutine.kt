/*
 * Installs a downloaded mini-app package through the host bridge and reports its progress to
 * MiniAppDownloadManager as a started, success or failed state keyed by installKey. While the
 * install runs, installKey is marked true in completedOverrides, and both result handlers remove
 * that mark before they announce the outcome. On success, the installed package's file path and
 * the launch details are mapped into a database record, which is saved through MiniAppRepository.
 */
package unnamed

import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import java.io.File

suspend fun miniAppInstallCoroutine(
    miniApp: MiniAppBean,
    installKey: VersionIdentifier,
    packageFile: File,
    versionBean: MiniAppVersionBean,
    domainsBean: MiniAppDomainsBean?,
    channel: String,
    launchSource: String,
    installMode: InstallMode,
    installOptions: LaunchArgs?,
) {
    val miniAppId = miniApp.id
    val logTag = "InstantGameLaunch"

    // Mark the install as running and notify listeners
    AppLog.Logger2.d(logTag, "MiniAppDownloadManager.afterZipFileDownloaded: Starting install. miniAppId: $miniAppId")
    // The mark is set before the started state goes out, and it is removed again in both the
    // success and the failure handlers below.
    MiniAppDownloadManager.completedOverrides[installKey] = true
    MiniAppDownloadManager.launchCurrentTask(
        InstallStartedState(installKey)
    )

    // Every mode other than SUPER, including any mode added later, is passed to the host as a test
    // install.
    val isTestApp = installMode != InstallMode.SUPER
    HostBridge.currentImpl.installApp(packageFile, miniApp, versionBean, domainsBean, channel, isTestApp, installOptions)
        .onSuccess { packageInfo ->
            AppLog.Logger2.d(logTag, "MiniAppDownloadManager.afterZipFileDownloaded: Install success. miniAppId: $miniAppId")
            MiniAppDownloadManager.completedOverrides.remove(installKey)
            MiniAppDownloadManager.launchCurrentTask(
                InstallSuccess(installKey, packageInfo)
            )
            // Persist launch metadata
            MiniAppDbInfoMapper.create(
                packageInfo.file.absolutePath,
                launchSource,
                miniApp,
                versionBean,
                channel,
                "instant",
                domainsBean,
                null,
                null,
            )?.let { record ->
                MiniAppRepository.saveMiniAppInfo(record)
            }
        }
        .onFailure { throwable ->
            AppLog.Logger2.e(logTag, "MiniAppDownloadManager.afterZipFileDownloaded: Install failed. miniAppId: $miniAppId", throwable)
            MiniAppDownloadManager.completedOverrides.remove(installKey)
            MiniAppDownloadManager.launchCurrentTask(
                FailedState(
                    installKey,
                    throwable
                )
            )
        }
}
