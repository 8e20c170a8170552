package unnamed

/**
 * Whether this process has launched the DradaBex engine: the first load result launches it, later
 * ones reload it with their command line.
 */
object DradaBexEngineState {
    @JvmStatic
    @Volatile
    var launched: Boolean = false
}
