/*
 * Base for JS-bound subpackage download tasks. onPreDownloadSubpackage reads packageType and name
 * from the request and reports success at once when the navigation packageId is 0 or the mapped
 * subpackage file already exists; otherwise it builds a download task through LauncherBridgeProxy
 * from the page's navigation data. In async mode this object listens to the task directly; in sync
 * mode an inner listener forwards to the same callbacks, and a latch blocks the caller until the
 * task finishes. Outcomes go to the handler stored by onPreDownloadSubpackage as "<task name>:ok"
 * or ":fail" events, and progress goes to the handler set by onProgressUpdate. dispose detaches
 * from the task and drops both handlers.
 */
package com.taptap.instantgame.capability.subpackage

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam
import com.taptap.instantgame.capability.dependency.bean.GameInfo
import com.taptap.instantgame.capability.dependency.bean.SubpackageReqInfo
import com.taptap.instantgame.capability.dependency.launcher.IPreloadDownTask
import com.taptap.instantgame.capability.dependency.launcher.PreDownloadListener
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import com.taptap.instantgame.capability.launcher.LauncherBridgeProxy
import java.io.File
import java.util.concurrent.CountDownLatch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonConverter
import unnamed.GameConfigHelper
import unnamed.JsonBuilder
import unnamed.JsonValue
import unnamed.LogChannel
import unnamed.RequestPayload

abstract class BaseSubpackageTask : JsBoundObject(), PreDownloadListener {

    /**
     * Kept after creation so that dispose can detach the listener from the running download.
     */
    private var preDownloadTask: IPreloadDownTask? = null
    /**
     * Target for ok and fail events, replaced on every onPreDownloadSubpackage call; when null,
     * outcomes are silently dropped.
     */
    private var onResultHandler: CallbackDispatcher2? = null
    /**
     * Set only through onProgressUpdate; while it is null, progress updates are logged but not
     * delivered.
     */
    private var onProgressUpdateHandler: CallbackDispatcher2? = null

    abstract fun getTaskName(): String

    abstract override fun onCrossMethod(param: RequestPayload): CrossResult

    /**
     * Sends a one-element JSON array string, e.g. 40, 400, 1000 gives
     * [{"progress":40,"totalBytesWritten":400,"totalBytesExpectedToWrite":1000}].
     */
    private fun updateProgress(progress: Int, totalBytesWritten: Long, totalBytesExpectedToWrite: Long){

        LogChannel.instance.d(TAG, "download onProgress 2 $progress")

        onProgressUpdateHandler?.invokeCallback(
            "[{\"progress\":$progress,\"totalBytesWritten\":$totalBytesWritten" +
                ",\"totalBytesExpectedToWrite\":$totalBytesExpectedToWrite}]"
        )
    }

