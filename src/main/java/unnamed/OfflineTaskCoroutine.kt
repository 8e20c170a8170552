/*
 * Three suspend functions handle a mini app's offline resources. The first builds a GET to
 * /runtime/v1/offline-resources with optional query parameters and enqueues it. The second writes
 * resource records to per-app DAOs and removes stale local files. The third, an extension on
 * PackageDownloader, fetches package metadata, checks the local database, can wait for a
 * confirmation callback, then downloads the full package and sends track logs. preloadFullPackage
 * sets the downloader's finished flag from envVersion, and syncOfflineResources checks that flag
 * before doing any local-path work.
 */
package unnamed


import android.content.Context

import com.taptap.game.launcher.bean.FullPackResponse
import com.google.gson.JsonObject
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson

import java.io.File
import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Requests the offline resources of a mini app.
 */
public suspend fun fetchOfflineResources(
    type: String?,
    versionId: Int?,
    localVersionId: Int?,
    artifactId: Int?,
    miniAppId: String,
): Result<FullPackResponse> = runCatching {
    val params = mutableMapOf<String, String>()
    // "release" is never sent as a type: type "trial" adds type=trial, while "release" or null
    // adds no type key.
    type?.takeIf { it != "release" }?.let { params["type"] = it }
    versionId?.let { params["versionId"] = it.toString() }
    localVersionId?.let { params["localVersionId"] = it.toString() }
    artifactId?.let { params["artifactId"] = it.toString() }

    // Only non-null arguments reach the map, so each query key is added at most once.
    val param = ClientHolder.INSTANCE.getApi(miniAppId, null).get("/runtime/v1/offline-resources")
    for ((key, value) in params) {
        param.addQuery(key, value)
    }
    val parser = TapHttpParser.SdkDefaultParser<FullPackResponse>(null, InstantGameLambdas.parseFullPackResponse as (JsonObject?) -> FullPackResponse?)
    // The retry policy reuses the backoff handler of the same request parameter object.
    val call = TapHttpCall(param, parser, TapHttpRetry.SdkDefault(param.backoffHandler))
    call.enqueue()
}.onFailure { e ->
    AppLog.logger.e("MiniAppRequest", "/runtime/v1/offline-resources failed", e)
}

/**
 * Stores the offline resource records of [appId]; for release packages also
 * stores [recordsToAdd] and removes local files whose md5 is not in [keepMd5s].
 */
public suspend fun syncOfflineResources(
    context: Context,
    appId: String,
    resources: ArrayList<ResourceDbInfo>,
    downloader: PackageDownloader,
    recordsToAdd: List<LocalPathDbInfo>?,
    keepMd5s: List<String>?,
) {
    // Resource records are inserted whatever the downloader state, and nothing is inserted when no
    // DAO is returned for appId.
    OfflineCacheRegistry.resourceDao(context, appId)?.insertAll(resources)
    // In preloadFullPackage, finished is true only for envVersion "release", so local-path updates
    // and pruning run only for release packages.
    if (!downloader.finished) return

    if (recordsToAdd != null) {
        OfflineCacheRegistry.localPathDao(context, appId)?.let { dao ->
            withContext(Dispatchers.IO) { dao.upsertAll(recordsToAdd) }
        }
    }

    // A null keepMd5s skips pruning entirely, while an empty list marks every stored record as
    // stale.
    if (keepMd5s == null) return
    // delete local files whose md5 is no longer listed
    val localPathDao = OfflineCacheRegistry.localPathDao(context, appId)
    // With stored md5s a, b, c and keepMd5s [a], the records for b and c are stale.
    val staleRecords = localPathDao?.getAll()?.filter {
        !keepMd5s.contains(it.md5)
    }
    staleRecords?.forEach { record ->
        try {
            /**
             * A failed delete that returns false is not logged; only thrown exceptions reach the
             * catch block.
             */
            File(record.path).delete()
        } catch (e: Exception) {
            AppLog.logger.e("OfflineTask", "Failed to delete file: ${record.path}, error: ${e.message}")
        }
    }
    // When the DAO is missing, staleRecords is null and the function returns without deleting
    // anything.
    val staleMd5s = staleRecords?.map { it.md5 } ?: return
    withContext(Dispatchers.IO) { localPathDao?.deleteByMd5s(staleMd5s) }
}

