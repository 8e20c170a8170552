package com.taptap.instantgame.capability.menu.debug

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.AppLog
import unnamed.GameFileUtil

/**
 * Helper class for capturing and saving game screenshots for debug menu logs.
 * Picks the capture method from the given game type:
 * - H5: Canvas drawing of the window's decor view
 * - Other game types: SurfaceView capture using PixelCopy
 */
class GameScreenshotHelper {

    companion object {
        private const val TAG = "GameScreenshotHelper"
        private const val SCREENSHOT_FILE_NAME = "game_debug_screenshot.png"
    }

    /**
     * Capture and save game screenshot to the mini app's game folder.
     * Picks the capture method from the game type.
     *
     * @param activity The activity containing the game
     * @param gameType The game type (e.g. h5)
     * @param miniAppId The mini app ID for constructing the file path
     * @return The saved screenshot file path, or null if capture or saving failed
     */
    suspend fun captureAndSaveScreenshot(activity: Activity?, gameType: String, miniAppId: String): String? {
        // Without an activity there is no window to capture.
        if (activity == null) {
            AppLog.logger.e(TAG, "captureAndSaveScreenshot: activity is null")
            return null
        }

        var savedPath: String? = null
        try {
            val bitmap = captureActivityBitmap(activity, gameType)
            if (bitmap == null) {
                AppLog.logger.e(TAG, "captureAndSaveScreenshot: failed to capture bitmap")
                return null
            }

            // PNG encoding and file writing block, so they run on the IO dispatcher rather than
            // the caller's thread.
            withContext(Dispatchers.IO) {
                savedPath = saveBitmapToFile(activity, bitmap, gameType, miniAppId)
            }
            // The bitmap is used only for saving, so it is released once the file is written.
            bitmap.recycle()

            AppLog.logger.i(TAG, "captureAndSaveScreenshot: screenshot saved successfully")
        } catch (e: Exception) {
            AppLog.logger.e(TAG, "captureAndSaveScreenshot: error", e)
        }
        // This stays null when saving failed or any step threw.
        return savedPath
    }

    /**
     * Capture bitmap from activity based on game type.
     * For H5 games, use Canvas method.
     * For other game types, use PixelCopy for SurfaceView.
     */
    private suspend fun captureActivityBitmap(activity: Activity, gameType: String): Bitmap? {
        AppLog.logger.i(TAG, "captureActivityBitmap: gameType=$gameType")

        return when {
            gameType == "h5" -> {
                AppLog.logger.w(TAG, "captureActivityBitmap: H5 game type, screenshot not supported")
                captureWithCanvas(activity)
            }
            // PixelCopy exists only on API 26 and later.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                captureSurfaceViewWithPixelCopy(activity)
            }
            else -> {
                AppLog.logger.w(TAG, "Android < 8.0, PixelCopy not available, screenshot not supported")
                null
            }
        }
    }

    /**
     * Capture SurfaceView content using PixelCopy API.
     * Available on Android 8.0+ (API 26+).
     */
    private suspend fun captureSurfaceViewWithPixelCopy(activity: Activity): Bitmap? =
        suspendCancellableCoroutine { continuation ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // This repeats the caller's API 26 check. It resumes with null so the coroutine
                // still completes on older devices.
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }

            try {
                val decorView = activity.window.decorView
                val surfaceView = findSurfaceView(decorView)
                
                if (surfaceView == null) {
                    AppLog.logger.e(TAG, "captureWithPixelCopy: SurfaceView not found")
                    continuation.resume(null)
                    return@suspendCancellableCoroutine
                }

                AppLog.logger.i(TAG, "captureWithPixelCopy: found SurfaceView, size: ${surfaceView.width}x${surfaceView.height}")
                
                // A SurfaceView that has not been laid out reports 0, and createBitmap rejects
                // zero sizes, so each side is clamped to at least 1. For example, a 0x720 view
                // gives a 1x720 bitmap.
                val bitmap = Bitmap.createBitmap(
                    if (surfaceView.width > 0) surfaceView.width else 1,
                    if (surfaceView.height > 0) surfaceView.height else 1,
                    Bitmap.Config.ARGB_8888
                )

                // Use the SurfaceView itself for PixelCopy, not its holder
                surfaceView.post {
                    // The listener runs on the main looper. Each outcome (success, failure, or the
                    // catch below) resumes the continuation with either the bitmap or null, so the
                    // suspended caller does not hang on those paths.
                    try {
                    PixelCopy.request(
                        surfaceView,
                        bitmap,
                        PixelCopy.OnPixelCopyFinishedListener { result ->
                            if (result == PixelCopy.SUCCESS) {
                                AppLog.logger.i(TAG, "PixelCopy success, bitmap size: ${bitmap.width}x${bitmap.height}")
                                continuation.resume(bitmap)
                            } else {
                                AppLog.logger.e(TAG, "PixelCopy failed with result: $result")
                                // On failure the bitmap is freed here because the caller only
                                // receives null.
                                bitmap.recycle()
                                continuation.resume(null)
                            }
                        },
                        Handler(Looper.getMainLooper())
                    )
                    } catch (e: Exception) {
                        AppLog.logger.e(TAG, "captureWithPixelCopy: request error", e)
                        bitmap.recycle()
                        continuation.resume(null)
                    }
                }
            } catch (e: Exception) {
                AppLog.logger.e(TAG, "captureWithPixelCopy: error", e)
                continuation.resume(null)
            }
        }

    /**
     * Capture activity content using Canvas drawing.
     */
    private fun captureWithCanvas(activity: Activity): Bitmap? {
        return try {
            val decorView = activity.window.decorView
            // Before layout the decor view size is 0, createBitmap throws, and the catch turns
            // that into null.
            val bitmap = Bitmap.createBitmap(
                decorView.width,
                decorView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            decorView.draw(canvas)
            AppLog.logger.i(TAG, "captureWithCanvas: captured bitmap size: ${bitmap.width}x${bitmap.height}")
            bitmap
        } catch (e: Exception) {
            AppLog.logger.e(TAG, "captureWithCanvas: error", e)
            null
        }
    }

    /**
     * Recursively find SurfaceView in view hierarchy.
     */
    private fun findSurfaceView(view: View): SurfaceView? {
        if (view is SurfaceView) {
            AppLog.logger.i(TAG, "findSurfaceView: found SurfaceView")
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                // The search is depth-first in child order, so the first SurfaceView found wins
                // when several exist.
                val result = findSurfaceView(view.getChildAt(i)!!)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    /**
     * Save bitmap as PNG into the mini app's game folder.
     */
    private fun saveBitmapToFile(activity: Activity, bitmap: Bitmap, gameType: String, miniAppId: String): String? {
        return try {
            // Every capture for the same game type and mini app ID goes to the same path, so the
            // file is overwritten each time.
            val debugDir = File(
                GameFileUtil.getCachePath(activity, ToGameFolderTypeKt.toGameFolderType(gameType)) +
                    "/$miniAppId"
            )
            val screenshotFile = File(debugDir, SCREENSHOT_FILE_NAME)
            // The mkdirs result is ignored. If the folder is missing, FileOutputStream throws and
            // the method returns null.
            screenshotFile.parentFile?.mkdirs()

            FileOutputStream(screenshotFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            AppLog.logger.i(TAG, "saveBitmapToFile: screenshot saved to: ${screenshotFile.absolutePath}")
            screenshotFile.absolutePath
        } catch (e: Exception) {
            AppLog.logger.e(TAG, "saveBitmapToFile: error", e)
            null
        }
    }
}
