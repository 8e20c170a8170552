/*
 * Activity extensions for running a game fullscreen, fixing its orientation and labelling its
 * recent-tasks entry. setupFullscreen keeps the screen on and draws into cutouts and under
 * transparent bars. It hides the system bars through WindowInsetsControllerCompat on newer APIs,
 * and through systemUiVisibility flags it reapplies whenever the bars return on older ones.
 * setActivityTaskIconAndName sets the task name at once and adds an icon later, once the image has
 * loaded and decoded.
 */
package com.taptap.instantgame.capability.dependency.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager.TaskDescription
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ContainerLog

// 低版本沉浸式全屏使用的 systemUiVisibility 标志
private const val FULLSCREEN_VALUE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

@SuppressLint("ObsoleteSdkInt")
fun Activity.setupFullscreen() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val attrs = window.attributes
        // SHORT_EDGES lets the window extend into cutout areas on the short edges of the screen.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = attrs
    }
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    // The check is strictly greater, so API 30 itself uses the flag-based branch.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // A swipe shows the bars temporarily; they then hide again without app code.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = FULLSCREEN_VALUE
        // The flags are set again once the decor view runs this posted task, which happens after
        // it is attached.
        window.decorView.post {
            window.decorView.systemUiVisibility = FULLSCREEN_VALUE
        }
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            // 系统栏重新显示时再次隐藏
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                window.decorView.systemUiVisibility = FULLSCREEN_VALUE
            }
        }
    }
}

internal fun Activity.setOrientation(isLandScape: Boolean) {
    requestedOrientation = if (isLandScape) {
        // SENSOR_LANDSCAPE follows rotation between both landscape directions, while portrait
        // stays fixed.
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

internal fun Activity.setActivityTaskIconAndName(name: String?, iconUrl: String?) {
    ContainerLog.e("ExistingGame", "setActivityTaskIconAndName $name, $iconUrl")
    // Without a name, neither the name nor the icon is changed. The name-only description is set
    // first, so the label appears before any icon load.
    if (name.isNullOrEmpty()) return
    setTaskDescription(TaskDescription(name, null))
    if (iconUrl.isNullOrEmpty()) return

    ImageLoaderUtils.loadImage(this, iconUrl, { bitmap ->
        if (bitmap == null) return@loadImage
        ContainerLog.e("ExistingGame", "setActivityTaskIconAndName $name, $iconUrl")
        // Decoding runs on the IO dispatcher. If decoding fails, the name-only description set
        // earlier stays.
        CoroutineScope(Dispatchers.IO).launch {
            // The loader hands back the image's local file.
            val icon = BitmapFactory.decodeFile(bitmap) ?: return@launch
            setTaskDescription(TaskDescription(name, icon))
        }
    }, false)
}
