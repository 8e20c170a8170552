/*
 * Works out whether the activity is in portrait, landscape or reversed landscape, and tells one
 * listener when that string changes. Two inputs feed checkDeviceOrientation: the configuration
 * orientation, read in init and in onConfigurationChanged, and the sensor angle from an
 * OrientationEventListener, which triggers a check only while the configuration is landscape.
 * deviceOrientation holds the last reported value, so repeats are not re-sent. The sensor is
 * enabled in init. When that same activity is destroyed, the sensor is disabled and the lifecycle
 * callbacks are unregistered. setDeviceOrientation asks for a new orientation on the main thread.
 */
package com.taptap.instantgame.capability.openapis.deviceorientation

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.view.OrientationEventListener
import com.taptap.instantgame.capability.dependency.utils.setOrientation
import com.taptap.instantgame.net.extentions.runOnMain
import unnamed.ContainerLog

class DeviceOrientationHelper(private val activity: Activity) {

    companion object {
        private const val TAG = "DeviceOrientationHelper"
    }

    fun interface OnOrientationChangeListener {
        fun onOrientationChanged(orientation: String)
    }

    private var listener: OnOrientationChangeListener? = null
    /**
     * This stays null until the sensor first reports. It keeps the last angle in degrees so a
     * later configuration change can reuse it.
     */
    private var currentAngle: Int? = null
    private val orientationEventListener = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(orientation: Int) {
            // The sensor reports ORIENTATION_UNKNOWN when the device lies near flat. Returning
            // here keeps the previous angle instead of overwriting it.
            if (orientation == ORIENTATION_UNKNOWN) {
                return
            }
            currentAngle = orientation
            // 仅在横屏时根据角度区分正反横屏
            if (configurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                checkDeviceOrientation(
                    configurationOrientation,
                    orientation
                )
            }
        }
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            // The callbacks are registered on the application and fire for every activity, so only
            // the owned activity's destruction tears the helper down.
            if (a === activity) {
                orientationEventListener.disable()
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    private var configurationOrientation: Int? = null
    private var deviceOrientation: String? = null

    init {
        configurationOrientation = activity.resources.configuration.orientation
        // The listener is still null here, so the first orientation is stored without being
        // reported. A listener set later hears only changes.
        checkDeviceOrientation(configurationOrientation, currentAngle)
        orientationEventListener.enable()
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun checkDeviceOrientation(configOrientation: Int?, angle: Int?) {
        ContainerLog.instance.i(TAG, "checkDeviceOrientation $configOrientation $angle")
        // Any configuration other than landscape, including undefined or null, is treated as
        // portrait.
        if (configOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (deviceOrientation != "portrait") {
                deviceOrientation = "portrait"
                listener?.onOrientationChanged("portrait")
            }
            return
        }
        // An angle of 90 gives "landscapeReverse". An angle of 270, any other angle, or a null
        // angle gives "landscape".
        val orientationString = if (angle in 45..135) {
            "landscapeReverse"
        } else if (angle in 225..315) {
            "landscape"
        } else {
            "landscape"
        }
        // Comparing with the last value means a changing sensor angle inside the same band sends
        // nothing.
        if (orientationString != deviceOrientation) {
            deviceOrientation = orientationString
            listener?.onOrientationChanged(orientationString)
        }
    }

    /**
     * The host must forward its activity's configuration changes here. A check runs only when the
     * orientation differs from the stored one, and it reuses the last sensor angle.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        if (configurationOrientation == null || orientation != configurationOrientation) {
            configurationOrientation = orientation
            checkDeviceOrientation(
                configurationOrientation,
                currentAngle
            )
        }
    }

    fun setDeviceOrientation(isLandscape: Boolean, callback: (Boolean, Throwable?) -> Unit) {
        // The callback gets true and null only after setOrientation returns on the main thread. It
        // is not called if that throws.
        runOnMain {
            activity.setOrientation(isLandscape)
            callback.invoke(true, null)
        }
    }

    fun setOrientationChangeListener(listener: OnOrientationChangeListener?) {
        // Only one listener is kept, so this replaces any earlier one, and null stops
        // notifications.
        this.listener = listener
    }
}
