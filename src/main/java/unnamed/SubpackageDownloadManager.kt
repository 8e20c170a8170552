package unnamed

import com.taptap.game.launcher.engine.instant.subpackage.SubpackageDownloadInfo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The state flow of each subpackage download that is under way, by download: DownloadManager2's
 * reports are emitted there, and a finished, failed or cancelled download drops its flow.
 */
object SubpackageDownloadManager {
    @JvmField
    val stateFlows: ConcurrentHashMap<SubpackageDownloadInfo, MutableStateFlow<SubpackageDownloadState?>> =
        ConcurrentHashMap()
}
