/*
 * Every shared channel except dependencyLog and apmLogger is the same DEFAULT instance under the
 * TapGame tag, so those aliases differ only in name. The static helpers forward to DEFAULT.
 */
package unnamed

/** A log channel under one default tag. The shared channels stand in the companion. */
open class AppLog @JvmOverloads constructor(private val defaultTag: String = "TapGame") : LogChannel() {

    /**
     * The tag is fixed at construction, and the parameterless constructor gives TapGame.
     */
    override val tag: String
        get() = defaultTag

    companion object {
        @JvmField
        val DEFAULT = AppLog()

        @JvmField
        val Default = DEFAULT

        @JvmField
        val logger = DEFAULT

        @JvmField
        val Logger2 = DEFAULT

        @JvmField
        val logger2 = DEFAULT

        @JvmField
        val app = DEFAULT

        @JvmField
        val dependencyLog = AppLog("GameDependency")

        @JvmField
        val apmLogger = AppLog("GameApm")

        fun d(msg: String?) = DEFAULT.d(msg)
        fun i(msg: String?) = DEFAULT.i(msg)
        fun w(msg: String?) = DEFAULT.w(msg)
        fun e(msg: String?) = DEFAULT.e(msg)
        fun d(tag: String?, msg: String?, tr: Throwable? = null) = DEFAULT.d(tag, msg, tr)
        fun i(tag: String?, msg: String?, tr: Throwable? = null) = DEFAULT.i(tag, msg, tr)
        fun w(tag: String?, msg: String?, tr: Throwable? = null) = DEFAULT.w(tag, msg, tr)
        fun e(tag: String?, msg: String?, tr: Throwable? = null) = DEFAULT.e(tag, msg, tr)
        // A failure logged under the default tag (the share template request's)
        fun e(msg: String?, tr: Throwable?) = DEFAULT.e(DEFAULT.tag, msg, tr)
    }
}
