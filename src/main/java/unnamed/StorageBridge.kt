package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The home page's way to the game storage service (lite.storage): the calls run on their own
 * scope, and the token is given up when the page's game host closes, so that an answer that
 * comes later is not delivered to a closed page.
 */
class StorageBridge(@JvmField val cacheManager: GameCacheManager) {
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val requests: CallerInfo = CallerInfo()
}
