/*
 * Builds the system, device, window, setting and app info objects returned to games, reading
 * Android Build constants, the activity's window and display metrics, system services and the
 * kernel's /proc files. Pixel sizes pass through toH5Px, so every dimension is in
 * density-independent units. CPU type and total memory are parsed once, lazily, and cached for the
 * life of the instance, while the other values are re-read on each call. getSystemInfoAsync hands
 * getSystemInfoSync to runAsync and reports its result as a success.
 */
package com.taptap.instantgame.capability.openapis.system

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.res.Configuration
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import com.taptap.instantgame.capability.dependency.utils.AppAuthorizeUtil
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.capability.openapis.system.data.AppBaseInfo
import com.taptap.instantgame.capability.openapis.system.data.DeviceInfo
import com.taptap.instantgame.capability.openapis.system.data.Host
import com.taptap.instantgame.capability.openapis.system.data.SafeArea
import com.taptap.instantgame.capability.openapis.system.data.SystemInfo
import com.taptap.instantgame.capability.openapis.system.data.SystemSetting
import com.taptap.instantgame.capability.openapis.system.data.WindowInfo
import com.taptap.instantgame.net.extentions.runAsync
import java.io.FileReader
import java.util.Locale
import unnamed.LogChannel
import unnamed.LocationUtils
import unnamed.ShapeParser

class TapSystemInfoImpl(private val activity: Activity) {

    companion object {
        private const val TAG = "TapSystemInfoInternal"
    }

    /**
     * Parsed on first use only; a failed read stays cached as "unknown" or "0".
     */
    private val cpuTypeInfo: String by lazy { getCpuType() }
    private val totalMemoryMB: String by lazy { getTotalMemory().toString() }

