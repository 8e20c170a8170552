/*
 * Adds a "upload log" debug entry to the game menu, visible only for develop builds of h5,
 * game_tool and qualifying sce games. Binding the item looks up the per-game GameDebugLogHelper
 * and caches the frame rate. A click uses that helper, so bind must run before click for logs and
 * memory to be included. A click then takes a screenshot on the main dispatcher while log files
 * are prepared on IO. Once both finish, it hands the screenshot path, log paths, fps and memory
 * figure to UploadGameLogDialogUtil to open the upload dialog.
 */
package com.taptap.instantgame.capability.menu.debug

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.widget.ImageView
import android.widget.TextView
import com.taptap.instantgame.capability.dependency.bean.GameInfoTrackParams
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBeanKt.toLogFilePaths
import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar
import com.taptap.instantgame.capability.dependency.menu.IMenuItem
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.menu.debug.log.GameDebugLogHelper
import com.taptap.instantgame.capability.openapis.R
import com.taptap.lite.R as TapGamesR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.AppLog

/**
 * 游戏诊断 / 上传日志菜单项
 *
 * 功能：
 * 1. 截图当前游戏页面
 * 2. 获取游戏的日志文件
 * 3. 唤起日志上传弹框，上传日志文件、游戏截图
 *
 */

internal class H5AndSceDradabexDebugItem : IMenuItem {

    /**
     * Frame rate read once at bind time and sent with the dialog. It stays null, or keeps an
     * earlier game's value, when bind saw no appId.
     */
    private var fps: Int? = null
    /**
     * Coroutines launched from onItemClick start on the main dispatcher, so the final dialog call
     * runs on the UI thread.
     */
    private val mainScope: CoroutineScope = MainScope()
    /**
     * Set only in bindMenuItemView. If it is still null on click, the log paths and memory usage
     * become null, but the dialog still opens.
     */
    private var gameDebugLogHelper: GameDebugLogHelper? = null
    private val screenshotHelper: GameScreenshotHelper = GameScreenshotHelper()

    override fun shouldShow(gameInfo: IRunningGameInfo?): Boolean {
        // Release builds, and games with an unknown type, never see this item.
        if (gameInfo == null || !gameInfo.isDevelop || gameInfo.gameType == null) return false

        // Example: type "sce" with isSceDradabex null or false gives false. Type "h5" gives true
        // regardless of that flag.
        return when (gameInfo.gameType) {
            "h5",
            "game_tool",
            -> true

            "sce" -> gameInfo.isSceDradabex == true

            else -> false
        }
    }

    override fun getPositionOrder(): Int = 6

    override fun bindMenuItemView(
        context: Context,
        imageView: ImageView?,
        textView: TextView?,
        circleProgressBar: ICircleProgressBar?,
        gameInfo: IRunningGameInfo?
    ) {
        // Without an appId the helper and fps are left untouched, so values from a previous
        // binding may carry over to the next click.
        gameInfo?.appId?.let { appId ->
            val gameType = gameInfo.gameType
            gameDebugLogHelper = GameDebugLogHelper.getOrCreate(context, gameType, appId)
            fps = gameDebugLogHelper?.fps
            AppLog.d(TAG, "bindMenuItemView: fps=${fps} for appId=$appId")
        }
        bindMenuItemImageView(context, imageView, gameInfo)
        bindMenuItemTextView(context, textView, gameInfo)
    }

    override fun getTackName(context: Context): String {
        return context.getString(TapGamesR.string.ig_openapi_upload_log_item_title)
    }

    override fun onItemClick(context: Context, gameInfo: IRunningGameInfo?, dialog: Dialog?): Boolean {
        // The menu is closed first, so it is gone before the asynchronous capture begins.
        dialog?.dismiss()

        if (gameInfo == null) {
            AppLog.e(TAG, "onItemClick: gameInfo is null")
            // Returns true even here, the same result as the normal path.
            return true
        }

        // Both async blocks are children of this coroutine, so the screenshot and the log
        // preparation run concurrently.
        mainScope.launch {
            // 截图
            val screenshotDeferred = async {
                screenshotHelper.captureAndSaveScreenshot(
                    getActivityFromContext(context),
                    gameInfo.gameType,
                    gameInfo.appId.orEmpty()
                )
            }
            // 获取日志文件路径
            val logDeferred = async(Dispatchers.IO) {
                gameDebugLogHelper?.prepareUploadLogFiles()
            }

            // Awaiting both means the dialog never opens until the screenshot and the log
            // preparation have each completed or returned null.
            val screenshotFilePath = screenshotDeferred.await()
            val uploadLogFilePaths = logDeferred.await()
            AppLog.d(
                TAG,
                "screenshotFilePath: $screenshotFilePath  uploadLogFilePaths: ${
                    uploadLogFilePaths?.toTypedArray()
                }"
            )

            // 获取内存占用
            val totalPssMB = gameDebugLogHelper?.memoryUsageMB
            AppLog.d(TAG, "onItemClick: totalPssMb=$totalPssMB")

            // 唤起日志上传弹框
            gameInfo.appId?.let { appId ->
                getActivityFromContext(context)?.let { hostActivity ->
                    UploadGameLogDialogUtil.showUploadDialog(
                        activity = hostActivity,
                        miniAppId = appId,
                        versionId = gameInfo.versionId,
                        gameType = gameInfo.gameType,
                        extraInfo = GameInfoTrackParams.fromGameInfo(gameInfo),
                        screenshotFilePath = screenshotFilePath,
                        uploadLogFilePaths = uploadLogFilePaths?.let(::toLogFilePaths),
                        fps = fps,
                        totalPssMb = totalPssMB
                    )
                }
            }
        }
        return true
    }

    /**
     * 从 Context 中获取 Activity
     * Context 可能是 Activity 本身，也可能是 ContextWrapper 包装的 Activity
     */
    private fun getActivityFromContext(context: Context?): Activity? {
        // Walks down the ContextWrapper chain until it finds an Activity. A chain that ends in a
        // plain non-wrapper context, such as an application's base context, yields null.
        return when (context) {
            is Activity -> context
            is ContextWrapper -> getActivityFromContext(context.baseContext)
            else -> null
        }
    }

    private fun bindMenuItemImageView(context: Context, imageView: ImageView?, gameInfo: IRunningGameInfo?) {
        imageView?.setImageDrawable(IMenuItem.Companion.getDrawable(context, R.drawable.ig_openapi_ic_debug))
    }

    private fun bindMenuItemTextView(context: Context, textView: TextView?, gameInfo: IRunningGameInfo?) {
        textView?.run {
            text = context.getString(TapGamesR.string.ig_openapi_upload_log_item_title)
        }
    }

    override fun dispose() {
        // Uses the interface's default dispose; mainScope is not cancelled here.
        IMenuItem.DefaultImpls.dispose(this)
    }

    companion object {
        private const val TAG = "H5AndSceDebugItem"
    }
}
