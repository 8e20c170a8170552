/*
 * Downloads a mini app's full offline package and reports how it went. downloadFullPackage gets
 * the main package first. It then runs the subpackage and remote-resource downloads at the same
 * time on the instance's IO scope. One ProgressTracker turns progress for each url into a single
 * share, which goes to completionListeners and is kept in progress. The outcome is then stored as
 * a FullPackageDBInfo and announced through a content-provider change URI.
 * downloadFullPackageRequest supplies the FullPackResponse that downloadFullPackage consumes, and
 * the report methods pass success or failure to the listeners and the host tracker.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import com.google.gson.Gson
import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.database.FullPackageDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.dependency.utils.PluginWorkAround
import com.taptap.instantgame.capability.dependency.utils.TapToast
import com.taptap.instantgame.net.TapHttpException.ServerError
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds the state of one download: the preload request, tracking options, listeners and timing.
 * The companion's methods read this state through their cn parameter.
 */
class PackageDownloader(val preloadInfo: FullPackagePreloadInfo,
                        val downloadBlock: ((Any?, Any?) -> Any?)?,
                        val trackOptions: OfflineTrackOptions) {

  /**
   * Holds the last share reported by the tracker in downloadFullPackage; each update replaces it
   * rather than adding to it.
   */
  var progress: Float = 0f
  /**
   * The SupervisorJob keeps one failed subpackage or resource job from cancelling its siblings;
   * the failure still comes back when awaitAll rethrows it.
   */
  val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  /**
   * These listeners receive setProgress, onError and onSuccess; the copy-on-write list means each
   * forEach walks a snapshot taken when it starts.
   */
  val completionListeners = CopyOnWriteArrayList<ProgressCallback>()
  val progressListeners = CopyOnWriteArrayList<LauncherDownloadTask>()
  var downloadState: VersionIdentifier? = null
  var finished = false
  /**
   * When true, reportDownloadFailed sends neither the listener errors nor the failure log.
   */
  var cancelled = false
  private val entries: List<Any> = emptyList()
  /**
   * Sent with endTimeMillis and downloadSessionId in both the completion and failure tracking
   * events, so the host log can tie the events of one download together.
   */
  var startTimeMillis: Long = 0
    private set
  var endTimeMillis: Long = 0
  val downloadSessionId: String = UUID.randomUUID().toString()
  var downloadSessionIdLabel: String? = null

  /**
   * Waits for the main package's download (already handed to MiniAppDownloadManager as [id]) to
   * end: its bytes go to [tracker] under [url], and [continuation] hears once whether it finished;
   * [resumed] records that it was answered.
   */
  suspend fun preload(id: VersionIdentifier, resumed: BooleanHolder, continuation: Continuation<Boolean>, tracker: ProgressTracker, url: String) {
      RuntimeLoadCoroutine(4, url, id, resumed, continuation, tracker).run()
  }

  /**
   * Errors always carry code 0; the log flag only decides whether the failure event also goes to
   * the host tracker.
   */
  fun reportDownloadFailed(errorMsg: String?, log: Boolean) {
      if (cancelled) return
      completionListeners.forEach { it.onError(0, errorMsg) }
      if (log) {
          val json = JSONObject()
          OfflineTrackHelper.fillTrackParams(json, trackOptions, startTimeMillis, downloadSessionId, endTimeMillis, "miniAppOfflineDownloadFailed")
          HostTrackerLogUtils.sendLog(json)
      }
  }

  companion object {
      private val gson = Gson()
      suspend fun downloadFullPackage(
        cn: PackageDownloader,
        context: Context,
        info: TapMiniAppDbInfo?,
        response: FullPackResponse
      ): Boolean {
          val scope = cn.scope
          val resultDownloads = ArrayList<Deferred<Boolean>>()
          val miniAppId = response.miniApp.id
          // Every url is registered before any download starts, so progress is measured against
          // the whole set. Each share goes to the download's listeners, then is kept as its progress.
          val tracker = ProgressTracker { value -> cn.completionListeners.forEach { it.setProgress(value) }; cn.progress = value }
          tracker.register(response.entryPackage?.url, response.entryPackage?.sizeBytes)
          response.subpackages?.forEach { sub -> tracker.register(sub.subpackage?.url, sub.subpackage?.sizeBytes) }
          response.remoteResources?.list?.forEach { res -> tracker.register(res.url, res.sizeBytes) }

          // The main package is skipped when it is already stored, has no version or is a develop build
          val mainPackageReady = if (info != null || response.version == null || response.envVersion == "develop") {
              AppLog.logger.i("OfflineTask", "do not need preload main package")
              // The skipped main package is still reported to the tracker as done, since its url
              // was registered above.
              tracker.markDone(response.entryPackage?.url, true)
              true
          } else {
              // Awaiting at once makes the main package a gate: no subpackage or resource job
              // starts until it answers.
              scope.async { LaunchTaskCoroutine.preloadMain(miniAppId, response, cn, tracker) }.await()
          }
          if (!mainPackageReady) {
              AppLog.logger.e("OfflineTask", "Main package download failed, skipping subpackage downloads")
              return false
          }
          // destDir is null when no package directory is resolved, and it is passed to every
          // subpackage job as it is.
          val destDir = DownloaderUtils.INSTANCE.getAppPackageDir(context, response.miniApp, response.version, response.envVersion)?.let { File(it) }
          // Subpackage jobs start at the same time and are not awaited here; they join the
          // resource jobs in the single awaitAll below.
          response.subpackages?.forEach { sub ->
              resultDownloads.add(scope.async { RuntimeLoadCoroutine(3, context, sub, cn, destDir, tracker).run() as Boolean })
          }
          val resourceMap = HashMap<String, String>()
          val appRoot = DownloaderUtils.INSTANCE.getAppRootDir(context, miniAppId)
          val url = response.remoteResourceIndex?.url
          // Remote resources get download jobs only when an index url exists.
          if (url != null) {
              // If the index fetch fails or yields null, the whole call ends with false.
              val content = OfflineApi.fetchResourceContent(url).getOrNull() ?: return false
              val resources = ArrayList<ResourceDbInfo>()
              val dedupeResource = content.list?.mapNotNull { it.url }
              val currentPathMd5 = content.list?.mapNotNull { it.md5 }
              // Resources are only stored when every entry has both a url and an md5
              run saveResources@{
                  // Example: with three entries where the second lacks an md5, the return leaves
                  // the run block, so the launch below never happens and nothing is synced. A null
                  // list skips the loop and syncs an empty list.
                  content.list?.forEach { resource ->
                      val resourceUrl = resource.url
                      val md5 = resource.md5
                      if (resourceUrl.isNullOrEmpty() || md5.isNullOrEmpty()) return@saveResources
                      resources.add(ResourceDbInfo(resourceUrl, md5, 0))
                  }
                  // The sync is launched and not awaited, so it may still be running after this
                  // method returns.
                  scope.launch {
                      syncOfflineResources(context, miniAppId, resources, cn, null, currentPathMd5)
                  }
              }
              // When two entries share a url, the later one overwrites the earlier one in this
              // map.
              val localPathMd5 = content.list
                  ?.filter { it.url != null && it.md5 != null }
                  ?.associate { it.url!! to it.md5!! }
                  ?: emptyMap()
              response.remoteResources?.list?.forEach { resource ->
                  resultDownloads.add(scope.async {
                      // All resource tasks write into the same resourceMap, which later becomes
                      // the map that is stored and announced.
                      OfflineResourceTask(resource, appRoot, cn, tracker, context, localPathMd5, resourceMap).run()
                  })
              }
          }
          // With no jobs at all, awaitAll yields an empty list and all() is true, so the call
          // counts as a success.
          val downloadFinished = resultDownloads.awaitAll().all { it }
          val miniApp = response.miniApp
          val version = response.version
          val env = response.envVersion
          val dbMiniAppId = miniApp?.id?.takeIf { it.isNotEmpty() }
          // A versionId of 0 passes here but fails the > 0 check below: the info is logged and
          // announced but never saved.
          val versionId = version?.versionId?.takeIf { it >= 0 }
          val fullPackageDbInfo = if (dbMiniAppId != null && version != null && versionId != null) {
              FullPackageDBInfo(dbMiniAppId, versionId, env, version.packageId, downloadFinished, resourceMap)
          } else {
              null
          }
          // Without an id, version or usable versionId, nothing is saved or announced and only the
          // download outcome is returned.
          if (fullPackageDbInfo == null) {
              return downloadFinished
          }
          AppLog.logger.i(
            "OfflineTask",
            "save fullPackageInfo, miniAppId: ${fullPackageDbInfo.miniAppId}, versionId: ${fullPackageDbInfo.versionId}" +
              ", env: ${fullPackageDbInfo.env}, packageId: ${fullPackageDbInfo.packageId}"
          )
          if (fullPackageDbInfo.miniAppId.isNotEmpty() && fullPackageDbInfo.versionId > 0) {
              MiniAppRepository.runOnDatabase { it.saveFullPackage(fullPackageDbInfo) }
          }
          // A failure while announcing is logged and swallowed, so it never changes the returned
          // result.
          runCatching {
              val resourceMapJson = Uri.encode(gson.toJson(fullPackageDbInfo.resourceMap))
              val appContext = context.applicationContext
              val notifyUri = (PluginWorkAround.INSTANCE.getContentProviderPrefix(appContext) + "/dataChange").toUri().buildUpon()
                  .appendQueryParameter("miniAppId", fullPackageDbInfo.miniAppId)
                  .appendQueryParameter("versionId", fullPackageDbInfo.versionId.toString())
                  .appendQueryParameter("env", fullPackageDbInfo.env)
                  .appendQueryParameter("packageId", fullPackageDbInfo.packageId.toString())
                  .appendQueryParameter("isFullPackage", fullPackageDbInfo.isFullPackage.toString())
                  .appendQueryParameter("resourceMap", resourceMapJson)
                  .build()
              appContext.contentResolver.notifyChange(notifyUri, null)
          }.exceptionOrNull()?.let { AppLog.logger.e("OfflineTask", "notifyDataChange error", it) }
          return downloadFinished
      }
      suspend fun downloadFullPackageRequest(cn: PackageDownloader, context: Context, info: FullPackagePreloadInfo): FullPackResponse? {
          val miniAppId = info.miniAppId
          // Only release (or unspecified) environments request a concrete version
          val releaseVersionId = info.versionId?.takeIf { (info.env == "release" || info.env == null) && it >= 0 }
          // Example: env "trial" with versionId 5 sends releaseVersionId null; env null with
          // versionId 5 sends 5; versionId -1 sends null in every env.
          val result = fetchOfflineResources(info.env, info.versionId, releaseVersionId, info.artifactId, miniAppId)
          val error = (result.exceptionOrNull() as? ServerError)?.error
          // Only a ServerError's message is shown to the user, on the main thread; any other
          // failure just gives a null response.
          if (error != null) {
              withContext(Dispatchers.Main) { TapToast.show(context, error.msg) }
          }
          val response = result.getOrNull()
          AppLog.logger.d("requestFullPackage, response = $response")
          return response
      }
      /**
       * Matches files on disk to resource md5s by rebuilding each file's url from rootUrl and its
       * path inside targetDir.
       */
      fun collectLocalPaths(cn: PackageDownloader, context: Context, targetDir: File, rootUrl: String, resourceMap: Map<String, String>) {
          val localPaths = ArrayList<LocalPathDbInfo>()
          targetDir.walkTopDown().filter { it.isFile }.forEach { file ->
              val relativePath = file.relativeTo(targetDir).path
              // Example: rootUrl base/res and file img/a.png under targetDir give
              // base/res/img/a.png; with rootUrl base/res/ no extra slash is added.
              val separator = if (rootUrl.endsWith("/")) "" else "/"
              val fullPath = rootUrl + separator + relativePath
              val md5 = resourceMap[fullPath]
              // Files whose rebuilt url is not in resourceMap are skipped.
              if (md5 != null) {
                  localPaths.add(LocalPathDbInfo(md5, file.absolutePath))
                  AppLog.logger.i("OfflineTask", "url: $fullPath, md5: $md5, localPath: ${file.absolutePath}")
              }
          }
          // The upsert is launched on the scope and not awaited; when the dao is null nothing is
          // written.
          cn.scope.launch { OfflineCacheRegistry.localPathDao(context, cn.preloadInfo.miniAppId)?.upsertAll(localPaths) }
      }
      /**
       * Unlike reportDownloadFailed, this does not check cancelled, so the listeners and the log
       * are always notified.
       */
      fun reportDownloadComplete(cn: PackageDownloader) {
        cn.completionListeners.forEach { it.onSuccess() }
        val json = JSONObject()
        OfflineTrackHelper.fillTrackParams(json, cn.trackOptions, cn.startTimeMillis, cn.downloadSessionId, cn.endTimeMillis, "miniAppOfflineDownloadComplete")
        HostTrackerLogUtils.sendLog(json)
      }
  }
}
