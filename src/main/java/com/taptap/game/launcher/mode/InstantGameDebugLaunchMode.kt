/*
 * Launches an instant game from a developer package. handleLaunchGame confirms the app's develop
 * status, downloads the package zip into a per-app cache folder, unzips it and hands a LoadResult
 * to the LaunchArgs under the key "LOCAL". The private path helpers build that folder as <external
 * cache>/instantgame/<id>/debug, which holds package.zip and the unzipped game folder. Every
 * failed step reports through onLoadFail and stops the launch. downloadAppSync turns the host
 * download callback into a suspending call that returns a Boolean.
 */
package com.taptap.game.launcher.mode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.taptap.game.launcher.bean.CheckIsDevelopResponse
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.utils.ZipUtils
import com.taptap.lite.R
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiMarker
import unnamed.CoroutineUtil
import unnamed.SuspendingDownloadListener
import unnamed.HostBridge
import unnamed.LaunchArgs
import unnamed.LaunchGameHandler
import unnamed.ContainerLog
import unnamed.AppContextHolder2
import unnamed.ThemisSdkUtils

/**
 * One instance serves a single mini app, whose ext.packageUrl and id drive the whole launch.
 */
@ApiMarker
class InstantGameDebugLaunchMode(val miniAppInfo: TapMiniAppInfo, val scope: CoroutineScope = ThemisSdkUtils.createMainScope()) :
    LaunchMode(), LaunchGameHandler {

    /**
     * The steps run in this order: check the inputs, confirm develop status, clear the old debug
     * folder, download, unzip, then report. A missing packageUrl, or a null or empty id, fails
     * before any network or disk work.
     */
    override suspend fun handleLaunchGame(intent: Intent, launchArgs: LaunchArgs) {
        val packageUrl = miniAppInfo.ext.packageUrl ?: return onLoadFail(launchArgs)
        val applicationContext = AppContextHolder2.mApplicationContext
        val miniAppId = miniAppInfo.id?.takeIf { it.isNotEmpty() } ?: return onLoadFail(launchArgs)
        // A failed check becomes null through getOrNull and is handled below like a denied one.
        val response: CheckIsDevelopResponse? = CoroutineUtil.checkIsDevelop(miniAppId).getOrNull()
        ContainerLog.logger.debug("requestRuntimeStart, response = $response")
        if (response == null || !response.isDevelop) {
            onLoadFail(launchArgs)
            // Launch modes run on the IO dispatcher; a toast needs a looper thread.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    applicationContext,
                    applicationContext.getString(R.string.ig_error_no_test_permission),
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
        // The package path is .../instantgame/<id>/debug/package.zip. The whole debug folder is
        // wiped first, so a stale zip or unpacked game from an earlier run is never reused. Errors
        // during deletion are swallowed and the launch goes on.
        val packageFile = getAppPackage(applicationContext, miniAppId)
        runCatching {
            val dir = packageFile?.parentFile ?: return@runCatching
            if (dir.exists()) {
                dir.deleteRecursively()
            }
        }
        val packageFilePath = packageFile?.absolutePath ?: return onLoadFail(launchArgs)
        if (packageFilePath.isEmpty()) {
            onLoadFail(launchArgs)
            return
        }
        // Progress is a fraction of the total, e.g. 512 of 2048 bytes gives 0.25, clamped to
        // [0, 1].
        val ret = downloadAppSync(packageUrl, packageFilePath, miniAppId, onProgress = { current, total ->
            val percent = (current / total.toFloat()).coerceIn(0f, 1f)
            launchArgs.setLoadingState(
                LoadingUIBean.Downloading(
                    percent
                )
            )
        })
        if (!ret) {
            onLoadFail(launchArgs)
            return
        }
        // The game unpacks next to the zip, at .../instantgame/<id>/debug/game, so the wipe above
        // also clears it on the next launch.
        val path = packageFile?.parentFile?.absolutePath + "/game"
        val pubDir = File(path)
        kotlin.runCatching { ZipUtils.unzipFile(packageFile, pubDir) }.onFailure {
            onLoadFail(launchArgs)
            return
        }
        val loadResult = LoadResult().apply {
            gamePath = "file://" + pubDir.absolutePath
            this.gameType = "instant"
            this.extras = Bundle().apply {
                putBoolean("isDevelop", true)
            }
        }
        launchArgs.onLoadResult("LOCAL", loadResult)

    }

    /**
     * This uses the same "LOCAL" key as the success path, so the receiver gets the failure where
     * it expects the game. Only success and gameType are set.
     */
    private fun onLoadFail(launchArgs: LaunchArgs) {
        launchArgs.onLoadResult(
            "LOCAL", LoadResult().apply {
                success = false
                gameType = "instant"
            }
        )
    }

    private fun getAppPackageDir(context: Context, gameId: String?): String? {
        return getAppRootDir(context, gameId)?.absolutePath?.plus("/debug")
    }

    private fun getAppPackage(context: Context, appId: String?): File? {
        val packageDir = getAppPackageDir(context, appId) ?: return null
        return File("$packageDir/package.zip")
    }

    /**
     * This uses app-specific external cache storage, which the system may clear.
     */
    private fun getRootDir(context: Context): String {
        val cacheDir = context.externalCacheDir
        return cacheDir?.absolutePath + "/instantgame"
    }

    /**
     * A null or empty id gives null, and getAppPackageDir and getAppPackage pass that null on.
     */
    private fun getAppRootDir(context: Context, gameId: String?): File? {
        return if (gameId.isNullOrEmpty()) null else File("${getRootDir(context)}/$gameId")
    }

    /**
     * suspendCoroutine holds handleLaunchGame until the listener resumes the continuation, so
     * unzipping starts only after the download has ended. A listener that never resumes it leaves
     * the launch suspended.
     */
    private suspend fun downloadAppSync(
        downloadUrl: String, destPath: String, miniAppId: String,
        onProgress: ((Long, Long) -> Unit)? = null,
    ): Boolean {
        ContainerLog.logger.debug("downloadAppSync start, miniAppId = $miniAppId")
        return suspendCoroutine { continuation ->
            val download = HostBridge.createDownload(12, downloadUrl, destPath, null).also {
                it.isSync = true
                // Kind 1 of the launcher's download listener: progress to onProgress, then true
                // on completion and false on an error or a pause.
                it.callback = SuspendingDownloadListener(miniAppId, continuation, onProgress)
            }
            // The callback is attached in the also block before start, so no event from the
            // download can arrive without a listener.
            download.start()
        }
    }
}
