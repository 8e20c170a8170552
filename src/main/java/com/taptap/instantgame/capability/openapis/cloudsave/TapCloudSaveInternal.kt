/*
 * Connects a mini-game's cloud-save requests to TapCloudSaveRemote and reports each outcome twice:
 * once through a four-argument callback (success flag, result object, error code, message) and
 * once to CloudSaveTracker. Every public operation first runs checkInit, which initialises the SDK
 * through CloudSaveSdkMgr and caches a successful result in the companion object, so every
 * instance shares it. Each operation then opens a tracking session and makes one blocking remote
 * call, sending the lazily built extraRequestParams JSON with it. JSON replies go through a
 * two-level parse: an outer CloudSaveCommonResponse whose data string is decoded again. Downloaded
 * cover and save bytes are instead written to a file by processArchiveByteData.
 */
package com.taptap.instantgame.capability.openapis.cloudsave

import com.taptap.instantgame.capability.dependency.bean.CloudSaveErrorCode
import com.taptap.instantgame.capability.dependency.utils.FileUtils
import com.taptap.instantgame.capability.dependency.utils.isNotNullAndNotEmpty
import com.taptap.instantgame.capability.openapis.cloudsave.data.ArchiveListResponse
import com.taptap.instantgame.capability.openapis.cloudsave.data.ArchiveMetaData
import com.taptap.instantgame.capability.openapis.cloudsave.data.CloudSaveCommonError
import com.taptap.instantgame.capability.openapis.cloudsave.data.CloudSaveCommonResponse
import com.taptap.instantgame.capability.openapis.cloudsave.data.CloudSaveInitResult
import com.taptap.instantgame.capability.openapis.cloudsave.data.CreateOrUpdateArchiveResult
import com.taptap.instantgame.capability.openapis.cloudsave.data.DeleteArchiveResult
import com.taptap.instantgame.capability.openapis.cloudsave.track.CloudSaveTracker
import com.taptap.instantgame.capability.utils.escapeJsonString
import com.taptap.instantgame.capability.utils.StringExtKt.generateRandomHexString
import com.taptap.instantgame.capability.utils.StringExtKt.generateSessionId
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.minigame.cloudsave.internal.TapCloudSaveRemote
import unnamed.FileHelper
import unnamed.GameInfoParcelable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder

/**
 * Takes miniAppId and authorization to build the extra request parameters, and authorization is
 * also handed to SDK init. fileHelper resolves caller paths and supplies the target and temp
 * directories, gameInfo feeds the tracker, and tapAppVersionCode becomes the version string passed
 * to init.
 */
