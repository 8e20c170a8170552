package unnamed

import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stopping an offline full-package download, as a game process's removeOfflineGame asks the main process. */
@RunWith(RobolectricTestRunner::class)
class OfflineDownloadManagerTest {

    @Test
    fun stopCancelsTheRunningDownload() = runBlocking {
        val task = PackageDownloader(FullPackagePreloadInfo("g1"), null, OfflineTrackOptions("tap_mini_app", "auto", "t1", "g1"))
        var cancels = 0
        val caller = object : ProgressCallback {
            override fun onCancel() {
                cancels++
            }

            override fun onError(code: Int, message: String?) {}

            override fun onSuccess() {}

            override fun setProgress(progress: Float) {}
        }
        // As startPreload registers a task: its callback first, then the task.
        task.completionListeners.add(OfflineTaskCallback("g1", task, caller))
        OfflineDownloadManager.tasks.add(task)
        assertTrue(OfflineDownloadManager.queryDownloading("g1").isDownloading)

        OfflineDownloadManager.stopDownload("g1")

        assertTrue(task.cancelled)
        assertEquals(1, cancels)
        assertFalse(OfflineDownloadManager.queryDownloading("g1").isDownloading)
    }
}
