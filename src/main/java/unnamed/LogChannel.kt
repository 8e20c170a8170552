/*
 * Gives every logging call one path: the tagless, tagged and long-named overloads all end in
 * println. println adds any throwable's stack trace and writes to logcat under module-tag.
 * Subclasses override tag, module or println, and the companion forwards to one shared AppLog
 * channel.
 */
package unnamed

import android.util.Log

/**
 * A log channel: each subclass names its module and default tag, and every line goes to logcat.
 * The calls that give no tag use the channel's own.
 */
abstract class LogChannel {

    open val tag: String
        get() = "TapGame"

    open val module: String
        get() = "MiniGame"

    /**
     * These read the channel's tag on each call, so a subclass's overridden getter applies.
     */
    fun v(msg: String?) = v(tag, msg)
    fun d(msg: String?) = d(tag, msg)
    fun i(msg: String?) = i(tag, msg)
    fun w(msg: String?) = w(tag, msg)
    fun e(msg: String?) = e(tag, msg)

    @JvmOverloads
    fun v(tag: String?, msg: String?, tr: Throwable? = null) = println(Log.VERBOSE, tag, msg, tr)

    @JvmOverloads
    fun d(tag: String?, msg: String?, tr: Throwable? = null) = println(Log.DEBUG, tag, msg, tr)

    @JvmOverloads
    fun i(tag: String?, msg: String?, tr: Throwable? = null) = println(Log.INFO, tag, msg, tr)

    @JvmOverloads
    fun w(tag: String?, msg: String?, tr: Throwable? = null) = println(Log.WARN, tag, msg, tr)

    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) = println(Log.ERROR, tag, msg, tr)

    /**
     * The long names are aliases of d, i, w and e with the same tag rules.
     */
    fun debug(msg: String?) = d(tag, msg)
    fun info(msg: String?) = i(tag, msg)
    fun warn(msg: String?) = w(tag, msg)
    fun error(msg: String?) = e(tag, msg)

    @JvmOverloads
    fun debug(tag: String?, msg: String?, tr: Throwable? = null) = d(tag, msg, tr)

    @JvmOverloads
    fun info(tag: String?, msg: String?, tr: Throwable? = null) = i(tag, msg, tr)

    @JvmOverloads
    fun warn(tag: String?, msg: String?, tr: Throwable? = null) = w(tag, msg, tr)

    @JvmOverloads
    fun error(tag: String?, msg: String?, tr: Throwable? = null) = e(tag, msg, tr)

    /**
     * A null tag falls back to the channel's tag: with the defaults, a null tag logs under
     * MiniGame-TapGame.
     */
    open fun println(priority: Int, tag: String?, msg: String?, tr: Throwable?) {
        // With no throwable, a null msg prints as the text null; with one, the stack trace follows
        // on the next line.
        val text = if (tr == null) msg.toString() else msg + "\n" + Log.getStackTraceString(tr)
        Log.println(priority, "$module-${tag ?: this.tag}", text)
    }

    /** Kotlin callers write `LogChannel.i(...)`; Java callers reach the same channel as `LogChannel.instance`. */
    companion object {
        @JvmField
        val instance: LogChannel = AppLog("TapGame")

        /**
         * The same object as instance, under a second name.
         */
        @JvmField
        val logger: LogChannel = instance

        fun d(msg: String?) = instance.d(msg)
        fun i(msg: String?) = instance.i(msg)
        fun w(msg: String?) = instance.w(msg)
        fun e(msg: String?) = instance.e(msg)
        fun d(tag: String?, msg: String?, tr: Throwable? = null) = instance.d(tag, msg, tr)
        fun i(tag: String?, msg: String?, tr: Throwable? = null) = instance.i(tag, msg, tr)
        fun w(tag: String?, msg: String?, tr: Throwable? = null) = instance.w(tag, msg, tr)
        fun e(tag: String?, msg: String?, tr: Throwable? = null) = instance.e(tag, msg, tr)
    }
}