    fun onPreDownloadSubpackage(params: JsonElement?, handler: CallbackDispatcher2?, isSync: Boolean = false): CrossResult {
        onResultHandler = handler
        // Falls back to "normal" when params is null or not an object, the field is missing, or
        // conversion throws.
        val packageType = runCatching {
            params?.let {
                if (it is JsonObject) {
                    JsonConverter.fromJson(it["packageType"], String::class.java)
                } else {
                    null
                }
            }
        }.getOrNull() ?: "normal"
        // Falls back to an empty name under the same conditions, so the subpackage map lookup
        // below simply misses.
        val name = runCatching {
            params?.let {
                if (it is JsonObject) {
                    JsonConverter.fromJson(it["name"], String::class.java)
                } else {
                    null
                }
            }
        }.getOrNull() ?: ""
        // A packageId of 0 is treated as nothing to download: success is reported and no task is
        // created.
        val packageId = page.navigation.packageId
        if (packageId == 0) {
            onSuccess()
            return JsonValue(true)
        }
        // When the name has no entry in the subpackage map, the existence check is skipped and a
        // download is attempted.
        val subpackageFileName = GameConfigHelper.getSubpackageMap()[name] as String?
        if (subpackageFileName != null && isSubpackageExist(subpackageFileName)) {
            LogChannel.instance.i(TAG, "subPackage $subpackageFileName is already exist, do not download")
            onSuccess()
            return JsonValue(true)
        }
        val gameId = page.navigation.appId
        LogChannel.instance.i(
            TAG,
            "get packageType $packageType name $name gameId $gameId, packageId $packageId, sync $isSync"
        )
        // An empty gameId fails with a "gameId is empty" result rather than onFail's boolean
        // false, and no task is created.
        if (gameId.isNullOrEmpty()) {
            if (handler != null) {
                val result = JsonObject()
                result.addProperty("result", "gameId is empty")
                handler.reportError(null, getTaskName() + ":fail", JsonBuilder(result))
            }
            return JsonValue(false)
        }
        val versionId = page.navigation.versionId
        val filePath = page.navigation.gameFilePath
        val reqInfo = SubpackageReqInfo(gameId, versionId, packageId, name, packageType, filePath)

        // The task may come back null; both branches below handle that case through safe calls.
        val task = LauncherBridgeProxy.INSTANCE.createDownloadSubpackageTask(
            reqInfo,
            GameInfo(
                page.navigation.tapAppId,
                page.navigation.appId,
                page.navigation.gameType,
                gameIcon = page.navigation.gameIcon,
                gameName = page.navigation.gameName,
                sessionId = page.navigation.sessionId,
                gameStartType = page.navigation.gameStartType,
                versionName = page.navigation.versionName,
                versionId = page.navigation.versionId,
                packageId = page.navigation.packageId,
                isDevelop = page.navigation.isDevelop,
                isAutoTest = page.navigation.isAutoTest,
                isDebug = page.navigation.isDebug,
                gameFilePath = page.navigation.gameFilePath,
                collectUploadParam = page.navigation.collectUploadParamV2 as? CollectUploadParam,
                localResourceParam = page.navigation.localResourceParam,
                supportOfflineMode = page.navigation.supportOfflineMode,
                isFullPackage = page.navigation.isFullPackage
            ),
            PerformanceStatisticsProxy.INSTANCE.performanceSessionId
        )
        preDownloadTask = task
        // Sync mode blocks the calling thread until onSuccess or onFail counts the latch down. With
        // no task, or when adding the listener or starting throws, nothing would count it down, so
        // the failure is reported at once instead.
        if (isSync) {
            // Block until the download reports success or failure
            val latch = CountDownLatch(1)
            // Only the inner onSuccess sets this to true, so failure, an exception or a missing
            // task all return false.
            var result = false
            runCatching {
            preDownloadTask?.let {
                preDownloadTask?.addListener(object : PreDownloadListener {
                    override fun onProgress(progress: Int, totalBytesWritten: Long, totalBytesExpectedToWrite: Long) {
                        LogChannel.instance.d(TAG, "download onProgress $progress")

                        this@BaseSubpackageTask.onProgress(progress, totalBytesWritten, totalBytesExpectedToWrite)
                    }
                    override fun onSuccess() {
                        LogChannel.instance.d(TAG, "get onPreDownloadSubpackage sync onSuccess")
                        result = true
                        this@BaseSubpackageTask.onSuccess()
                        latch.countDown()
                    }

                    override fun onFail() {
                        LogChannel.instance.e(TAG, "get onPreDownloadSubpackage sync onFail")
                        this@BaseSubpackageTask.onFail()
                        latch.countDown()
                    }
                })
            }

            preDownloadTask?.start()
            }.onFailure { onFail(); latch.countDown() }
            if (task != null) latch.await() else onFail()
            LogChannel.instance.i(TAG, "get onPreDownloadSubpackage sync result $result")
            return JsonValue(result)
        } else {
            // onFail is reported when task is null; in every case the call returns true, and the
            // real outcome arrives later as an event.
            task?.addListener(this) ?: onFail()
            preDownloadTask?.start()
            return JsonValue(true)
        }
    }

    private fun isSubpackageExist(
        subpackageFileName: String
    ): Boolean {
        val rootPath = page.navigation.gameFilePath
        val filePath = Uri.parse(rootPath).path ?: ""
        val file = File(filePath, subpackageFileName)
        return file.exists()
    }

    fun onProgressUpdate(handler: CallbackDispatcher2?) {
        LogChannel.instance.i(TAG, "get onProgressUpdateHandler $handler")

        onProgressUpdateHandler = handler
    }

    /**
     * removeListener is keyed by the app id and wrapped in runCatching, so a throw there still
     * lets the handlers be cleared and super.dispose run.
     */
    override fun dispose() {
        runCatching {
            preDownloadTask?.removeListener(page.navigation.appId)
        }
        onResultHandler = null
        onProgressUpdateHandler = null
        super.dispose()
    }

    override fun onProgress(
        progress: Int,
        totalBytesWritten: Long,
        totalBytesExpectedToWrite: Long
    ) {
        LogChannel.instance.d(TAG, "download onProgress 3 $progress")

        updateProgress(progress, totalBytesWritten, totalBytesExpectedToWrite);
    }

    /**
     * Both outcomes go through reportError with a null first argument; on success the event is
     * "<task name>:ok" with {"result":true}.
     */
    override fun onSuccess() {
        LogChannel.instance.d(TAG, "download onSuccess 3 ")

        val handler = onResultHandler
        if (handler != null) {
            val eventName = getTaskName() + ":ok"
            val result = JsonObject()
            result.addProperty("result", true)
            handler.reportError(null, eventName, JsonBuilder(result))
        }
    }

    /**
     * Also reached when the sync path catches an exception or no task exists, and sends
     * {"result":false} under "<task name>:fail".
     */
    override fun onFail() {
        LogChannel.instance.e(TAG, "get onPreDownloadSubpackage sync 2 onFail")
        val handler = onResultHandler
        if (handler != null) {
            val eventName = getTaskName() + ":fail"
            val result = JsonObject()
            result.addProperty("result", false)
            handler.reportError(null, eventName, JsonBuilder(result))
        }
    }

    companion object {
        private const val TAG = "SubpackageTask"
    }
}
