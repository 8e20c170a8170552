package unnamed

/**
 * The game container's log channel. Its callers name it in several ways; every name below is this
 * one channel.
 */
object ContainerLog : AppLog("GameContainer") {
    @JvmField val logger: ContainerLog = this
    @JvmField val instance: ContainerLog = this
    @JvmField val log: ContainerLog = this
    @JvmField val channel: ContainerLog = this
    @JvmField val DEFAULT: ContainerLog = this
    @JvmField val defaultLogger: ContainerLog = this
    @JvmField val containerLogger: ContainerLog = this
    @JvmField val runtimeLogger: ContainerLog = this
    @JvmField val ERROR: ContainerLog = this
    @JvmField val c: ContainerLog = this
    @JvmField val Logger2: ContainerLog = this
}
