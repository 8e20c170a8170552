package unnamed

/**
 * The game container's log channel. Its callers name it in several ways; every name below is this
 * one channel.
 */
object Logger3 : AppLog("GameContainer") {
    @JvmField val logger: Logger3 = this
    @JvmField val instance: Logger3 = this
    @JvmField val log: Logger3 = this
    @JvmField val channel: Logger3 = this
    @JvmField val DEFAULT: Logger3 = this
    @JvmField val defaultLogger: Logger3 = this
    @JvmField val containerLogger: Logger3 = this
    @JvmField val runtimeLogger: Logger3 = this
    @JvmField val ERROR: Logger3 = this
    @JvmField val c: Logger3 = this
    @JvmField val Logger2: Logger3 = this
}
