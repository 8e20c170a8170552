package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * The settings of the launcher's package downloads (MiniAppDownloadManager), made once on first
 * use, and the job its background downloads run under.
 */
object DownloadConfigHolder {
    /** retryCount: how many more times a failed package download is tried. */
    class DownloadConfig(private val retryCount: Int) {
        fun getRetryCount(): Int = retryCount
    }

    @Volatile
    var config: DownloadConfig? = null
        private set

    @Synchronized
    fun ensureInit() {
        if (config == null) {
            config = DownloadConfig(0)
        }
    }

    /** A supervisor, so one failed download does not cancel the others. */
    fun newJob(): Job = SupervisorJob()
}
