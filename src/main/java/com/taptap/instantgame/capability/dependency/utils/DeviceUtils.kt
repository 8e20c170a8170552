/*
 * Device-information helpers. friendlyName reads a vendor model name from system properties
 * through reflection. Screen resolution and Android ID are cached in public mutable fields after
 * the first non-empty read, so later calls return the cached value, and any code that overwrites
 * the fields changes what callers get.
 */
package com.taptap.instantgame.capability.dependency.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager

object DeviceUtils {
    var screenResolution: String? = null // 屏幕分辨率，缓存
    var androidId: String? = null // android ID 缓存

    /**
     * 获取系统属性值
     */
    private fun getSystemProperty(key: String): String {
        var value = ""
        try {
            // This reflects on a hidden platform class. Any failure (missing class or method, or
            // an invocation error) leaves the empty string.
            val clazz = Class.forName("android.os.SystemProperties")
            val get = clazz.getMethod("get", String::class.java, String::class.java)
            value = get.invoke(null, key, "") as String
        } catch (e: java.lang.Exception) {
        }
        return value
    }

    /**
     * 获取手机厂商定义的型号名称
     */
    val friendlyName: String?
        get() {
            // The keys are tried in order and the first non-empty value wins. null is returned
            // only if all four are empty.
            val keys = arrayOf(
                "ro.config.marketing_name",
                "ro.product.marketname",
                "ro.product.model_name",
                "ro.product.name"
            )
            for (k in keys) {
                val value = getSystemProperty(k)
                if (!TextUtils.isEmpty(value)) {
                    return value
                }
            }
            return null
        }

    @JvmStatic
    fun getScreenResolution(context: Context): String? {
        // The cache check treats an empty string like null, so an empty value is recomputed.
        if (!TextUtils.isEmpty(screenResolution)) {
            return screenResolution
        }

        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = DisplayMetrics()
        manager.getDefaultDisplay().getMetrics(display)
        var width = display.widthPixels
        var height = display.heightPixels
        // The XOR swap puts the larger side first. Example: 1080 wide and 2400 high gives width =
        // 1080^2400, then height = 1080, then width = 2400, producing "2400x1080".
        if (width < height) {
            width = width xor height
            height = width xor height
            width = width xor height
        }

        screenResolution = width.toString() + "x" + height
        return screenResolution
    }

    fun getAndroidId(context: Context): String? {
        // Only a non-null result is cached. A failed read leaves null, so the next call tries
        // again.
        if (androidId != null) {
            return androidId
        }
        try {
            androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            // return null
        }
        return androidId
    }

}
