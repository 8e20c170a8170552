package unnamed

/**
 * The measured apps of one app type ("instant", "h5", "sce", "game_tool") and the group the page
 * lists them under. requiresIdle: only measured while no game runs; failed: left unmeasured.
 */
class InstalledAppGroup(
    val type: String,
    val group: String,
    val requiresIdle: Boolean,
    val failed: Boolean,
    val apps: List<MeasuredMiniApp>,
)