class TapCloudSaveInternal(
    private val miniAppId: String,
    private val authorization: IObtainAuthorization,
    private val fileHelper: FileHelper,
    private val gameInfo: GameInfoParcelable,
    private val tapAppVersionCode: Int?
) {

    /**
     * Members here are per class, not per instance, so the cached init result is seen by every
     * TapCloudSaveInternal created in the process.
     */
    companion object {
        private const val TAG = "TapCloudSaveInternal"
        private const val TAP_CLIENT_ID = "tapAndroid"
        /**
         * Only a non-null result with success set is reused; a null or failed result stays stored
         * but causes the next checkInit call to run initialisation again.
         */
        private var initResult: CloudSaveInitResult? = null
    }

    /**
     * Returns the cached result when it succeeded; otherwise it re-runs initialisation and stores
     * whatever comes back, including a failure. Callers must therefore test both null and success
     * themselves, as each public method does.
     */
    private fun checkInit(): CloudSaveInitResult? {
        if (initResult != null && initResult!!.success) {
            TapLogger.logd(TAG, "TapCloudSave already initialized")
            return initResult
        }
        // Continue with initialization logic
        initResult = initCloudSaveSdk("2.19.0", tapAppVersionCode.toString());
        return initResult
    }

    /**
     * Records the init attempt with the tracker before calling CloudSaveSdkMgr.init. It logs the
     * parameters and the remote SDK version whatever the outcome, and returns the manager's result
     * unchanged.
     */
    private fun initCloudSaveSdk(hostRuntimeVersion: String, tapVersion: String): CloudSaveInitResult? {
        cloudSaveTracker.trackInit();
        // This local val shadows the companion's initResult; the shared cache is only assigned by
        // checkInit from this return value.
        val initResult: CloudSaveInitResult? = CloudSaveSdkMgr.init(
            TAP_CLIENT_ID, authorization,
            fileHelper,
            hostRuntimeVersion, tapVersion
        )

        TapLogger.logi(
            TAG, "Initializing TapCloudSave with miniAppId: $miniAppId" +
                    ", hostRuntimeVersion: $hostRuntimeVersion, tapAppVersion: $tapVersion" +
                    " CloudSaveSdkVersion: ${TapCloudSaveRemote.INSTANCE.version()}"
        )
        return initResult
    }

    /**
     * Built once on first use and then reused verbatim for every remote call on this instance, so
     * a later change to authXUA is not picked up. The X-UA value is URL-encoded first and then
     * escaped for JSON, while miniAppId is inserted without escaping; trimIndent strips the common
     * leading indentation of the literal.
     */
    private val extraRequestParams: String by lazy {
        """
        {
            "miniappId": "$miniAppId",
            "X-UA": "${URLEncoder.encode(authorization.authXUA, "UTF-8").escapeJsonString()}"
        }
        """.trimIndent()
    }

    /**
     * Created when the instance is constructed; each operation passes it a fresh sessionId so
     * start, success and fail events can be matched.
     */
    private val cloudSaveTracker: CloudSaveTracker = CloudSaveTracker(gameInfo)

    /**
     * Interprets a downloaded buffer whose first byte is a status marker. 0x00 means the remaining
     * bytes are the file content to store; any other value means the rest is a UTF-8 JSON error
     * envelope. isCover selects both the tracker operation name and the generated file suffix.
     */
    private fun processArchiveByteData(
        byteData: ByteArray,
        targetFilePath: String?,
        sessionId: String,
        callback: (Boolean, Any?, Int?, String?) -> Unit,
        isCover: Boolean
    ) {
        // These names match the ones getArchiveCover and getArchiveData pass to trackStart, so
        // success and fail events land on the same operation.
        val type = if (isCover) "getArchiveCover" else "getArchiveData"
        // An empty array makes this index throw, and that exception is turned into a failure
        // callback by the catch block of the calling public method.
        if (byteData[0] == 0x00.toByte()) {
            //0x00  payload begin from 1
            var realPath: String? = null
            // Starts as the caller's unresolved path, so on success the caller gets back exactly
            // the path it passed, not the resolved file system path.
            var resultPath: String? = targetFilePath
            // Drops the marker byte: a 5-byte buffer yields a 4-byte payload, and a 1-byte buffer
            // yields an empty payload, which is still written as an empty file.
            val payload: ByteArray = byteData.copyOfRange(1, byteData.size)
            if (targetFilePath != null) {
                // toRealPath returns null for an empty string, which sends control into the
                // generated-name branch below.
                realPath = toRealPath(targetFilePath)
            }

            // Reached when no target path was given, it was empty, or fileHelper could not resolve
            // it.
            if (realPath == null || realPath.isEmpty()) {
                // 44 random hex characters plus a suffix, for example ".save" for archive data, so
                // separate downloads get distinct names.
                val fileName = StringBuilder()
                    .append(generateRandomHexString(44))
                    .append(if (isCover) ".cover" else ".save")
                    .toString()

                // The bytes are written here, under the target directory.
                realPath = StringBuilder()
                    .append(fileHelper.getTargetDir())
                    .append("/")
                    .append(fileName)
                    .toString()

                // The same file name under the temp directory; this is the path the callback
                // reports, not realPath.
                val tmpFilePath = StringBuilder()
                    .append(fileHelper.getTempDir())
                    .append("/")
                    .append(fileName)
                    .toString()

                TapLogger.logi(TAG, "$type: targetFilePath is null or empty, using temp file path $tmpFilePath")
                resultPath = tmpFilePath
            }

            // Ensure the target file exists
            val targetFile = File(realPath)
            // Ensures the file exists before writing. If creation fails, the failure is reported
            // with a null error code and nothing is written.
            if (!FileUtils.createOrExistsFile(targetFile)) {
                val errorMsg = "获取存档失败: 无法创建目标文件"
                callback.invoke(false, null, null, errorMsg)
                cloudSaveTracker.trackFail(type, sessionId, null, errorMsg)
                return
            }

            // FileOutputStream replaces any existing content, and use closes the stream even if
            // write throws; an IOException propagates to the caller's catch block.
            FileOutputStream(targetFile).use { it.write(payload) }
            // Successfully read the save data
            callback.invoke(true, resultPath, null, null)
            // The tracker is notified only after the callback returns, matching the order used on
            // the failure paths.
            cloudSaveTracker.trackSuccess(type, sessionId)
        } else {
            //error
            val payload: ByteArray = byteData.copyOfRange(1, byteData.size)
            // On the error branch the payload is treated as text; an empty payload skips parsing
            // and ends in the generic parse-failure message.
            val data = payload.toString(Charsets.UTF_8)
            val bean: CloudSaveCommonResponse? = if (data.isEmpty()) {
                null
            } else {
                try {
                    TapJson.json.fromJson(data, CloudSaveCommonResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }

            // The envelope's data field is itself a JSON string, so it is decoded a second time
            // into the error object; any failure at either level becomes null.
            val error = bean?.data?.let { errorJson ->
                try {
                    TapJson.json.fromJson(errorJson, CloudSaveCommonError::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }
            // The server's error code and message are forwarded only when both parses succeed;
            // otherwise the callback gets a null code and a generic data-parse message.
            if (error != null) {
                val errorMsg = "获取存档失败: ${error.msg}"
                callback.invoke(false, null, error.code, errorMsg)
                cloudSaveTracker.trackFail(type, sessionId, error.code, errorMsg)
            } else {
                val errorMsg = "获取存档失败: 数据解析异常"
                callback.invoke(false, null, null, errorMsg)
                cloudSaveTracker.trackFail(type, sessionId, null, errorMsg)
            }
        }
    }

    /**
     * Reads the whole file into memory. A missing file raises FileNotFoundException, an
     * IOException, which reaches the public method's catch block; both streams are closed by use.
     */
    @Throws(IOException::class)
    private fun toByteArray(file: File): ByteArray {
        return FileInputStream(file).use { fis ->
            ByteArrayOutputStream().use { bos ->
                fis.copyTo(bos)
                bos.toByteArray()
            }
        }
    }

    /**
     * Returns null for an empty path without consulting fileHelper; otherwise whatever resolvePath
     * returns, which may itself be null or empty.
     */
    private fun toRealPath(path: String): String? {
        if (path.isEmpty()) {
            TapLogger.logw(TAG, "toRealPath: path is empty")
            return null
        }
        return fileHelper.resolvePath(path)
    }

    @Synchronized
    fun createArchive(
        archiveMetadata: ArchiveMetaData, archiveFilePath: String,
        archiveCoverTempPath: String?, callback: (Boolean, Any?, Int?, String?) -> Unit
    ) {
        // All five public methods share this init guard. It returns before trackStart, so an init
        // failure produces no tracked session, and the callback gets the INIT_FAILED code and
        // message.
        val localInitResult = checkInit()
        if (localInitResult == null || !localInitResult.success) {
            val error = localInitResult?.errMsg ?: "Unknown error"
            TapLogger.loge(TAG, "TapCloudSave initialization failed: $error")
            val initFailedErrorMsg = CloudSaveErrorCode.INIT_FAILED
            callback.invoke(false, null, initFailedErrorMsg.errno, initFailedErrorMsg.errMsg)
            return
        }

        // A new id per call links this operation's trackStart to exactly one trackSuccess or
        // trackFail.
        val sessionId = generateSessionId()
        cloudSaveTracker.trackStart("createArchive", sessionId)

        try {
            val archiveFilePathResolved = toRealPath(archiveFilePath)
            // An empty or unresolvable path gives the caller the ARCHIVE_FILE_NOT_FOUND code,
            // while the tracker records only a message with a null code.
            if (archiveFilePathResolved.isNullOrEmpty()) {
                val errorCode = CloudSaveErrorCode.ARCHIVE_FILE_NOT_FOUND
                callback.invoke(false, null, errorCode.errno, errorCode.errMsg)
                val errorMsg = "创建存档失败: 存档文件路径无效"
                cloudSaveTracker.trackFail("createArchive", sessionId, null, errorMsg)
                return
            }
            // Throws if the resolved file cannot be read; the outer catch reports it as a failure.
            val archiveData = toByteArray(File(archiveFilePathResolved))
            // The cover is optional: a null path, an empty path, or one that does not resolve all
            // send null cover data instead of failing the call.
            val coverData = if (archiveCoverTempPath != null) {
                val coverFilePath = toRealPath(archiveCoverTempPath)
                // The explicit null check lets the compiler smart-cast coverFilePath to a non-null
                // String for File.
                if (coverFilePath.isNotNullAndNotEmpty() && coverFilePath != null) toByteArray(File(coverFilePath)) else null
            } else null
            // Create archive using TapCloudSaveRemote
            val metaDataString = try {
                TapJson.json.toJson(archiveMetadata)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
            val result = TapCloudSaveRemote.INSTANCE.createSave(metaDataString ?: "json convert error", archiveData, coverData, extraRequestParams)
            // A null, empty or unparseable reply all lead to the same generic parse-failure
            // outcome below.
            val bean: CloudSaveCommonResponse? = if (result.isNullOrEmpty()) {
                null
            } else {
                try {
                    TapJson.json.fromJson(result, CloudSaveCommonResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }

            // Compared with true because success is nullable; a missing flag is handled like an
            // explicit false.
            if (bean != null) {
                if (bean.success == true) {
                    // The success payload is another JSON string inside data, decoded into
                    // CreateOrUpdateArchiveResult, which becomes the callback's result object.
                    val createArchiveResult = bean.data?.let { resultJson ->
                        try {
                            TapJson.json.fromJson(
                                resultJson,
                                CreateOrUpdateArchiveResult::class.java
                            )
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (createArchiveResult != null) {
                        callback.invoke(true, createArchiveResult, null, null)
                        cloudSaveTracker.trackSuccess("createArchive", sessionId)
                    } else {
                        val errorMsg = "创建存档失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("createArchive", sessionId, null, errorMsg)
                    }
                } else {
                    val error = bean.data?.let { errorJson ->
                        try {
                            TapJson.json.fromJson(errorJson, CloudSaveCommonError::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (error != null) {
                        val errorMsg = "创建存档失败: ${error.msg}"
                        callback.invoke(false, null, error.code, errorMsg)
                        cloudSaveTracker.trackFail("createArchive", sessionId, error.code, error.msg)
                    } else {
                        val errorMsg = "创建存档失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("createArchive", sessionId, null, errorMsg)
                    }
                }
            } else {
                val errorMsg = "创建存档失败: 数据解析异常"
                callback.invoke(false, null, null, errorMsg)
                cloudSaveTracker.trackFail("createArchive", sessionId, null, errorMsg)
            }

            // Logs the raw reply after the callback and tracker have run, on every path that
            // reaches here.
            TapLogger.logi(TAG, "createArchive result: $result")
        } catch (t: Throwable) {
            callback.invoke(false, null, null, "创建存档失败: ${t.message}")
            cloudSaveTracker.trackFail("createArchive", sessionId, null, "创建存档失败: ${t.message}")
        }
    }

    /**
     * Deletes one cloud save by UUID. It follows the same init guard, session tracking and
     * two-level response parse as createArchive, with DeleteArchiveResult as the success object.
     */
    @Synchronized
    fun deleteArchive(archiveUUID: String, callback: (Boolean, Any?, Int?, String?) -> Unit) {
        val localInitResult = checkInit()
        if (localInitResult == null || !localInitResult.success) {
            val error = localInitResult?.errMsg ?: "Unknown error"
            TapLogger.loge(TAG, "TapCloudSave initialization failed: $error")
            val initFailedErrorMsg = CloudSaveErrorCode.INIT_FAILED
            callback.invoke(false, null, initFailedErrorMsg.errno, initFailedErrorMsg.errMsg)
            return
        }

        val sessionId = generateSessionId()
        cloudSaveTracker.trackStart("deleteArchive", sessionId)

        try {
            // Delete archive using TapCloudSaveRemote
            val result = TapCloudSaveRemote.INSTANCE.deleteSave(archiveUUID, extraRequestParams)
            // Empty and unparseable replies are treated alike, so the caller cannot tell a blank
            // reply from malformed JSON.
            val bean: CloudSaveCommonResponse? = if (result.isNullOrEmpty()) {
                null
            } else {
                try {
                    TapJson.json.fromJson(result, CloudSaveCommonResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }

            if (bean != null) {
                if (bean.success == true) {
                    val deleteArchiveResult = bean.data?.let { resultJson ->
                        try {
                            TapJson.json.fromJson(
                                resultJson,
                                DeleteArchiveResult::class.java
                            )
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (deleteArchiveResult != null) {
                        callback.invoke(true, deleteArchiveResult, null, null)
                        cloudSaveTracker.trackSuccess("deleteArchive", sessionId)
                    } else {
                        val errorMsg = "删除存档失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("deleteArchive", sessionId, null, errorMsg)
                    }
                } else {
                    // A reply without success == true reports the server's code only if data
                    // decodes as CloudSaveCommonError.
                    val error = bean.data?.let { errorJson ->
                        try {
                            TapJson.json.fromJson(errorJson, CloudSaveCommonError::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (error != null) {
                        val errorMsg = "删除存档失败: ${error.msg}"
                        callback.invoke(false, null, error.code, errorMsg)
                        cloudSaveTracker.trackFail("deleteArchive", sessionId, error.code, errorMsg)
                    } else {
                        val errorMsg = "删除存档失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("deleteArchive", sessionId, null, errorMsg)
                    }
                }
            } else {
                val errorMsg = "删除存档失败: 数据解析异常"
                callback.invoke(false, null, null, errorMsg)
                cloudSaveTracker.trackFail("deleteArchive", sessionId, null, errorMsg)
            }

            TapLogger.logi(TAG, "deleteArchive result: $result")
        } catch (t: Throwable) {
            val errorMsg = "删除存档失败: ${t.message}"
            callback.invoke(false, null, null, errorMsg)
            cloudSaveTracker.trackFail("deleteArchive", sessionId, null, errorMsg)
        }
    }

    /**
     * Downloads a save's cover image as a marker-prefixed byte array and hands it to
     * processArchiveByteData with isCover set, so a generated file name ends in ".cover".
     */
    @Synchronized
    fun getArchiveCover(archiveUUID: String, archiveFileID: String, targetPath: String?, callback: (Boolean, Any?, Int?, String?) -> Unit) {
        val localInitResult = checkInit()
        if (localInitResult == null || !localInitResult.success) {
            val error = localInitResult?.errMsg ?: "Unknown error"
            TapLogger.loge(TAG, "TapCloudSave initialization failed: $error")
            val initFailedErrorMsg = CloudSaveErrorCode.INIT_FAILED
            callback.invoke(false, null, initFailedErrorMsg.errno, initFailedErrorMsg.errMsg)
            return
        }

        val sessionId = generateSessionId()
        cloudSaveTracker.trackStart("getArchiveCover", sessionId)

        try {
            val result = TapCloudSaveRemote.INSTANCE.readCover(archiveUUID, archiveFileID, extraRequestParams)
            // Exceptions raised while processing, such as a write failure or an empty buffer, also
            // reach the catch below.
            processArchiveByteData(result, targetPath, sessionId, callback, true)
        } catch (t: Throwable) {
            // Only failures thrown here carry this cover-specific prefix; failures reported inside
            // processArchiveByteData use its shared prefix for both kinds.
            val errorMsg = "获取封面失败: ${t.message}"
            callback.invoke(false, null, null, errorMsg)
            cloudSaveTracker.trackFail("getArchiveCover", sessionId, null, errorMsg)
        }
    }

    /**
     * Same flow as getArchiveCover but reads the save content through readSave, and a generated
     * file name ends in ".save".
     */
    @Synchronized
    fun getArchiveData(archiveUUID: String, archiveFileID: String, targetPath: String?, callback: (Boolean, Any?, Int?, String?) -> Unit) {
        val localInitResult = checkInit()
        if (localInitResult == null || !localInitResult.success) {
            val error = localInitResult?.errMsg ?: "Unknown error"
            TapLogger.loge(TAG, "TapCloudSave initialization failed: $error")
            val initFailedErrorMsg = CloudSaveErrorCode.INIT_FAILED
            callback.invoke(false, null, initFailedErrorMsg.errno, initFailedErrorMsg.errMsg)
            return
        }

        val sessionId = generateSessionId()
        cloudSaveTracker.trackStart("getArchiveData", sessionId)

        try {
            val result = TapCloudSaveRemote.INSTANCE.readSave(archiveUUID, archiveFileID, extraRequestParams)
            processArchiveByteData(result, targetPath, sessionId, callback, false)
        } catch (t: Throwable) {
            val errorMsg = "获取存档失败: ${t.message}"
            callback.invoke(false, null, null, errorMsg)
            cloudSaveTracker.trackFail("getArchiveData", sessionId, null, errorMsg)
        }
    }

    /**
     * Lists the player's cloud saves for this mini-app. No arguments are needed because the
     * mini-app id and X-UA travel in extraRequestParams; success yields an ArchiveListResponse.
     */
    @Synchronized
    fun getArchiveList(callback: (Boolean, Any?, Int?, String?) -> Unit) {
        val localInitResult = checkInit()
        if (localInitResult == null || !localInitResult.success) {
            val error = localInitResult?.errMsg ?: "Unknown error"
            TapLogger.loge(TAG, "TapCloudSave initialization failed: $error")
            val initFailedErrorMsg = CloudSaveErrorCode.INIT_FAILED
            callback.invoke(false, null, initFailedErrorMsg.errno, initFailedErrorMsg.errMsg)
            return
        }

        val sessionId = generateSessionId()
        cloudSaveTracker.trackStart("getArchiveList", sessionId)

        try {
            val result = TapCloudSaveRemote.INSTANCE.listSaves(extraRequestParams)
            val bean: CloudSaveCommonResponse? = if (result.isNullOrEmpty()) {
                null
            } else {
                try {
                    TapJson.json.fromJson(result, CloudSaveCommonResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }

            if (bean != null) {
                if (bean.success == true) {
                    // A successful envelope whose data is null or undecodable is reported as a
                    // parse failure, not as an empty list.
                    val archiveList = bean.data?.let { resultJson ->
                        try {
                            TapJson.json.fromJson(
                                resultJson,
                                ArchiveListResponse::class.java
                            )
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (archiveList != null) {
                        callback.invoke(true, archiveList, null, null)
                        cloudSaveTracker.trackSuccess("getArchiveList", sessionId)
                    } else {
                        val errorMsg = "获取存档列表失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("getArchiveList", sessionId, null, errorMsg)
                    }
                } else {
                    val error = bean.data?.let { errorJson ->
                        try {
                            TapJson.json.fromJson(errorJson, CloudSaveCommonError::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (error != null) {
                        val errorMsg = "获取存档列表失败: ${error.msg}"
                        callback.invoke(false, null, error.code, errorMsg)
                        cloudSaveTracker.trackFail("getArchiveList", sessionId, error.code, errorMsg)
                    } else {
                        val errorMsg = "获取存档列表失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("getArchiveList", sessionId, null, errorMsg)
                    }
                }
            } else {
                val errorMsg = "获取存档列表失败: 数据解析异常"
                callback.invoke(false, null, null, errorMsg)
                cloudSaveTracker.trackFail("getArchiveList", sessionId, null, errorMsg)
            }

            TapLogger.logi(TAG, "getArchiveList result: $result")
        } catch (t: Throwable) {
            val errorMsg = "获取存档列表失败: ${t.message}"
            callback.invoke(false, null, null, errorMsg)
            cloudSaveTracker.trackFail("getArchiveList", sessionId, null, errorMsg)
        }
    }

    /**
     * Replaces the content, metadata and optional cover of an existing save identified by
     * archiveUUID. It mirrors createArchive step for step and decodes the same
     * CreateOrUpdateArchiveResult type.
     */
    @Synchronized
    fun updateArchive(archiveUUID: String, archiveMetadata: ArchiveMetaData, archiveFilePath: String, archiveCoverPath: String?, callback: (Boolean, Any?, Int?, String?) -> Unit) {
        val localInitResult = checkInit()
        if (localInitResult == null || !localInitResult.success) {
            val error = localInitResult?.errMsg ?: "Unknown error"
            TapLogger.loge(TAG, "TapCloudSave initialization failed: $error")
            val initFailedErrorMsg = CloudSaveErrorCode.INIT_FAILED
            callback.invoke(false, null, initFailedErrorMsg.errno, initFailedErrorMsg.errMsg)
            return
        }

        val sessionId = generateSessionId()
        cloudSaveTracker.trackStart("updateArchive", sessionId)

        try {
            // Get normalized absolute paths
            val archiveFilePathResolved = toRealPath(archiveFilePath)
            // Same rule as createArchive: the caller gets ARCHIVE_FILE_NOT_FOUND and the tracker a
            // message with a null code.
            if (archiveFilePathResolved.isNullOrEmpty()) {
                val errorCode = CloudSaveErrorCode.ARCHIVE_FILE_NOT_FOUND
                callback.invoke(false, null, errorCode.errno, errorCode.errMsg)
                val errorMsg = "更新存档失败: 存档文件路径无效"
                cloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMsg)
                return
            }
            val archiveData = toByteArray(File(archiveFilePathResolved))
            val coverData = if (archiveCoverPath != null) {
                val coverFilePath = toRealPath(archiveCoverPath)
                // The let runs only on a non-null path, so an empty or unresolved cover path sends
                // null cover data.
                if (coverFilePath.isNotNullAndNotEmpty()) coverFilePath?.let { toByteArray(File(it)) } else null
            } else null
            // Update archive using TapCloudSaveRemote
            val metaDataString = try {
                TapJson.json.toJson(archiveMetadata)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", null, e)
                null
            }
            // Metadata serialisation failure again falls back to the "json convert error" string
            // rather than stopping the update.
            val result = TapCloudSaveRemote.INSTANCE.updateSave(archiveUUID, metaDataString ?: "json convert error", archiveData, coverData, extraRequestParams)
            val bean: CloudSaveCommonResponse? = if (result.isNullOrEmpty()) {
                null
            } else {
                try {
                    TapJson.json.fromJson(result, CloudSaveCommonResponse::class.java)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                    null
                }
            }

            if (bean != null) {
                if (bean.success == true) {
                    val updateArchiveResult = bean.data?.let { resultJson ->
                        try {
                            TapJson.json.fromJson(
                                resultJson,
                                CreateOrUpdateArchiveResult::class.java
                            )
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (updateArchiveResult != null) {
                        callback.invoke(true, updateArchiveResult, null, null)
                        cloudSaveTracker.trackSuccess("updateArchive", sessionId)
                    } else {
                        val errorMsg = "更新存档失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMsg)
                    }
                } else {
                    // The error object is decoded from the envelope's data string; if that fails,
                    // the code passed back is null.
                    val error = bean.data?.let { errorJson ->
                        try {
                            TapJson.json.fromJson(errorJson, CloudSaveCommonError::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", null, e)
                            null
                        }
                    }
                    if (error != null) {
                        val errorMsg = "更新存档失败: ${error.msg}"
                        callback.invoke(false, null, error.code, errorMsg)
                        cloudSaveTracker.trackFail("updateArchive", sessionId, error.code, errorMsg)
                    } else {
                        val errorMsg = "更新存档失败: 数据解析异常"
                        callback.invoke(false, null, null, errorMsg)
                        cloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMsg)
                    }
                }
            } else {
                val errorMsg = "更新存档失败: 数据解析异常"
                callback.invoke(false, null, null, errorMsg)
                cloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMsg)
            }

            // The raw reply is logged here once the callback and tracker have run, on every
            // non-throwing path.
            TapLogger.loge(TAG, "updateArchive result: $result")
        } catch (t: Throwable) {
            val errorMsg = "更新存档失败: ${t.message}"
            callback.invoke(false, null, null, errorMsg)
            cloudSaveTracker.trackFail("updateArchive", sessionId, null, errorMsg)
        }
    }
}