/**
 * Downloads the full package described by [PackageDownloader.preloadInfo].
 */
public suspend fun PackageDownloader.preloadFullPackage() {
    AppLog.logger.i("OfflineTask", "preloadFullPackage start")

    val context = AppContextHolder.appContext
    val runtimeResponse = PackageDownloader.downloadFullPackageRequest(this, context, preloadInfo)
    if (runtimeResponse == null) {
        AppLog.logger.e("OfflineTask", "preloadFullPackage: response is null")
        reportDownloadFailed("response is null", false)
        return
    }

    val appId = runtimeResponse.miniApp?.id
    downloadSessionIdLabel = appId
    val downloadUrl = runtimeResponse.entryPackage?.url
    // A missing version becomes -1 for both versionId and packageId before activateVersion is
    // called.
    val versionId: Int = runtimeResponse.version?.versionId ?: -1
    val envVersion = runtimeResponse.envVersion
    finished = envVersion == "release"
    endTimeMillis = runtimeResponse.getDownloadSize()
    val packageId = runtimeResponse.version?.packageId ?: -1

    // 2. 参数校验
    if (appId.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) {
        // This check passes false as the second argument, while a failed download passes true.
        reportDownloadFailed("miniAppId or entryPackage is null", false)
        AppLog.logger.e("OfflineTask", "miniAppId or entryPackage is null")
        return
    }

    // 3. 查询数据库记录
    val dbInfo = MiniAppRepository.activateVersion(versionId, packageId, appId, envVersion)

    // 4. 如果已有全量包，直接返回
    val fullPackageInfo = dbInfo?.findFullPackage()
    // The early exit happens only when isFullPackage is exactly true, so a null dbInfo or record
    // goes on to download.
    if (fullPackageInfo?.isFullPackage == true) {
        AppLog.logger.i("OfflineTask", "preloadFullPackage: already has full package")
        reportDownloadFailed("already has full package", false)
        return
    }

    // call confirm block if set
    downloadBlock?.let { block ->
        val confirmed = suspendCancellableCoroutine<Boolean> { cont ->
            block.invoke(runtimeResponse) { accepted: Boolean ->
                cont.resume(accepted)
            }
        }
        // The coroutine stays suspended until the block calls its callback, and ends only if that
        // never happens and it is cancelled.
        if (!confirmed) {
            AppLog.logger.i("OfflineTask", "User declined download")
            // Declining removes this task, and no start log or download follows.
            OfflineDownloadManager.tasks.remove(this)
            return
        }
        AppLog.logger.i("OfflineTask", "User confirmed download")
    }

    val jsonObject = JSONObject()
    // The download size stored in endTimeMillis is passed as a track parameter together with the
    // session id.
    OfflineTrackHelper.fillTrackParams(
        jsonObject,
        trackOptions,
        null,
        downloadSessionId,
        endTimeMillis,
        "miniAppOfflineDownloadStart"
    )
    HostTrackerLogUtils.sendLog(jsonObject)

    // 5. 执行下载
    val success = PackageDownloader.downloadFullPackage(this, context, dbInfo?.tapMiniApp, runtimeResponse)
    AppLog.logger.i("OfflineTask", "preloadFullPackage end, result: $success")
    // Any exception thrown while reporting the result is caught here, so the function always
    // returns normally after the download.
    runCatching<Unit> {
        if (success) {
            PackageDownloader.reportDownloadComplete(this)
        } else {
            reportDownloadFailed("download fail", true)
        }
    }
}
