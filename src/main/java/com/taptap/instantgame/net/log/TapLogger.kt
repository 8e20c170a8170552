package com.taptap.instantgame.net.log

import android.util.Log

/** The net kit's log: debug and info lines only while enableLog is set, warnings and errors always. */
object TapLogger {
    private const val TAG = "TapNet"

    var enableLog: Boolean = false

    @JvmStatic
    @JvmOverloads
    fun logd(tag: String = TAG, msg: String? = null, throwable: Throwable? = null) {
        if (enableLog) Log.d(tag, msg.orEmpty(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logi(tag: String = TAG, msg: String? = null, throwable: Throwable? = null) {
        if (enableLog) Log.i(tag, msg.orEmpty(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logw(tag: String = TAG, msg: String? = null, throwable: Throwable? = null) {
        Log.w(tag, msg.orEmpty(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String = TAG, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag, msg.orEmpty(), throwable)
    }

    /** An error that is only its exception. */
    @JvmStatic
    fun loge(tag: String = TAG, e: Throwable?) {
        Log.e(tag, e?.message.orEmpty(), e)
    }
}

fun logi(tag: String, msg: String?) = TapLogger.logi(tag, msg)

fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) = TapLogger.loge(tag, msg, throwable)
