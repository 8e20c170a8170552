/*
 * Shows achievement toasts one at a time in a view added to the current activity's window, and
 * queues any that arrive while one is on screen. showToast creates and attaches the view when
 * needed, then either starts it or appends to a first-in, first-out queue. The view reports the
 * end of each animation through onAnimEnd, which shows the next entry or detaches the view once
 * the queue is empty. After onDestroy, every later showToast call does nothing.
 */
package com.taptap.instantgame.capability.openapis.achievement.ui

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import com.taptap.instantgame.capability.openapis.achievement.bean.AchievementInfo
import com.taptap.instantgame.capability.openapis.achievement.extensions.visible
import com.taptap.instantgame.capability.openapis.achievement.internal.TapAchievementInternal
import com.taptap.instantgame.net.log.TapLogger
import java.lang.ref.WeakReference
import java.util.LinkedList

internal class AchievementToastManager(private val achievementInternal: TapAchievementInternal) :
    ToastCallback {

    companion object {
        private const val TAG = "AchievementToastManager"
    }

    /**
     * The view is held weakly so this manager does not keep it, and through it the activity,
     * alive; if the view is collected, the next showToast builds a new one.
     */
    private var toastView: WeakReference<AchievementToastView>? = null

    private val toastQueue: LinkedList<AchievementInfo> by lazy {
        LinkedList<AchievementInfo>()
    }
    private var isDestroyed = false


    /**
     * Detaches only when the view still has a parent, logs window errors instead of rethrowing
     * them, and always drops the reference so a later showToast starts with a new view.
     */
    private fun removeToastView() {
        TapLogger.logi(TAG, "removeToastView")
        toastView?.get()?.apply {
            onViewRemoved()
            try {
                if (parent != null) {
                    achievementInternal.currentActivity?.windowManager?.removeViewImmediate(this)
                    TapLogger.logi(TAG, "remove toast view ${this.hashCode()}")
                }

            } catch (e: Exception) {
                TapLogger.loge(TAG, "removeToastView error: ${e.message}")

            }
        }
        toastView = null
    }

    override fun onAnimEnd() {
        if (toastQueue.size > 0) {
            // If the view was already collected, nothing is popped, and queued entries wait until
            // a later showToast recreates the view.
            toastView?.get()?.let { view ->
                val info = toastQueue.pop()
                view.showNext(info)
            }
        } else {
            removeToastView()
        }
    }

    fun onDestroy() {
        isDestroyed = true
        removeToastView()
        toastQueue.clear()
    }

    fun showToast(info: AchievementInfo?) {
        if (isDestroyed) {
            TapLogger.loge(TAG, "showToast: already destroyed")
            return
        }
        if (!achievementInternal.isToastEnable || info == null) return
        val activity = achievementInternal.currentActivity
        if (activity == null) {
            TapLogger.loge(TAG, "showToast: activity is null")
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            TapLogger.loge(
                TAG,
                "showToast: activity is finishing or destroyed"
            )
            return
        }
        if (toastView?.get() == null) {
            val view = AchievementToastView(activity)
            view.setOnClickAction {
                achievementInternal.showAchievements()
            }
            view.setToastCallback(this)
            toastView = WeakReference(view)
        }
        val windowManager = activity.windowManager
        val view = toastView?.get()
        view?.let {
            // Not focusable and not touch-modal, so keyboard focus and touches outside the toast
            // stay with the activity; FLAG_DIM_BEHIND with a dimAmount of 0 adds no visible
            // dimming.
            val params = WindowManager.LayoutParams()
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.format = PixelFormat.TRANSPARENT
            params.dimAmount = 0f
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            params.flags =
                (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            if (it.parent == null) {
                TapLogger.logi(TAG, "add toast view ${it.hashCode()}")
                windowManager.addView(it, params)
            }
            // For example, with two unlocks in quick succession, the first starts showing and the
            // second is queued, then onAnimEnd shows it. When that animation ends, the queue is
            // empty and the view is removed.
            if (!it.isShowing) {
                it.visible()
                it.showNext(info)
            } else {
                toastQueue.add(info)
            }
        }
    }
}
