/*
 * A menu entry for help and feedback: when tapped, it collects debug log files, a screenshot, the
 * frame rate and memory usage for the running game, then passes the user to the host's feedback
 * handler. The click handler launches a coroutine on the item's own MainScope. Log preparation
 * runs on Dispatchers.IO, and every other step runs on the main thread. Screenshot, fps and memory
 * failures are caught and turned into null, so feedback still goes ahead. All results go into the
 * shared FeedbackLinkData singleton before MiniAppRouter's handler is called.
 */
package com.taptap.instantgame.capability.menu

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.taptap.instantgame.capability.dependency.feedback.FeedbackLinkData
import com.taptap.instantgame.capability.dependency.menu.ICircleProgressBar
import com.taptap.instantgame.capability.dependency.menu.IMenuItem
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.menu.debug.GameScreenshotHelper
import com.taptap.instantgame.capability.menu.debug.log.GameDebugLogHelper
import com.taptap.instantgame.capability.openapis.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.LogChannel as Logger

/**
 * 菜单中的帮助反馈入口：收集日志、截图及性能数据后交由宿主处理反馈。
 */
class FeedbackLinkItem : IMenuItem {
    override fun getTackName(context: Context): String {
        return context.getString(com.taptap.lite.R.string.minisdk_feedback_link)
    }

    override fun bindMenuItemView(
        context: Context,
        iconView: ImageView?,
        titleView: TextView?,
        progressBar: ICircleProgressBar?,
        gameInfo: IRunningGameInfo?
    ) {
        iconView?.setImageDrawable(IMenuItem.Companion.getDrawable(context, R.drawable.ic_menu_feedback_mail))
        titleView?.text = context.getString(com.taptap.lite.R.string.minisdk_feedback_link)
    }

    /**
     * Returns true on every path. When info, appId or tapAppId is null, nothing is collected and
     * the dialog is left open.
     */
    override fun onItemClick(context: Context, info: IRunningGameInfo?, dialog: Dialog?): Boolean {
        if (info == null) {
            return true
        }
        val appId = info.appId ?: return true
        val pkgName = info.tapAppId ?: return true
        // The dialog is dismissed only after both IDs are present; the rest of the work runs
        // asynchronously after this method has returned.
        dialog?.dismiss()
        mainScope.launch {
            val logHelper = GameDebugLogHelper.getOrCreate(
                context = context,
                gameType = info.gameType,
                miniAppId = appId
            )
            // 预处理：准备待上传的日志文件
            val logPaths = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher; the coroutine then resumes on the main dispatcher
                // that MainScope uses.
                logHelper.prepareUploadLogFiles()
            }
            Logger.i(TAG, "onItemClick: logPaths=$logPaths")
            // Missing logs only produce a log message; the stored data gets an empty list through
            // orEmpty().
            if (logPaths.isNullOrEmpty()) {
                Logger.e(TAG, "onItemClick: no logs available, continue without logs")
            }
            // 截图（可能失败，不阻塞反馈）
            val screenshotPath = try {
                // A context that is not an Activity is passed as a null activity because of the
                // safe cast.
                screenshotHelper.captureAndSaveScreenshot(
                    activity = context as? Activity,
                    gameType = info.gameType,
                    miniAppId = appId
                )
            } catch (e: Exception) {
                Logger.e(TAG, "onItemClick: screenshot failed (non-critical): ${e.message}")
                null
            }
            Logger.i(TAG, "onItemClick: screenshotPath=$screenshotPath")

            //获取 fps
            val fpsV = try {
                logHelper.getFps()
            } catch (e: Exception) {
                Logger.e(TAG, "onItemClick: getFps failed: ${e.message}")
                null
            }
            // 获取内存占用（单位 MB）
            val totalPssMb = try {
                logHelper.getMemoryUsageMB()
            } catch (e: Exception) {
                Logger.e(TAG, "onItemClick: getMemoryUsageMB failed: ${e.message}")
                null
            }

            Logger.i(
                TAG,
                "onItemClick: fps=$fpsV totalPssMb=$totalPssMb"
            )

            // The data must be stored before the router is called, so it is already in place when
            // the host handles the feedback.
            FeedbackLinkData.INSTANCE.set(info.gameType, appId, info.versionId, logPaths.orEmpty(), screenshotPath, fpsV, totalPssMb)

            // 交由宿主处理反馈
            val router = MiniAppRouter.INSTANCE.get()
            // If no router is registered, get() returns null and the hand-off is skipped, but the
            // stored data stays set.
            router?.handleFeedbackLink(context, appId, pkgName)
        }
        return true
    }

    private val screenshotHelper = GameScreenshotHelper()
    override fun shouldShow(info: IRunningGameInfo?): Boolean {
        // With no game info the entry is shown; only develop builds and the game_tool type hide
        // it.
        if (info == null) return true
        // 开发版隐藏反馈入口
        if (info.isDevelop) return false
        // 游戏工具类型隐藏反馈入口
        if (info.gameType == "game_tool") return false
        return true
    }

    override fun getPositionOrder(): Int {
        return 7
    }

    /**
     * The scope is owned by this item; dispose() only delegates to the interface default.
     */
    private val mainScope = MainScope()

    override fun dispose() {
        IMenuItem.DefaultImpls.dispose(this)
    }

    companion object {
        private const val TAG = "FeedbackLinkItem"
    }
}
