/*
 * Captures a half-size still image of the activity's game render view and shows it as a
 * non-clickable ImageView on top of the FrameLayout from overlayHostProvider, so the last frame
 * stays visible. captureAndShow finds the largest visible SurfaceView or TextureView in the decor
 * tree. It copies that view with PixelCopy (API 26 and up) or TextureView.getBitmap, or else draws
 * the whole decor view onto a canvas, and every path ends in showBitmapIfNeeded. Public entry
 * points re-post themselves to the main thread. A token that grows on each capture and clear
 * discards late results, and clear or memory pressure removes the overlay and recycles its bitmap.
 */
package com.taptap.instantgame.capability.dependency.ui.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RequiresApi

import unnamed.AppLog

class GameFreezeFrameOverlayHelper(
    private val activity: Activity,
    private val overlayHostProvider: () -> FrameLayout?,
) {
    /**
     * Pairs a SurfaceView or TextureView with its pixel area (width times height), so the
     * traversal can keep the largest one.
     */
    data class RenderViewCandidate(val view: View, val area: Int)

    private companion object {
        const val TAG = "GameFreezeFrameOverlay"
        /**
         * Each side is halved, so a 1080x2400 view yields a 540x1200 bitmap.
         */
        const val CAPTURE_SCALE = 0.5f
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Increased by captureAndShow and by clear. A capture is shown only while its token still
     * equals this value, so a slow capture that finishes after a newer capture or a clear is
     * recycled instead.
     */
    private var captureToken = 0
    private var overlayView: ImageView? = null
    /**
     * Owned by this helper. It is recycled when a new frame replaces it or when the overlay is
     * removed.
     */
    private var overlayBitmap: Bitmap? = null
    private var shouldShowFreezeFrame = false
    /**
     * One-shot flag, consumed by the next captureAndShow.
     */
    private var skipNextCapture = false
    /**
     * True only while trimCallback is registered on the application context. It is set when a
     * frame is first shown and cleared when the overlay is removed.
     */
    private var trimRegistered = false

    private val trimCallback = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) {}
        override fun onLowMemory() {
            clear()
        }

        override fun onTrimMemory(level: Int) {
            this@GameFreezeFrameOverlayHelper.onTrimMemory(level)
        }
    }

    fun captureAndShow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(::captureAndShow)
            return
        }
        // With the flag set, this call clears any overlay instead of capturing, and resets the
        // flag.
        if (skipNextCapture) {
            skipNextCapture = false
            clear()
            return
        }
        // Returns without touching state, so an overlay that is already shown stays in place.
        if (activity.isFinishing || activity.isDestroyed || !activity.window.decorView.isShown) {
            return
        }
        shouldShowFreezeFrame = true
        captureToken += 1
        val thisToken = captureToken
        val decorView = activity.window.decorView
        val renderView = decorView.findRenderView()
        // A SurfaceView below API 26 falls back to a canvas draw of the decor view. So does a tree
        // with no visible render view.
        when {
            renderView is SurfaceView -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    captureSurfaceViewWithPixelCopy(renderView, thisToken)
                } else {
                    captureWithCanvas(decorView, thisToken)
                }
            }
            renderView is TextureView -> {
                captureTextureView(renderView, thisToken)
            }
            else -> {
                captureWithCanvas(decorView, thisToken)
            }
        }
    }

    /**
     * Raising the token makes any in-flight capture be recycled when it arrives.
     */
    fun clear() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(::clear)
            return
        }
        skipNextCapture = false
        shouldShowFreezeFrame = false
        captureToken += 1
        removeCurrentOverlay()
    }

    /**
     * The check passes for any level at or above TRIM_MEMORY_RUNNING_LOW, which includes UI-hidden
     * and background levels. Lower levels such as RUNNING_MODERATE keep the overlay.
     */
    fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
            || level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
        ) {
            clear()
        }
    }

    /**
     * Only sets the flag here, without posting to the main thread.
     */
    fun skipNextCapture() {
        skipNextCapture = true
    }

    /**
     * A side of zero falls back to the host's size, so a 0-wide view in an 800-wide host gives
     * 400. If both are zero, it returns null. coerceAtLeast keeps a 1-pixel side from becoming 0.
     */
    private fun scaledSizeForView(view: View): Pair<Int, Int>? {
        val width = view.width.takeIf { it > 0 } ?: overlayHostProvider()?.width.orZero()
        val height = view.height.takeIf { it > 0 } ?: overlayHostProvider()?.height.orZero()
        if (width <= 0 || height <= 0) {
            AppLog.DEFAULT.w(TAG, "scaledSizeForView: invalid size ${width}x$height")
            return null
        }
        return Pair(
            (width * CAPTURE_SCALE).toInt().coerceAtLeast(1),
            (height * CAPTURE_SCALE).toInt().coerceAtLeast(1)
        )
    }

    private fun Int?.orZero(): Int = this ?: 0

    /**
     * Depth-first over the whole tree. A candidate wins only with a strictly larger area, so ties
     * keep the earlier view and zero-area views are never chosen.
     */
    private fun View.findRenderView(): View? {
        var largest: RenderViewCandidate? = null

        fun traverse(view: View) {
            if (view is SurfaceView || view is TextureView) {
                val area = view.width * view.height
                if (view.isShown && area > (largest?.area ?: 0)) {
                    largest = RenderViewCandidate(view, area)
                }
            }
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    traverse(view.getChildAt(index))
                }
            }
        }

        traverse(this)
        return largest?.view
    }

    /**
     * The canvas is scaled so the full view fits the bitmap; for example, a 1080-wide view drawn
     * into a 540-wide bitmap gets scaleX 0.5. On success the bitmap passes to showBitmapIfNeeded,
     * and on error it is recycled here.
     */
    private fun captureWithCanvas(view: View, thisToken: Int) {
        val bitmap = createBitmapForView(view, Bitmap.Config.RGB_565) ?: return
        try {
            val viewWidth = view.width.coerceAtLeast(1)
            val viewHeight = view.height.coerceAtLeast(1)
            val canvas = Canvas(bitmap)
            val scaleX = bitmap.width.toFloat() / viewWidth
            val scaleY = bitmap.height.toFloat() / viewHeight
            canvas.scale(scaleX, scaleY)
            view.draw(canvas)
            showBitmapIfNeeded(bitmap, thisToken)
        } catch (throwable: Throwable) {
            AppLog.DEFAULT.e(TAG, "captureWithCanvas error", throwable)
            recycleSafely(bitmap)
        }
    }

    /**
     * An unavailable texture, a null bitmap or any exception falls back to a canvas draw of the
     * whole decor view. A null scaled size ends the capture with nothing shown.
     */
    private fun captureTextureView(textureView: TextureView, thisToken: Int) {
        try {
            if (!textureView.isAvailable) {
                AppLog.DEFAULT.w(TAG, "captureTextureView: texture is unavailable")
                captureWithCanvas(activity.window.decorView, thisToken)
                return
            }
            val scaledSize = scaledSizeForView(textureView) ?: return
            val source = textureView.getBitmap(scaledSize.first, scaledSize.second)
            if (source == null) {
                AppLog.DEFAULT.w(TAG, "captureTextureView: getBitmap returned null")
                captureWithCanvas(activity.window.decorView, thisToken)
                return
            }
            showBitmapIfNeeded(source.toRgb565AndRecycle(), thisToken)
        } catch (throwable: Throwable) {
            AppLog.DEFAULT.e(TAG, "captureTextureView error", throwable)
            captureWithCanvas(activity.window.decorView, thisToken)
        }
    }

    /**
     * An invalid surface returns with no fallback. The copy completes asynchronously on
     * mainHandler, and the token drops the result if it arrives too late.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun captureSurfaceViewWithPixelCopy(surfaceView: SurfaceView, thisToken: Int) {
        if (!surfaceView.holder.surface.isValid) {
            AppLog.DEFAULT.w(TAG, "captureSurfaceViewWithPixelCopy: surface is invalid")
            return
        }
        val bitmap = createBitmapForView(surfaceView, Bitmap.Config.ARGB_8888) ?: return
        try {
            PixelCopy.request(
                surfaceView,
                bitmap,
                { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        showBitmapIfNeeded(bitmap.toRgb565AndRecycle(), thisToken)
                    } else {
                        AppLog.DEFAULT.w(TAG, "captureWithPixelCopy failed: result=$copyResult")
                        recycleSafely(bitmap)
                    }
                },
                mainHandler
            )
        } catch (throwable: Throwable) {
            AppLog.DEFAULT.e(TAG, "captureSurfaceViewWithPixelCopy error", throwable)
            recycleSafely(bitmap)
        }
    }

    private fun createBitmapForView(
        view: View,
        config: Bitmap.Config = Bitmap.Config.RGB_565
    ): Bitmap? {
        // The return null inside the inline runCatching lambda returns from createBitmapForView
        // itself. Allocation failures are caught, logged and turned into null.
        return runCatching {
            val scaledSize = scaledSizeForView(view) ?: return null
            Bitmap.createBitmap(
                scaledSize.first,
                scaledSize.second,
                config
            )
        }.onFailure {
            AppLog.DEFAULT.e(TAG, "createBitmapForView failed", it)
        }.getOrNull()
    }

    /**
     * The caller ends up owning exactly one bitmap: the receiver when it is already RGB_565 or the
     * copy fails, otherwise the converted copy, with the receiver recycled.
     */
    private fun Bitmap.toRgb565AndRecycle(): Bitmap {
        if (config == Bitmap.Config.RGB_565) {
            return this
        }
        val converted = runCatching {
            copy(Bitmap.Config.RGB_565, false)
        }.getOrNull()
        return if (converted == null || converted === this) {
            this
        } else {
            recycleSafely(this)
            converted
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showBitmapIfNeeded(bitmap: Bitmap, thisToken: Int) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { showBitmapIfNeeded(bitmap, thisToken) }
            return
        }
        // A stale token, a cleared request or a destroyed activity means the bitmap is not shown
        // and is recycled.
        if (thisToken != captureToken || !shouldShowFreezeFrame || activity.isDestroyed) {
            recycleSafely(bitmap)
            return
        }
        val container = overlayHostProvider()
        if (container == null) {
            recycleSafely(bitmap)
            return
        }
        // The new view is added and brought to front before the previous one is detached, so the
        // host always holds a frozen frame during the swap.
        val previousView = overlayView
        val previousBitmap = overlayBitmap
        val imageView = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageBitmap(bitmap)
            isClickable = false
            isFocusable = false
        }
        overlayView = imageView
        overlayBitmap = bitmap
        registerTrimCallbackIfNeeded()
        container.addView(
            imageView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        imageView.bringToFront()
        previousView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        previousView?.setImageDrawable(null)
        // The identity check keeps the bitmap that was just displayed from being recycled.
        if (previousBitmap !== bitmap) {
            recycleSafely(previousBitmap)
        }
    }

    private fun registerTrimCallbackIfNeeded() {
        if (trimRegistered) {
            return
        }
        // A failed registration leaves the flag false, so a later show tries again.
        trimRegistered = runCatching {
            activity.applicationContext.registerComponentCallbacks(trimCallback)
            true
        }.getOrDefault(false)
    }

    private fun unregisterTrimCallbackIfNeeded() {
        if (!trimRegistered) {
            return
        }
        // The flag is cleared before unregistering, so a failing unregister still counts as done.
        trimRegistered = false
        runCatching {
            activity.applicationContext.unregisterComponentCallbacks(trimCallback)
        }
    }

    private fun removeCurrentOverlay() {
        unregisterTrimCallbackIfNeeded()
        val imageView = overlayView
        val bitmap = overlayBitmap
        // The fields are nulled first, so any later call sees no overlay even while detaching is
        // in progress.
        overlayView = null
        overlayBitmap = null
        imageView?.parent?.let { parent ->
            (parent as? ViewGroup)?.removeView(imageView)
        }
        imageView?.setImageDrawable(null)
        recycleSafely(bitmap)
    }

    /**
     * Accepts null and skips bitmaps that are already recycled, so callers can pass whatever they
     * hold.
     */
    private fun recycleSafely(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
