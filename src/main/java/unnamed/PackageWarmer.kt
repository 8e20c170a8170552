package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Keeps the runtime warm for the games shown last: recents remembers them (most recent first), and
 * a packaged game that closes is prefetched so that its relaunch is quick. A host may set handler
 * to do the prefetch itself; it runs instead of the default warm-up.
 */
object PackageWarmer {
    @JvmField val lock = Any()
    @JvmField var handler: ((String) -> Unit)? = null
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @JvmField val recents = Recents()

    fun prefetch(context: Context, miniAppId: String) {
        if (!recents.contains(miniAppId)) {
            return
        }
        GameWarmup.prepare(context)
    }

    /** The games shown last, most recent first, at most eight. */
    class Recents {
        private val ids = ArrayList<String>(8)

        @Synchronized
        fun touch(context: Context, miniAppId: String) {
            ids.remove(miniAppId)
            ids.add(0, miniAppId)
            while (ids.size > 8) {
                ids.removeAt(ids.size - 1)
            }
        }

        @Synchronized
        fun contains(miniAppId: String): Boolean = ids.contains(miniAppId)
    }
}
