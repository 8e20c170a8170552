/*
 * Reports soft-keyboard visibility and height for an activity's content view.
 * registerKeyboardListener finds the content view and passes it to setupKeyboardListener. On API
 * 30 and above, that method installs an insets listener that reads the IME inset directly. Below
 * API 30, it installs a global layout listener that compares the visible display frame with the
 * root view height. The view, the callback and whichever listener was installed are kept in
 * fields, so unregisterKeyboardListener can detach them and reset the state.
 */
package com.taptap.instantgame.capability.dependency.ui.utils

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets

/**
 * 监听软键盘显示与高度变化：Android 11+ (API 30+) 使用 WindowInsets 回调，不使用废弃的全局 API
 */
class KeyboardMonitor {

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var applyWindowInsetsListener: View.OnApplyWindowInsetsListener? = null
    private var rootView: View? = null
    private var listener: KeyboardChangeListener? = null
    /**
     * -1 means nothing has been measured yet, so the first layout pass always reports. Only the
     * pre-API-30 path reads or writes this value.
     */
    private var previousHeight: Int = -1

    /**
     * 注册键盘监听器
     * @param activity 目标Activity
     * @param listener 键盘状态变化回调
     */
    fun registerKeyboardListener(
        activity: Activity, needMinusNavigationBarHeight: Boolean = false, listener: KeyboardChangeListener
    ) {
        // The !! throws if the window has no content view.
        val rootView = activity.window.decorView.findViewById<View>(android.R.id.content)!!
        setupKeyboardListener(activity, rootView, listener, needMinusNavigationBarHeight)
    }

    /**
     * 注销键盘监听器
     */
    fun unregisterKeyboardListener() {
        rootView?.let { view ->
            globalLayoutListener?.let {
                view.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
            applyWindowInsetsListener?.let {
                // A view holds at most one insets listener, so clearing it with null removes the
                // one installed here.
                view.setOnApplyWindowInsetsListener(null)
            }
            // Clearing the callback makes any layout pass still pending do nothing, because the
            // old-API listener reads this field. Nothing here runs if no registration ever
            // happened.
            this.listener = null
            previousHeight = -1
        }
    }

    private fun setupKeyboardListener(
        activity: Activity, rootView: View, listener: KeyboardChangeListener, needMinusNavigationBarHeight: Boolean
    ) {
        this.rootView = rootView
        this.listener = listener

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            applyWindowInsetsListener = View.OnApplyWindowInsetsListener { _, insets ->
                val imeVisible = insets.isVisible(WindowInsets.Type.ime())
                // Example: an IME bottom inset of 900 and a navigation-bar inset of 120 with the
                // flag set gives 780.
                val imeHeight =
                    insets.getInsets(WindowInsets.Type.ime()).bottom - (if (needMinusNavigationBarHeight) insets.getInsets(WindowInsets.Type.navigationBars()).bottom else 0)
                // This reports on every insets dispatch, even if nothing changed, unlike the
                // old-API path.
                listener.onKeyboardChanged(imeVisible, imeHeight)
                // The insets are returned unconsumed, so the content view's children still receive
                // them.
                insets
            }
            rootView.setOnApplyWindowInsetsListener(applyWindowInsetsListener)
        } else {
            // API 29 及以下使用 OnGlobalLayoutListener（实时监听）
            val globalListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@KeyboardMonitor.listener?.let { listener ->
                        val r = Rect()
                        rootView.getWindowVisibleDisplayFrame(r)
                        val screenHeight = rootView.rootView.height
                        // Example: a root height of 2400 and a frame bottom of 1500 give 900. That
                        // is above 2400 × 0.3 = 720, so the keyboard is reported visible with 900.
                        // A frame bottom of 2280 gives 120, which is reported as hidden with
                        // height 0.
                        val keyboardHeight =
                            screenHeight - r.bottom - (if (needMinusNavigationBarHeight) getNavigationBarHeight(activity) else 0)

                        // Only a change in the raw height triggers a callback, so repeated layouts
                        // with the same frame stay silent.
                        if (previousHeight != keyboardHeight) {
                            if (keyboardHeight > screenHeight * 0.3) {
                                listener.onKeyboardChanged(true, keyboardHeight)
                            } else {
                                listener.onKeyboardChanged(false, 0)
                            }
                            previousHeight = keyboardHeight
                        }
                    }
                }
            }
            globalLayoutListener = globalListener
            rootView.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        }
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        val resources = activity.resources
        // If the platform dimension is missing, the id is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 键盘变化监听接口
     */
    interface KeyboardChangeListener {
        /**
         * 键盘状态变化回调
         * @param visible 键盘是否可见
         * @param keyboardHeight 键盘高度（像素）
         */
        fun onKeyboardChanged(visible: Boolean, keyboardHeight: Int)
    }
}
