/*
 * Wraps a native logging library in a class that holds one native instance handle. The constructor
 * loads the library and creates the instance from an XLogConfig. After that, write, flushAsync and
 * release act on that handle. Each of these calls catches any Throwable, so a native failure only
 * produces an Android error log.
 */
package com.taptap.logger.appender

import android.os.Looper
import android.os.Process
import android.util.Log
import com.taptap.logger.utils.TLogUtils

class LogBuffer(private val logConfig: XLogConfig) {
    private val TAG = "LogBuffer"
    /**
     * Stays null if loading the library or creating the instance failed; write and flushAsync then
     * do nothing.
     */
    private var ptr: Long? = null

    companion object {
        /**
         * LEVEL_ALL and LEVEL_VERBOSE share the value 0.
         */
        val LEVEL_ALL = 0
        val LEVEL_VERBOSE = 0
        val LEVEL_DEBUG = 1
        val LEVEL_INFO = 2
        val LEVEL_WARNING = 3
        val LEVEL_ERROR = 4
        val LEVEL_FATAL = 5
        val LEVEL_NONE = 6

        val AppednerModeAsync = 0 // 异步模式
        val AppednerModeSync = 1 // 同步模式

        val NO_COMPRESS = 0 //不压缩
        val ZLIB_MODE = 1 // zlib压缩模式
        val ZSTD_MODE = 2 // zstd压缩模式

        val COMPRESS_LEVEL1 = 1
        val COMPRESS_LEVEL2 = 2
        val COMPRESS_LEVEL3 = 3
        val COMPRESS_LEVEL4 = 4
        val COMPRESS_LEVEL5 = 5
        val COMPRESS_LEVEL6 = 6
        val COMPRESS_LEVEL7 = 7
        val COMPRESS_LEVEL8 = 8
        val COMPRESS_LEVEL9 = 9
    }

    init {
        try {
            System.loadLibrary("tap-log")
            ptr = newXlogInstance(logConfig)
        } catch (e: Throwable) {
            Log.e(TAG, "loadLibrary tap-log error $e")
        }
    }

    /**
     * isSync is passed straight to the native flush, which decides whether the call blocks.
     */
    fun flushAsync(isSync: Boolean) {
        try {
            ptr?.let { appenderFlush(it, isSync) }
        } catch (e: Throwable) {
            Log.e(TAG, TLogUtils.INSTANCE.getStackTraceString(e))
        }
    }

    /**
     * Returns early when no instance was created; the native release is keyed by the config's name
     * prefix, not by the handle.
     */
    fun release() {
        ptr ?: return
        try {
            releaseXlogInstance(logConfig.nameprefix)
        } catch (e: Throwable) {
            Log.e(TAG, TLogUtils.INSTANCE.getStackTraceString(e))
        }
        ptr = 0
    }

    fun write(priority: Int, tag: String, logMsg: String?) {
        // Null or empty messages are dropped before they reach native code.
        if (logMsg.isNullOrEmpty()) {
            return
        }
        ptr?.let {
            try {
                // Along with the message, native code receives the process id, the calling
                // thread's id and the main thread's id.
                logWrite2(
                    it, priority, tag, Process.myPid(),
                    Thread.currentThread().id, Looper.getMainLooper().thread.id, logMsg
                )
            } catch (e: Throwable) {
                Log.e(TAG, TLogUtils.INSTANCE.getStackTraceString(e))
            }
        }
    }

    external fun getXlogInstance(prefix: String): Long

    external fun newXlogInstance(logConfig: XLogConfig): Long

    external fun releaseXlogInstance(name: String?)

    external fun getLogLevel(instance: Long): Int

    external fun setAppenderMode(instance: Long, mode: Int)

    external fun setMaxFileSize(instance: Long, size: Long)

    external fun setMaxAliveTime(instance: Long, alivetime: Long)

    external fun logWrite2(
        instance: Long,
        level: Int,
        tag: String,
        pid: Int,
        tid: Long,
        maintid: Long,
        logMsg: String
    )

    private external fun appenderOpen(logConfig: XLogConfig)

    external fun setConsoleLogOpen(instance: Long, isOpen: Boolean)

    external fun appenderFlush(instance: Long, isSync: Boolean)

    external fun appenderClose()

    /**
     * The defaults are info level, async mode and zlib compression at level 0. logdir and
     * nameprefix may be null, and release also uses nameprefix to pick the instance.
     */
    data class XLogConfig(
        val level: Int = LEVEL_INFO,
        val mode: Int = AppednerModeAsync,
        val logdir: String? = null,
        val nameprefix: String? = null,
        val pubkey: String = "",
        val compressmode: Int = ZLIB_MODE,
        val compresslevel: Int = 0, //zlib/zstd 的压缩等级 1-9
        val cachedir: String = "",
        val cachedays: Int = 0,
    )
}
