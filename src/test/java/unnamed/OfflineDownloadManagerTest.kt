/*
 * Covers two paths of offline full-package downloads. In the first, a PackageDownloader is
 * registered by hand in OfflineDownloadManager.tasks, with an OfflineTaskCallback wrapping a
 * counting ProgressCallback. stopDownload must then mark it cancelled, call onCancel exactly once
 * and end its downloading state. In the second, MainProcessHolder.mainProcess is swapped for a
 * dynamic proxy whose every method throws DeadObjectException. InstantOfflineManager.startPreload
 * must then reach the caller's onError within five seconds.
 */
package unnamed

import android.os.DeadObjectException
import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** An offline full-package download as a game process asks the main process: stopping it (removeOfflineGame), and a preload the main process cannot take. */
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
        // This precondition shows the false result at the end comes from stopDownload, not from a
        // task that was never found.
        assertTrue(OfflineDownloadManager.queryDownloading("g1").isDownloading)

        OfflineDownloadManager.stopDownload("g1")

        assertTrue(task.cancelled)
        // Exactly 1: the callback hears a single cancel, not one per listener or per state change.
        assertEquals(1, cancels)
        assertFalse(OfflineDownloadManager.queryDownloading("g1").isDownloading)
    }

    @Test
    fun aPreloadTheMainProcessCannotTakeReachesTheCallersError() {
        // The main process died after the game process bound it.
        MainProcessHolder.mainProcess = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMainProcess::class.java)) { _, _, _ ->
            throw DeadObjectException()
        } as IMainProcess
        try {
            // A latch is used because the error may be reported on another thread; await returns
            // false on timeout, which fails the assertion.
            val failed = CountDownLatch(1)
            val caller = object : ProgressCallback {
                override fun onCancel() {}

                override fun onError(code: Int, message: String?) = failed.countDown()

                override fun onSuccess() {}

                override fun setProgress(progress: Float) {}
            }
            InstantOfflineManager.startPreload(FullPackagePreloadInfo("g2"), null, caller, OfflineTrackOptions("tap_mini_app", "other", "t2", "g2"))

            assertTrue(failed.await(5, TimeUnit.SECONDS))
        } finally {
            // The holder is static, so the throwing proxy is cleared even when the test fails,
            // keeping it out of later tests in this JVM.
            MainProcessHolder.mainProcess = null
        }
    }
}
