/*
 * Calls PackageDownloader.downloadFullPackage directly, with a stored database record and a
 * full-package response whose main package is already stored. The caller is registered through
 * OfflineTaskCallback, as startPreload does, and records every progress value. Since nothing is
 * fetched, the caller must hear only a single 1f, and the task's own progress ends at 1f.
 */
package unnamed

import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An offline full-package download tells its caller how far it has got, as startPreload registers the caller. */
@RunWith(RobolectricTestRunner::class)
class PackageDownloaderProgressTest {

    @Test
    fun theCallerHearsTheDownloadsProgress() = runBlocking {
        val task = PackageDownloader(FullPackagePreloadInfo("p1"), null, OfflineTrackOptions("tap_mini_app", "auto", "t1", "p1"))
        val heard = ArrayList<Float>()
        val caller = object : ProgressCallback {
            override fun onCancel() {}

            override fun onError(code: Int, message: String?) {}

            override fun onSuccess() {}

            override fun setProgress(progress: Float) {
                heard.add(progress)
            }
        }
        task.completionListeners.add(OfflineTaskCallback("p1", task, caller))
        // The stored main package is not fetched again: it counts whole, and it is the only file.
        val stored = TapMiniAppDbInfo("p1", 3, "release", "1.0", "", "", "", 1, "instant", null)
        // The host is under the reserved .invalid domain, which never resolves, so a fetch attempt
        // could not reach any server.
        val response = FullPackResponse(null, null, MiniAppEntryPackageBean("https://cdn.invalid/p1.zip", 2048L), forceUpgrade = false,
            miniApp = MiniAppBean("p1"))

        // The call is made inside runBlocking and finishes before the assertions, so every report
        // it makes is already in heard.
        PackageDownloader.downloadFullPackage(task, RuntimeEnvironment.getApplication(), stored, response)

        // A single value of 1f, with no fractions before it: the only file counts as whole from
        // the start.
        assertEquals(listOf(1f), heard)
        assertEquals(1f, task.progress)
    }
}
