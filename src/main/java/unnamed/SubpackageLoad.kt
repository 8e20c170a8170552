@file:JvmName("SubpackageLoad")

package unnamed

import android.net.Uri
import com.google.gson.JsonObject
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageRespBean
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo
import com.taptap.instantgame.capability.dependency.launcher.PreDownloadListener
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import java.io.File
import kotlinx.coroutines.flow.first

/**
 * The download step of a game's subpackage task (its new state's start): the mini-game server
 * names the subpackage (its load-subpackage answer), the subpackage download manager fetches it
 * and unpacks it under the game's folder, and the task tells its listeners the progress and the
 * end. The zip is saved beside the game folder, as the offline preload saves its subpackages.
 */
suspend fun loadSubpackage(task: PreDownloadTaskStub) {
    val req = task.reqInfo
    val bean = runCatching {
        val param = ClientHolder.INSTANCE.getApi(req.gameId, null).get(task.loadSubpackagePath)
        param.addQuery("versionId", req.versionId.toString())
        param.addQuery("packageId", req.packageId.toString())
        param.addQuery("name", req.subpackageName)
        val parser = TapHttpParser.SdkDefaultParser<SubpackageRespBean>(null, InstantGameLambdas.parseSubpackageResponse as (JsonObject?) -> SubpackageRespBean?)
        TapHttpCall(param, parser, TapHttpRetry.SdkDefault(param.backoffHandler)).enqueue()
    }.getOrElse {
        task.reportFailure(-1, "load-subpackage failed: " + it.message, true)
        return
    }
    val url = bean.subpackage?.url
    val md5 = bean.subpackage?.md5
    if (url.isNullOrEmpty() || md5.isNullOrEmpty()) {
        task.reportFailure(-1, "subpackage has no url or md5", true)
        return
    }
    val gameDir = File(Uri.parse(req.gameFilePath).path ?: "")
    val info = SubpackageDownloadInfo(url, File(gameDir.parentFile ?: gameDir, "$md5.zip").absolutePath, md5)
    task.downloadId = md5
    SubpackageDownloadManager.startDownload(info, bean, req.gameFilePath, task.runningGameInfo, task.traceId)
    // The flow keeps its last state, so a download that already ended answers at once
    val last = SubpackageDownloadManager.observeDownload(info).first { state ->
        if (state is SubpackageDownloadProgress && state.totalBytes > 0) {
            val percent = (state.downloadedBytes * 100 / state.totalBytes).toInt()
            task.listeners.forEach { (it as PreDownloadListener).onProgress(percent, state.downloadedBytes, state.totalBytes) }
            task.broadcastToListeners { (it as DownloadCallback).onProgress(percent, state.downloadedBytes, state.totalBytes) }
        }
        state is SubpackageDownloadTask || state is SubpackageDownloadRequest || state is DownloadFailedEvent
    }
    when (last) {
        is SubpackageDownloadTask -> task.onSuccess()
        // The unpack step's failure carries its code (10001 size, 10002 md5, 10003 unzip) and message
        is SubpackageDownloadRequest -> task.reportFailure(last.retryCount, last.subpackageName, true)
        is DownloadFailedEvent -> task.reportFailure(last.code, last.message, true)
    }
}
