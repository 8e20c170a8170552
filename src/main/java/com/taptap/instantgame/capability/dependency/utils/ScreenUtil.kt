/*
 * Reads the default display's width in pixels through WindowManager, filling a new DisplayMetrics
 * on every call so no value is cached between calls.
 */
package com.taptap.instantgame.capability.dependency.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * 屏幕工具类
 */
object ScreenUtil {

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidthNoCache(context: Context): Int {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

}
