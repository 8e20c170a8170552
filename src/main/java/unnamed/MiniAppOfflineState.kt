package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * What the last successful network load of each mini-game said about it: whether it runs offline
 * and whether its full package is on disk. LoadProxyStub records them; the develop launch mode
 * hands them to the loading page.
 */
object MiniAppOfflineState {
    @JvmField
    val supportOfflineMap = ConcurrentHashMap<String, Boolean>()

    @JvmField
    val fullPackageMap = ConcurrentHashMap<String, Boolean>()
}
