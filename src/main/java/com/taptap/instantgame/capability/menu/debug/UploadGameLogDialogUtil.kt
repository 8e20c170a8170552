/*
 * Opens the platform's upload-log dialog through MiniAppRouter and waits for a broadcast that
 * reports the upload outcome. When the outcome arrives, it deletes the game's prepared upload
 * folder, whether the upload succeeded or failed. The receiver is registered lazily on the first
 * showUploadDialog call, once per process, on the application context. The random session id
 * attached to each dialog is only logged. Cleanup finds the helper by gameType and miniAppId
 * alone.
 */
package com.taptap.instantgame.capability.menu.debug

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import com.taptap.instantgame.capability.dependency.bean.ExtraDeviceInfo
import com.taptap.instantgame.capability.dependency.bean.GameInfoTrackParams
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBean
import com.taptap.instantgame.capability.dependency.ext.registerReceiverCompat
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.menu.debug.log.GameDebugLogHelper
import java.util.UUID
import unnamed.AppLog

object UploadGameLogDialogUtil {

    private const val TAG = "UploadGameLogDialogUtil"

    /**
     * Guards against registering twice. Nothing in this object ever sets it back to false.
     */
    private var isRegistered = false

    /**
     * Result broadcasts with this action are expected to carry sessionId, success, errMsg,
     * miniAppId and gameType extras.
     */
    const val INTENT_ACTION_UPLOAD_GAME_LOG_RESULT = "com.taptap.instantgame.upload_game_log_result"

    private val uploadGameLogReceiver = UploadGameLogBroadcastReceiver()

    class UploadGameLogBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            val sessionId = intent?.getStringExtra("sessionId")
            // A missing intent or missing extras are treated as failure. A missing miniAppId or
            // gameType becomes an empty string, which makes the handler return early.
            val success = intent?.getBooleanExtra("success", false) ?: false
            val errMsg = intent?.getStringExtra("errMsg")
            val miniAppId = intent?.getStringExtra("miniAppId") ?: ""
            val gameType = intent?.getStringExtra("gameType") ?: ""

            AppLog.d(TAG, "UploadGameLogBroadcastReceiver onReceive sessionId=$sessionId, success=$success")
            //成功或失败都当做结束，删除日志文件夹
            onUploadGameLogResult(
                sessionId = sessionId,
                gameType = gameType,
                miniAppId = miniAppId,
                success = success,
                errMsg = errMsg
            )
        }
    }

    private fun onUploadGameLogResult(
        sessionId: String?,
        gameType: String,
        miniAppId: String,
        success: Boolean,
        errMsg: String?
    ) {
        AppLog.d(TAG, "onUploadGameLOgResult sessionId=$sessionId, success=$success, errMsg=$errMsg")
        // Without both keys the helper cannot be found, so nothing is deleted.
        if (gameType.isEmpty()) {
            AppLog.e(TAG, "onUploadGameLogResult: gameType is empty")
            return
        }
        if (miniAppId.isEmpty()) {
            AppLog.e(TAG, "onUploadGameLogResult: miniAppId is empty")
            return
        }

        // getOrNull does not create a helper. The folder is only deleted when a helper for this
        // game already exists in this process, for example one made by the menu item's bind step.
        val helper = GameDebugLogHelper.getOrNull(gameType, miniAppId)
        if (helper != null) {
            helper.deleteUploadLogFolder()
        } else {
            AppLog.e(
                TAG,
                "onUploadGameLogResult: GameLogHelper is null for gameType=$gameType, miniAppId=$miniAppId"
            )
        }
    }

    private fun registerBroadcastReceiver(activity: Activity) {
        if (isRegistered) {
            return
        }
        // The flag is set before registering, so a registration that throws is not retried.
        isRegistered = true
        val intentFilterUploadGameLogResult = IntentFilter().apply {
            addAction(INTENT_ACTION_UPLOAD_GAME_LOG_RESULT)
        }
        // Registered on the application context, so the receiver can still get results after the
        // calling Activity is destroyed.
        activity.applicationContext.registerReceiverCompat(uploadGameLogReceiver, intentFilterUploadGameLogResult)
    }

    /**
     * 唤起日志上传弹框
     * @param extraInfo 调用方自定义的信息
     * @param uploadLogFilePaths 可上传日志文件的路径
     */
    fun showUploadDialog(
        activity: Activity,
        miniAppId: String,
        versionId: Int,
        gameType: String,
        extraInfo: GameInfoTrackParams?,
        screenshotFilePath: String?,
        uploadLogFilePaths: String?,
        fps: Int?,
        totalPssMb: Int?,
    ) {
        // Registering before opening the dialog ensures a quick result broadcast is not missed.
        registerBroadcastReceiver(activity)
        // If the router instance is null, no dialog opens, though the receiver stays registered.
        MiniAppRouter.INSTANCE.get()?.openUploadGameLogDialog(
            activity,
            OpenGameUploadLogDialogBean(
                miniAppId,
                versionId,
                gameType,
                UUID.randomUUID().toString(),
                activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                extraInfo?.toString(),
                screenshotFilePath,
                uploadLogFilePaths,
                ExtraDeviceInfo(fps, totalPssMb).toString()
            )
        )
    }
}
