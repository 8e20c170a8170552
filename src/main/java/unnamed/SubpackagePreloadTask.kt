package unnamed

import com.taptap.game.launcher.bean.SubpackageRespBean
import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.first

/**
 * One subpackage of an offline preload (RuntimeLoadCoroutine 3): the subpackage download manager
 * (SubpackageDownloadManager) fetches and unpacks it into the game folder, its bytes go to the preload's
 * progress tracker under [url], and the waiting preload hears once whether it ended unpacked.
 * (The first commit gave this task the name of the download's done state, SubpackageDownloadTask.)
 */
class SubpackagePreloadTask(
    private val info: SubpackageDownloadInfo,
    private val subPackage: SubpackageRespBean,
    private val gameDir: String,
    private val tracker: ProgressTracker,
    private val url: String,
    private val resumed: BooleanHolder,
    private val continuation: Continuation<Boolean>,
) {
    suspend fun run() {
        val ok = try {
            SubpackageDownloadManager.startDownload(info, subPackage.convertToSubpackageRespBeanOrigin(), gameDir, null, null)
            // The flow keeps its last state, so a download that already ended answers at once
            val last = SubpackageDownloadManager.observeDownload(info).first { state ->
                if (state is SubpackageDownloadProgress) tracker.notifyProgress(state.downloadedBytes, url)
                state is SubpackageDownloadTask || state is SubpackageDownloadRequest || state is DownloadFailedEvent
            }
            last is SubpackageDownloadTask
        } catch (e: Exception) {
            CommonUtils.logError("preload subpackage failed: ", e.message, AppLog.logger, "OfflineTask")
            false
        }
        // A second resume would throw
        if (resumed.value) return
        resumed.value = true
        continuation.resume(ok)
    }
}
