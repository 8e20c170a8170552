package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/** How an installed mini-game changed. */
enum class MiniAppChangeType {
    /** The whole game was deleted: files, caches and records. */
    DELETED,

    /** Its records of one game type were removed; records of other types stay. */
    REMOVED,
}

/** Tells the listeners (the installed-games lists) that a mini-game changed. */
object MiniAppChangeNotifier {

    @JvmField
    val listeners = CopyOnWriteArrayList<(miniAppId: String, gameType: String?, type: MiniAppChangeType) -> Unit>()

    fun notifyChanged(miniAppId: String, gameType: String?, type: MiniAppChangeType) {
        AppLog.i("GameLaunch", "notifyChanged miniAppId=$miniAppId, gameType=$gameType, type=$type")
        for (listener in listeners) {
            runCatching { listener(miniAppId, gameType, type) }
                .onFailure { AppLog.w("GameLaunch", "notifyChanged listener failed: ${it.message}") }
        }
    }
}
