package unnamed

import kotlin.jvm.internal.Ref

import android.content.Context

import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.openapis.internal.bean.WxPrivacyBean
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo

import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Starts [block] in this scope, records the job in [holder] and [session] and awaits it.
 * A non-null result is cached in [session]; otherwise [fallback] supplies the value.
 */
public suspend fun CoroutineScope.runWithSession(
    holder: Ref.ObjectRef<Any?>,
    session: OfflineDownloadSession,
    fallback: ValueFunction,
    resultHolder: Ref.ObjectRef<Any?>,
    block: ValueFunction,
): Any? {
    val job = async {
        block.invoke().also { resultHolder.element = it }
    }
    // The job is published before awaiting so other code can reach and cancel it while it runs.
    holder.element = job
    synchronized(session.lock) {
        session.pendingJob = job
    }
    // If this scope is still active, only the job was cancelled, so the result becomes null and
    // the fallback supplies the value instead.
    val result = try {
        job.await()
    } catch (e: CancellationException) {
        // only swallow the cancellation of the job itself, not of this scope
        if (!isActive) throw e
        null
    }
    // Only a non-null result is cached. The hit count and cached value change together under the
    // session lock.
    if (result != null) {
        synchronized(session.lock) {
            session.hitCount += 1L
            session.cachedValue = result
            return result
        }
    }
    return fallback.invoke()
}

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
    // The type "release" is never sent, and null arguments add no query parameter.
    type?.takeIf { it != "release" }?.let { params["type"] = it }
    versionId?.let { params["versionId"] = it.toString() }
    localVersionId?.let { params["localVersionId"] = it.toString() }
    artifactId?.let { params["artifactId"] = it.toString() }

    val param = ClientHolder.getApi(miniAppId, null).get("/runtime/v1/offline-resources")
    for ((key, value) in params) {
        param.addQuery(key, value)
    }
    val parser = TapHttpParser.SdkDefaultParser<FullPackResponse>(null, ResponseConverters.fullPackResponse)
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
    resources: ArrayList<LocalPathDbInfo>,
    downloader: PackageDownloader,
    recordsToAdd: List<LocalPathDbInfo>?,
    keepMd5s: List<String>?,
) {
    OfflineCacheRegistry.resourceDao(context, appId)?.insertAll(resources)
    // Only release packages reach the steps below, because preloadFullPackage sets finished only
    // when envVersion is "release".
    if (!downloader.finished) return

    if (recordsToAdd != null) {
        OfflineCacheRegistry.resourceDao(context, appId)?.let { dao ->
            withContext(Dispatchers.IO) { dao.upsertAll(recordsToAdd) }
        }
    }

    // A null list skips cleanup, but an empty list marks every stored record as stale.
    if (keepMd5s == null) return
    // delete local files whose md5 is no longer listed
    val localPathDao = OfflineCacheRegistry.localPathDao(context, appId)
    val staleRecords = localPathDao?.getAll()?.filter {
        !keepMd5s.contains(it.md5)
    }
    staleRecords?.forEach { record ->
        try {
            /**
             * File.delete() returns false on failure without throwing, so only thrown exceptions
             * get logged.
             */
            File(record.path).delete()
        } catch (e: Exception) {
            AppLog.logger.e("OfflineTask", "Failed to delete file: ${record.path}, error: ${e.message}")
        }
    }
    // Records are deleted from the database even when their file could not be deleted. A null dao
    // deletes nothing.
    val staleMd5s = staleRecords?.map { it.md5 } ?: return
    withContext(Dispatchers.IO) { localPathDao?.deleteByMd5s(staleMd5s) }
}

/**
 * Downloads the full package described by [PackageDownloader.preloadInfo].
 */
public suspend fun PackageDownloader.preloadFullPackage() {
    AppLog.logger.i("OfflineTask", "preloadFullPackage start")

    val context = AppContextHolder.appContext
    val runtimeResponse = requestFullPackage(context, preloadInfo)
    if (runtimeResponse == null) {
        AppLog.logger.e("OfflineTask", "preloadFullPackage: response is null")
        reportDownloadFailed("response is null", false)
        return
    }

    val appId = runtimeResponse.miniApp?.id
    downloadSessionIdLabel = appId
    val downloadUrl = runtimeResponse.entryPackage?.url
    val versionId: Int = runtimeResponse.version?.versionId ?: -1
    val envVersion = runtimeResponse.envVersion
    finished = envVersion == "release"
    endTimeMillis = runtimeResponse.downloadSize
    val packageId = runtimeResponse.version?.packageId ?: -1

    // 2. 参数校验
    if (appId.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) {
        reportDownloadFailed("miniAppId or entryPackage is null", false)
        AppLog.logger.e("OfflineTask", "miniAppId or entryPackage is null")
        return
    }

    // 3. 查询数据库记录
    val dbInfo = MiniAppRepository.markVersionActive(versionId, packageId, appId, envVersion)

    // 4. 如果已有全量包，直接返回
    val fullPackageInfo = dbInfo?.findFullPackage()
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
        // A declined download is removed from the task list with no report, unlike the other early
        // returns.
        if (!confirmed) {
            AppLog.logger.i("OfflineTask", "User declined download")
            OfflineTaskManager.tasks.remove(this)
            return
        }
        AppLog.logger.i("OfflineTask", "User confirmed download")
    }

    val jsonObject = JSONObject()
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
    val success = downloadFullPackage(context, dbInfo?.miniApp, runtimeResponse)
    AppLog.logger.i("OfflineTask", "preloadFullPackage end, result: $success")
    // Exceptions thrown while reporting are discarded so they do not escape the preload.
    runCatching<Unit> {
        if (success) {
            reportDownloadComplete()
        } else {
            reportDownloadFailed("download fail", true)
        }
    }
}

/**
 * Stores the privacy settings of [appId] while holding the manager's lock.
 */
public suspend fun PrivacyManager.setPrivacy(
    appId: String,
    privacy: WxPrivacyBean,
): Result<Unit> = mutex.withLock {
    runCatching<Unit> {
        val jsonData = gson.toJson(privacy)
        // wait until the privacy database has been opened
        if (!PrivacyDbHolder.initialized) {
            // latch.await() blocks the thread while the mutex is held, so other setPrivacy callers
            // wait until the database is opened. An interrupt restores the flag and falls through
            // to the initialized re-check.
            PrivacyDbHolder.initLatch?.let { latch ->
                try {
                    latch.await()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }
        }
        val dao = if (PrivacyDbHolder.initialized) {
            PrivacyDbHolder.dbHandle?.database?.privacyDao
        } else {
            null
        }
        // The thrown exception is caught by runCatching and returned as a failed Result, not
        // propagated.
        if (dao == null) {
            TapLogger.loge(msg = "PrivacyManager#setPrivacy failed: dao is null")
            throw NullPointerException("PrivacyDao is null")
        }
        dao.insert(
            PrivacyDbInfo(appId, privacy.id, privacy.status, if (privacy.status == 1) 1 else 0, jsonData)
        )
    }.onFailure { e ->
        TapLogger.loge(msg = "setPrivacy failed: ${e.message}")
    }
}
