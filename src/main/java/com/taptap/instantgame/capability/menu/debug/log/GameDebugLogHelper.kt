/*
 * Base class for per-game debug log helpers that builds paths of the form <game
 * cache>/<miniAppId>[/<subDir>]. It also copies a log file into the upload_log subfolder and can
 * delete that whole folder. Its hook methods are no-ops for subclasses to override. The companion
 * keeps one helper per gameType_miniAppId key. getOrCreate builds SceGameDebugHelper for "sce" and
 * "game_tool" and CommonGameLogHelper for anything else, while getOrNull only looks up an existing
 * helper.
 */
package com.taptap.instantgame.capability.menu.debug.log

import android.content.Context
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper
import com.taptap.instantgame.capability.menu.debug.ToGameFolderTypeKt
import java.io.File
import unnamed.AppLog
import unnamed.GameFileUtil

/**
 * 游戏日志辅助实现基类，负责处理上传相关逻辑。
 */
internal abstract class GameDebugLogHelper(
    private val context: Context,
    private val gameType: String,
    private val miniAppId: String
) : IGameDebugLogHelper {
    abstract val tag: String
    private val uploadFileFolderPath: String by lazy {
        getUploadFolderPath()
    }

    private fun getLogFolderPath(folderType: String = ""): String {
        // An empty folderType yields the base folder itself, with no trailing slash.
        val baseFolderPath = "${GameFileUtil.getCachePath(context, ToGameFolderTypeKt.toGameFolderType(gameType))}/$miniAppId"
        return if (folderType.isNotEmpty()) {
            "$baseFolderPath/$folderType"
        } else {
            baseFolderPath
        }
    }

    private fun getUploadFolderPath() = getLogFolderPath(UPLOAD_FOLDER_NAME)

    /**
     * Creating the parent folder is a side effect of every call, even when the path is only read.
     */
    open fun getLogFilePath(fileName: String, subDir: String = ""): String {
        val targetFolderPath = getLogFolderPath(subDir)
        val filePath = File(targetFolderPath, fileName)
        filePath.parentFile?.mkdirs()
        return filePath.absolutePath
    }

    fun getUploadFilePath(fileName: String): String {
        return getLogFilePath(fileName, UPLOAD_FOLDER_NAME)
    }

    /**
     * 将日志文件复制到上传路径，成功时返回目标路径，失败时返回 null。
     */
    fun copyLogFileToUpload(originLogFilePath: String, targetFilePath: String): String? {
        return try {
            // An empty path is rejected before touching the file system.
            if (originLogFilePath.isEmpty()) {
                AppLog.logger.w(tag, "prepareUploadFile: origin log file path is empty")
                return null
            }

            val originLogFile = File(originLogFilePath)
            // A missing or zero-length log returns null, so nothing is offered for upload.
            if (!originLogFile.exists() || originLogFile.length() == 0L) {
                AppLog.logger.w(
                    tag,
                    "prepareUploadFile: log file does not exist or is empty, path=$originLogFilePath"
                )
                return null
            }

            val targetShareFile = File(targetFilePath)
            targetShareFile.parentFile?.mkdirs()
            // Overwrites any earlier upload copy of the same name.
            originLogFile.copyTo(targetShareFile, overwrite = true)
            AppLog.logger.i(
                tag,
                "prepareUploadFile: created upload copy, size=${targetShareFile.length()}, path=$targetFilePath"
            )
            return targetFilePath
        } catch (e: Exception) {
            AppLog.logger.e(tag, "prepareUploadFile: failed to create upload copy", e)
            return null
        }
    }

    /**
     * Shares the instance lock with CommonGameLogHelper's copy step, so deletion cannot overlap a
     * copy.
     */
    @Synchronized
    override fun deleteUploadLogFolder() {
        AppLog.logger.i(tag, "deleteUploadFolder: deleting upload file at $uploadFileFolderPath")
        File(uploadFileFolderPath).deleteRecursively()
    }

    override fun initLogFlusher(flusher: () -> Unit) {
    }

    override fun initSceRuntimeDebugInfoGetter(runtimeDebugInfoGetter: () -> String) {
    }

    override fun updateFps(fps: Int) {
    }

    override fun writeGameLog(logContent: String) {
    }

    companion object {
        private const val UPLOAD_FOLDER_NAME = "upload_log"
        /**
         * Nothing in this class removes entries, so each helper stays for the life of the process.
         */
        private val helpersMap = HashMap<String, GameDebugLogHelper>()

        @Synchronized
        fun getOrCreate(
            context: Context,
            gameType: String,
            miniAppId: String
        ): GameDebugLogHelper {
            // Example: gameType "sce" and miniAppId "123" give key "sce_123"; later calls with
            // that pair return the first instance and ignore their context.
            val key = "${gameType}_$miniAppId"
            // Together with @Synchronized, concurrent callers get exactly one helper per key.
            return helpersMap.getOrPut(key) {
                when (gameType) {
                    "sce", "game_tool" -> SceGameDebugHelper(context, gameType, miniAppId)
                    else -> CommonGameLogHelper(context, gameType, miniAppId)
                }
            }
        }

        @Synchronized
        fun getOrNull(gameType: String, miniAppId: String): GameDebugLogHelper? {
            val key = "${gameType}_$miniAppId"
            return helpersMap[key]
        }
    }

}
