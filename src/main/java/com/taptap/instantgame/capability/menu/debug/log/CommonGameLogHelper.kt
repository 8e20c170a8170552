/*
 * Collects debug logs for non-sce mini games by timestamping each line, capping it at 4096
 * characters and appending it to one log file in the game's cache folder. When the next append
 * would reach 1 MiB, the file is first trimmed to its newest half of lines. writeGameLog hands
 * writes to runAsync, while writeGameLogSync splits multi-line text and writes on the caller's
 * thread. Both paths go through the synchronized doWriteLog, and the upload copy takes the same
 * instance lock, so appends, trims and copies on one instance never interleave. FPS and memory
 * readings are also served to callers.
 */
package com.taptap.instantgame.capability.menu.debug.log

import android.content.Context
import com.taptap.instantgame.capability.menu.debug.MemoryUsageUtil
import com.taptap.instantgame.net.extentions.runAsync
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.AppLog

/**
 * 通用小游戏使用的游戏日志辅助类，负责处理通用小游戏的性能信息获取和日志文件管理。
 */
internal class CommonGameLogHelper(context: Context, gameType: String, miniAppId: String) :
    GameDebugLogHelper(context, gameType, miniAppId) {

    companion object {
        /**
         * Fraction of lines trimLogFile keeps; for 9 lines, 9 * 0.5 = 4.5 truncates to 4 kept.
         */
        private const val KEEP_RATIO = 0.5f
        private const val LOG_FILE_NAME = "game_debug.log"
        private const val MAX_LINE_LENGTH = 4096
        /**
         * Size cap in bytes (1 MiB), checked against the file size plus the next entry before
         * every append.
         */
        private const val MAX_LOG_FILE_SIZE = 1048576L
    }

    override val tag: String = "CommonGameLogHelper@${this.hashCode()}"

    /**
     * Resolved on first use; getLogFilePath also creates the parent folder at that moment.
     */
    private val originLogFilePath: String by lazy {
        getLogFilePath(LOG_FILE_NAME)
    }

    /**
     * Stays null until updateFps is first called.
     */
    private var fps: Int? = null

    override fun getFps(): Int? = fps

    /**
     * Set by initLogFlusher and called first in prepareUploadLogFiles, outside the lock, before
     * the file is copied.
     */
    private var logFlusher: (() -> Unit)? = null

    override fun prepareUploadLogFiles(): List<String> {
        logFlusher?.invoke()
        // The upload copy keeps the log's own file name but sits in the upload_log subfolder.
        val targetFilePath = getUploadFilePath(originLogFilePath.substringAfterLast(File.separator))
        // Same monitor as the @Synchronized doWriteLog, so no append or trim can change the file
        // mid-copy.
        synchronized(this) {
            if (copyLogFileToUpload(originLogFilePath, targetFilePath) != null) {
                AppLog.logger.d(tag, "prepareUploadFile: upload file prepared at $targetFilePath")
                return listOf(targetFilePath)
            }
        }

        // Reached when the log is missing or empty, or the copy threw.
        AppLog.logger.w(tag, "prepareUploadFile: failed to prepare upload file")
        return emptyList()
    }

    override fun getMemoryUsageMB(): Int? {
        return MemoryUsageUtil.INSTANCE.getTotalPssInMB()
    }

    override fun initLogFlusher(flusher: () -> Unit) {
        logFlusher = flusher
        AppLog.logger.i(tag, "initLogFlusher: flusher registered")
    }

    override fun updateFps(fps: Int) {
        this.fps = fps
        AppLog.logger.d(tag, "updateFps: fps updated to $fps")
    }

    override fun writeGameLog(logContent: String) {
        // Returns without waiting for the write.
        runAsync { doWriteLog(logContent) }
    }

    @Synchronized
    private fun doWriteLog(content: String) {
        val targetPath = originLogFilePath
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())
        var logContent = "$timestamp $content"

        // Counts UTF-16 chars, not bytes; a 5000-char entry becomes 4093 chars plus "..." = 4096.
        if (logContent.length > 4096) {
            AppLog.logger.w(tag, "writeGameLog: log content too long, truncated. original length=${logContent.length}")
            logContent = logContent.take(4093) + "..."
        }
        appendLogToFile(targetPath, logContent)
    }

    override fun writeGameLogSync(logContent: String) {
        // Each non-blank line gets its own timestamp; blank lines are dropped.
        logContent.split("\n").filter { it.isNotBlank() }.forEach { splitContent ->
            doWriteLog(splitContent)
        }
    }

    private fun appendLogToFile(filePath: String, logContent: String): Boolean {
        try {
            val logFile = File(filePath)
            logFile.parentFile?.mkdirs()

            val contentBytes = logContent.toByteArray(Charsets.UTF_8)
            val contentSize = contentBytes.size

            // 追加前若超出大小上限，反复裁剪直到能容纳新内容
            while (logFile.exists() && logFile.length() >= MAX_LOG_FILE_SIZE - contentSize) {
                AppLog.logger.i(
                    tag,
                    "appendLogToFile: log file exceeds limit, trimming file. path=$filePath, size=${logFile.length()}"
                )
                val sizeBeforeTrim = logFile.length()
                trimLogFile(logFile)
                // Stops the loop when a trim fails to shrink the file; the entry is then appended
                // anyway.
                if (logFile.length() >= sizeBeforeTrim) break
            }

            logFile.appendText(logContent + "\n", Charsets.UTF_8)
            return true
        } catch (e: Exception) {
            AppLog.logger.e(tag, "appendLogToFile: failed, path=$filePath", e)
            // Errors are only logged; callers ignore this result.
            return false
        }
    }

    private fun trimLogFile(file: File) {
        AppLog.logger.i(tag, "trimLogFile start: trimming log file, path=${file.absolutePath}, size=${file.length()}")
        try {
            val lines = mutableListOf<String>()
            file.forEachLine(Charsets.UTF_8) { line ->
                lines.add(line)
            }

            // A one-line file gives keepCount 0, so the file is emptied rather than rewritten.
            val keepCount = (lines.size * KEEP_RATIO).toInt()
            if (keepCount <= 0) {
                file.writeText("", Charsets.UTF_8)
                AppLog.logger.i(tag, "trimLogFile: cleared file")
                return
            }

            // Newest lines are at the end of the file, so those are kept.
            val linesToKeep = lines.takeLast(keepCount)
            val tempFile = File(file.parent, "${file.name}.tmp")
            tempFile.bufferedWriter(Charsets.UTF_8).use { writer ->
                linesToKeep.forEach { line ->
                    writer.write(line)
                    writer.newLine()
                }
            }

            // If the rename fails, the temp file's content is copied over the log and the temp
            // file is removed.
            if (!tempFile.renameTo(file)) {
                AppLog.logger.w(tag, "trimLogFile: rename failed (file exists: ${file.exists()}), using copy instead")
                tempFile.copyTo(file, overwrite = true)
                tempFile.delete()
            }

            AppLog.logger.i(
                tag,
                "trimLogFile: trimmed from ${lines.size} lines to ${linesToKeep.size} lines, new size=${file.length()} bytes"
            )
        } catch (e: Exception) {
            // On failure the log is left unchanged, which makes appendLogToFile's size check break
            // its loop.
            AppLog.logger.e(tag, "trimLogFile: failed to trim file ", e)
        }

        AppLog.logger.i(tag, "trimLogFile end: trimming log file, path=${file.absolutePath}, size=${file.length()}")
    }
}