    /**
     * Returns the text after the first colon of the first line whose lowercased form contains
     * "hardware" or "model name", so "Hardware : abc" gives "abc". Matching lines without a colon
     * are skipped, and no match or any read error yields "unknown".
     */
    private fun getCpuType(): String {
        try {
            val bufferedReader = FileReader("/proc/cpuinfo").buffered()
            bufferedReader.use {
                var line: String?
                while (it.readLine().also { line = it } != null) {
                    val lowerLine = line?.lowercase(Locale.getDefault())
                    if (lowerLine?.contains("hardware") == true || lowerLine?.contains("model name") == true) {
                        line?.split(":", limit = 2)?.let { result ->
                            if (result.size > 1) {
                                return result[1].trim()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogChannel.e(TAG, "getCpuType error: $e")
        }
        return "unknown"
    }

    private fun getHostInfo(): Host {
        return Host().apply {
            appId = TapEnvUtil.INSTANCE.getHostAppId()
            env = "taptap"
            // A non-numeric Tap version makes toInt throw, so the host version falls back to 1.
            version = try {
                TapEnvUtil.INSTANCE.getTapVersion().toInt()
            } catch (e: Exception) {
                1
            }
        }
    }

    /**
     * The safe area is the whole decor view below the status bar. For example, a 1080x2340 px view
     * at density 3 with a 90 px status bar gives top 30, bottom 780, right 360, width 360 and
     * height 750; bottom is the full window height, not an inset.
     */
    private fun getSafeArea(): SafeArea {
        // Decor view sizes are zero until the view has been laid out, so a call before layout
        // reports zero dimensions.
        val windowWidth = activity.window.decorView.width.toH5Px()
        val windowHeight = activity.window.decorView.height.toH5Px()
        val statusBarHeight = ShapeParser.getStatusBarHeight(activity).toH5Px()
        return SafeArea().apply {
            top = statusBarHeight
            bottom = windowHeight
            left = 0
            right = windowWidth
            width = windowWidth
            height = windowHeight - statusBarHeight
        }
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: 3882640 kB". Splitting on
     * whitespace puts the number at index 1, and dividing by 1024 gives 3791 MB. Any failure,
     * including a non-numeric field, leaves 0.
     */
    private fun getTotalMemory(): Long {
        var totalMemoryMB = 0L
        try {
            val bufferedReader = FileReader("/proc/meminfo").buffered()
            val line = bufferedReader.use { it.readLine() }
            line?.split("\\s+".toRegex())?.dropLastWhile { it.isEmpty() }?.let { result ->
                if (result.size > 1) {
                    totalMemoryMB = result[1].toLong() / 1024
                }
            }
        } catch (e: Exception) {
            LogChannel.e(TAG, "getTotalMemory error: $e")
        }
        return totalMemoryMB
    }

    /**
     * A missing Bluetooth service or adapter reports false rather than throwing.
     */
    private fun isBluetoothEnabled(): Boolean {
        val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return bluetoothManager?.adapter?.isEnabled == true
    }

    private fun isWifiEnabled(): Boolean {
        // The Wi-Fi service is looked up through the application context; if the service is
        // missing, the result is false.
        val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifiManager?.isWifiEnabled == true
    }

    /**
     * Integer pixels are divided by density and truncated toward zero, so 1080 px at density 2.75
     * gives 392.
     */
    private fun Int.toH5Px() = (this / activity.resources.displayMetrics.density).toInt()

    /**
     * version holds the raw Tap version string, while host.version is its integer form from
     * getHostInfo, or 1 if it doesn't parse.
     */
    fun getAppBaseInfo(): AppBaseInfo {
        return AppBaseInfo().apply {
            version = TapEnvUtil.INSTANCE.getTapVersion()
            language = TapEnvUtil.INSTANCE.getLanguage()
            enableDebug = false
            fontSizeScaleFactor = activity.resources.configuration.fontScale
            host = getHostInfo()
            tapSDKVersion = "2.19.0"
            sdkVersion = "2.19.0"
        }
    }

    fun getDeviceInfo(): DeviceInfo {
        return DeviceInfo().apply {
            brand = Build.BRAND
            model = Build.MODEL
            system = "Android ${Build.VERSION.RELEASE}"
            // Both deviceAbi and abi take the first, most preferred entry of SUPPORTED_ABIS, or
            // null when the array is empty.
            deviceAbi = Build.SUPPORTED_ABIS.toList().let {
                if (it.isEmpty()) {
                    null
                } else {
                    it[0]
                }
            }
            abi = Build.SUPPORTED_ABIS.toList().let {
                if (it.isEmpty()) {
                    null
                } else {
                    it[0]
                }
            }
            cpuType = cpuTypeInfo
            memorySize = totalMemoryMB
        }
    }

    /**
     * The callback is invoked inside the runAsync block; its success flag is always true and its
     * message always null.
     */
    fun getSystemInfoAsync(callback: (Boolean, String?, SystemInfo) -> Unit) {
        runAsync {
            val systemInfo = getSystemInfoSync()
            callback.invoke(true, null, systemInfo)
        }
    }

    fun getSystemInfoSync(): SystemInfo {
        return SystemInfo().apply {
            brand = Build.BRAND
            model = Build.MODEL
            pixelRatio = activity.resources.displayMetrics.density
            windowWidth = activity.window.decorView.width.toH5Px()
            windowHeight = activity.window.decorView.height.toH5Px()
            // Screen size is reported as the window size, not the physical display size.
            screenWidth = windowWidth
            screenHeight = windowHeight
            statusBarHeight = ShapeParser.getStatusBarHeight(activity).toH5Px()
            language = TapEnvUtil.INSTANCE.getLanguage()
            version = TapEnvUtil.INSTANCE.getTapVersion()
            versionTaptap = TapEnvUtil.INSTANCE.getTapVersion()
            system = "Android ${Build.VERSION.RELEASE}"
            sdkVersion = "2.19.0"
            tapSDKVersion = "2.19.0"
            cameraAuthorized = AppAuthorizeUtil.INSTANCE.isCameraAuthorized(activity)
            locationAuthorized = AppAuthorizeUtil.INSTANCE.isLocationAuthorized(activity)
            microphoneAuthorized = AppAuthorizeUtil.INSTANCE.isMicrophoneAuthorized(activity)
            notificationAuthorized = AppAuthorizeUtil.INSTANCE.isNotificationAuthorized(activity)
            phoneCalendarAuthorized = AppAuthorizeUtil.INSTANCE.isPhoneCalendarAuthorized(activity)
            bluetoothAuthorized = AppAuthorizeUtil.INSTANCE.isBluetoothAuthorized(activity)
            enableDebug = false
            safeArea = getSafeArea()
            theme = if (TapEnvUtil.INSTANCE.isNightMode()) "dark" else "light"
            bluetoothEnabled = isBluetoothEnabled()
            wifiEnabled = isWifiEnabled()
            locationEnabled = LocationUtils.isLocationEnabled(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            // Orientation is "landscape" only for ORIENTATION_LANDSCAPE; every other configuration
            // value, including undefined, maps to "portrait".
            deviceOrientation = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
            host = getHostInfo()
        }
    }

    /**
     * Returns the same toggles and orientation as getSystemInfoSync, without the dimension and
     * permission queries.
     */
    fun getSystemSetting(): SystemSetting {
        return SystemSetting().apply {
            bluetoothEnabled = isBluetoothEnabled()
            wifiEnabled = isWifiEnabled()
            locationEnabled = LocationUtils.isLocationEnabled(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            deviceOrientation = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
        }
    }

    /**
     * Dimensions are computed the same way as in getSystemInfoSync; getSafeArea reads the decor
     * view and status bar sizes again.
     */
    fun getWindowInfo(): WindowInfo {
        return WindowInfo().apply {
            pixelRatio = activity.resources.displayMetrics.density
            windowWidth = activity.window.decorView.width.toH5Px()
            windowHeight = activity.window.decorView.height.toH5Px()
            screenWidth = windowWidth
            screenHeight = windowHeight
            statusBarHeight = ShapeParser.getStatusBarHeight(activity).toH5Px()
            safeArea = getSafeArea()
        }
    }

}
