/*
 * Downloads one offline resource zip, verifies it, unpacks it and records where it landed. run
 * builds the target folder from the item's path under the package root's resource directory. It
 * then suspends in awaitDownload until the download listener resumes it, and unzips only after
 * both checkSize and checkMd5 pass. On success the zip is deleted, local paths are collected
 * through the owner, and result maps the item path to the unpacked folder. A failure while
 * unpacking removes that folder.
 */
package unnamed

import android.content.Context
import com.taptap.game.launcher.bean.RemoteResourcesItemBean
import com.taptap.instantgame.capability.dependency.utils.ResourceUtils
import com.taptap.instantgame.capability.dependency.utils.ZipUtils
import com.taptap.sdk.themis.lite.MD5Util
import java.io.File
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.suspendCoroutine

internal class OfflineResourceTask(
    private val resourceItem: RemoteResourcesItemBean?,
    private val packageRoot: File?,
    private val owner: PackageDownloader,
    private val errorSink: ProgressTracker,
    private val context: Context,
    private val customData: Map<String,String>?,
    private val result: HashMap<String,String>
) {
    private val log = AppLog.logger
    /**
     * Returns true when there is no resource item to fetch, and false for a missing package root,
     * URL or path, a failed download or a failed check.
     */
    suspend fun run(): Boolean {
        val item = resourceItem ?: return true
        val dir = packageRoot ?: return false
        val root = File(dir, "resource")

        val url = item.url
        val path = item.path
        val md5 = item.md5
        if (url.isNullOrEmpty() || path.isNullOrEmpty()) return false

        // A path that ResourceUtils cannot turn into a folder aborts the task before anything is
        // downloaded.
        val relFolder = ResourceUtils.INSTANCE.urlToFolderPath(path) ?: return false

        val targetDir = File(root, relFolder)
        val zipFile = File(targetDir, MiscUtils.concatThree("/", md5, ".zip"))
        val saveAs = zipFile.absolutePath
        val moduleOrMd5 = md5.orEmpty()

        val downloaded = awaitDownload(url, saveAs, moduleOrMd5)
        if (!downloaded) return false

        // Size is checked first, so the file's MD5 is computed only when the length already
        // matches.
        if (!checkSize(item, saveAs) || !checkMd5(md5, saveAs)) {
            log.e("OfflineTask", "check file failed")
            return false
        }

        // A throw from unzip, zip deletion or path collection deletes the whole target folder, so
        // no half-unpacked resource remains and result gains no entry.
        return try {
            ZipUtils.unzipFile(zipFile, File(targetDir.absolutePath))
            zipFile.delete()
            PackageDownloader.collectLocalPaths(owner, context, File(targetDir.absolutePath), path, customData.orEmpty())
            result[path] = targetDir.absolutePath
            true
        } catch (_: Throwable) {
            File(targetDir.absolutePath).deleteRecursively()
            false
        }
    }

    /**
     * Suspends until SuspendingDownloadListener resumes the continuation. The task is also registered in
     * the owner's progressListeners.
     */
    private suspend fun awaitDownload(url: String, filePath: String, moduleOrMd5: String): Boolean =
        suspendCoroutine { cont ->
            val task = HostBridge.createDownload(12, url, filePath, null)
            // The listener is attached before start, so the continuation is in place by the time
            // the task can report completion.
            task.isSync = true
            task.callback = SuspendingDownloadListener(cont, errorSink, url)
            owner.progressListeners.add(task)
            task.start()
            DownloadTasks.scheduleVerifiedFetch(
                "offlineResource",
                url,
                moduleOrMd5,
                DownloadTrackBaseInfo(null, null, null, null, null, null, false, null, null, null, 2047)
            )
        }

    /**
     * Fails when the expected size is missing, the path is empty or the lengths differ. For
     * example, sizeBytes 2048 against a 2000-byte file returns false.
     */
    private fun checkSize(item: RemoteResourcesItemBean, filePath: String?): Boolean {
        return try {
            val expect = item.sizeBytes
            if (expect == null) {
                log.i("OfflineTask", "check size error size is null")
                return false
            }
            if (filePath.isNullOrEmpty()) {
                log.e("OfflineTask", "check size error filePath is null")
                return false
            }
            val fileSize = File(filePath).length()
            if (expect.toLong() != fileSize) {
                log.e("OfflineTask", "check size error size $expect fileSize $fileSize")
                return false
            }
            log.i("OfflineTask", "check size success")
            true
        } catch (t: Throwable) {
            log.e("OfflineTask", "check size error", t)
            false
        }
    }

    /**
     * Hashes are compared after lowercasing with Locale.ROOT, so an upper-case expected value
     * matches a lower-case file hash. A null path makes the !! throw, which is caught and reported
     * as false.
     */
    private fun checkMd5(expectMd5: String?, filePath: String?): Boolean {
        try {
            if (expectMd5.isNullOrEmpty()) {
                log.e("OfflineTask", "check md5 error md5 is null")
                return false
            }
            val fileMd5 = MD5Util.getFileMD5(File(filePath!!))
            if (expectMd5.lowercase(Locale.ROOT) != fileMd5.lowercase(Locale.ROOT)) {
                log.e("OfflineTask", "check md5 error md5 $expectMd5 fileMd5 $fileMd5")
                return false
            }
            log.i("OfflineTask", "check md5 success")
            return true
        } catch (t: Throwable) {
            log.e("OfflineTask", "check md5 error", t)
            return false
        }
    }

}
