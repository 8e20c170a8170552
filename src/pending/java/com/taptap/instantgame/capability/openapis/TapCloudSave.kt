package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.cloudsave.TapCloudSaveInternal
import com.taptap.instantgame.capability.openapis.cloudsave.data.ArchiveMetaData
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.handler.ObtainAuthorization
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import unnamed.CallbackDispatcher2
import unnamed.JsBoundObject
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.GameHost
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload

/**
 * Bridge object for cloud-save archive calls. Each call answers at once and sends its real result
 * later through the request's CallbackDispatcher2.
 */
class TapCloudSave: JsBoundObject() {
    companion object {
        private const val TAG = "TapCloudSave"

        // 支持的方法名
        private const val METHOD_GET_ARCHIVE_LIST = "getArchiveList"           // 获取云同步存档列表
        private const val METHOD_CREATE_ARCHIVE = "createArchive"              // 创建存档
        private const val METHOD_UPDATE_ARCHIVE = "updateArchive"              // 更新存档
        private const val METHOD_DELETE_ARCHIVE = "deleteArchive"              // 删除存档
        private const val METHOD_GET_ARCHIVE_COVER = "getArchiveCover"         // 获取存档封面
        private const val METHOD_GET_ARCHIVE_DATA = "getArchiveData"           // 获取存档数据
    }

    /**
     * 云同步存档内部实现
     */
    private var cloudSaveInternal: TapCloudSaveInternal? = null

    /**
     * 从 JsonObject 中读取指定字段并转换为目标类型，失败时返回 null
     */
    private fun <T> JsonElement?.readField(key: String, clazz: Class<T>): T? =
        if (this is JsonObject) {
            // Returns null when the key is missing or its value cannot be converted to clazz. A
            // receiver that is not a JsonObject also yields null, so callers only need a
            // null/empty check.
            runCatching { JsonConverter.gson.fromJson(this.get(key), clazz) }.getOrNull()
        } else {
            null
        }

    /**
     * 处理创建存档调用
     */
    private fun doCreateArchive(parsedValue: JsonElement?, handler: CallbackDispatcher2?) {
        // 从 parsedValue 中解析 archiveMetaData（JsonElement）、archiveFilePath、archiveCoverPath
        val archiveMetaDataElement = parsedValue.readField("archiveMetaData", JsonElement::class.java)
        val archiveFilePath = parsedValue.readField("archiveFilePath", String::class.java)
        val archiveCoverPath = parsedValue.readField("archiveCoverPath", String::class.java)

        // The request is logged before validation, so rejected requests still leave a trace.
        TapLogger.logi(TAG, "doCreateArchive: archiveFilePath=$archiveFilePath, archiveCoverPath=$archiveCoverPath")
        // 使用 JSON 格式打印 archiveMetaData
        val archiveMetaDataJson = try {
            TapJson.json.toJson(archiveMetaDataElement)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        TapLogger.logi(TAG, "doCreateArchive: archiveMetaData=$archiveMetaDataJson")

        // A missing or empty file path ends the call with no success or error sent to the handler.
        if (archiveFilePath.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doCreateArchive: archiveFilePath is empty")
            return
        }

        // JsonElement 转换为 ArchiveMetaData
        val archiveMetaData = archiveMetaDataElement?.let {
            try {
                TapJson.json.fromJson(it, ArchiveMetaData::class.java)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        } ?: ArchiveMetaData()
        // If init failed, cloudSaveInternal is null and the call does nothing, so the handler is
        // never invoked.
        cloudSaveInternal?.createArchive(
            archiveMetadata = archiveMetaData,
            archiveFilePath = archiveFilePath,
            archiveCoverTempPath = archiveCoverPath,
            callback = { success, data, errorCode, errorMessage ->
                if (success) {
                    // 使用 TapJson 转换结果对象为 JsonObject
                    val jsonObject: JsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(data)
                        // Data that serializes to something other than an object, such as a null
                        // result becoming JsonNull, is sent to the caller as an empty object.
                        if (jsonElement is JsonObject) jsonElement else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    val result = JsonBuilder(jsonObject)
                    handler?.success("createArchive", result)
                } else {
                    handler?.reportError(
                        errorCode,
                        errorMessage ?: "createArchive:failed"
                    )
                }
            }
        )
    }

    /**
     * 处理删除存档调用
     */
    private fun doDeleteArchive(parsedValue: JsonElement?, handler: CallbackDispatcher2?) {
        // 从 parsedValue 中解析 archiveUUID
        val archiveUUID = parsedValue.readField("archiveUUID", String::class.java)

        // An empty UUID returns without a callback, so the caller gets neither success nor error.
        if (archiveUUID.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doDeleteArchive: archiveUUID is empty")
            return
        }

        cloudSaveInternal?.deleteArchive(
            archiveUUID,
            callback = { success, data, errorCode, errorMessage ->
                if (success) {
                    // 使用 TapJson 转换结果对象为 JsonObject
                    val jsonObject: JsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(data)
                        if (jsonElement is JsonObject) jsonElement else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    val result = JsonBuilder(jsonObject)
                    handler?.success("deleteArchive",result)
                } else {
                    handler?.reportError(
                        errorCode,
                        errorMessage ?: "deleteArchive:failed"
                    )
                }
            }
        )
    }

    /**
     * 处理获取存档封面调用
     */
    private fun doGetArchiveCover(parsedValue: JsonElement?, handler: CallbackDispatcher2?) {
        // 从 parsedValue 中解析 archiveUUID、archiveFileId、targetFilePath
        val archiveUUID = parsedValue.readField("archiveUUID", String::class.java)
        val archiveFileId = parsedValue.readField("archiveFileId", String::class.java)
        val targetFilePath = parsedValue.readField("targetFilePath", String::class.java)

        if (archiveUUID.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doGetArchiveCover: archiveUUID is empty")
            return
        }

        // Both ids are required, but targetFilePath may be null and is passed on as-is.
        if (archiveFileId.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doGetArchiveCover: archiveFileId is empty")
            return
        }

        cloudSaveInternal?.getArchiveCover(
            archiveUUID = archiveUUID,
            archiveFileID = archiveFileId,
            targetPath = targetFilePath,
            callback = { success, data, errorCode, errorMessage ->
                if (success) {
                    val dataResult = JsonBuilder()
                    // The success payload is only the resulting file path, under the key
                    // "filePath", for example {"filePath": data}.
                    dataResult.putString("filePath", data as? String)
                    handler?.success("getArchiveCover",dataResult)
                } else {
                    handler?.reportError(
                        errorCode,
                        errorMessage ?: "getArchiveCover:failed"
                    )
                }
            }
        )
    }

    /**
     * 处理获取存档数据调用
     */
    private fun doGetArchiveData(parsedValue: JsonElement?, handler: CallbackDispatcher2?) {
        // 从 parsedValue 中解析 archiveUUID、archiveFileId、targetFilePath
        val archiveUUID = parsedValue.readField("archiveUUID", String::class.java)
        val archiveFileId = parsedValue.readField("archiveFileId", String::class.java)
        val targetFilePath = parsedValue.readField("targetFilePath", String::class.java)

        if (archiveUUID.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doGetArchiveData: archiveUUID is empty")
            return
        }

        // Same rule as getArchiveCover: both ids are required, and targetFilePath is optional.
        if (archiveFileId.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doGetArchiveData: archiveFileId is empty")
            return
        }

        cloudSaveInternal?.getArchiveData(
            archiveUUID = archiveUUID,
            archiveFileID = archiveFileId,
            targetPath = targetFilePath,
            callback = { success, data, errorCode, errorMessage ->
                if (success) {
                    val dataResult = JsonBuilder()
                    dataResult.putString("filePath", data as? String)
                    handler?.success("getArchiveData",dataResult)
                } else {
                    handler?.reportError(
                        errorCode,
                        errorMessage ?: "getArchiveData:failed"
                    )
                }
            }
        )
    }

    /**
     * 处理获取存档列表调用
     */
    private fun doGetArchiveList(parsedValue: JsonElement?, handler: CallbackDispatcher2?) {
        // parsedValue is not read here, because listing takes no arguments.
        cloudSaveInternal?.getArchiveList(
            callback = { success, data, errorCode, errorMessage ->
                if (success) {
                    // 使用 TapJson 转换结果对象为 JsonObject
                    val jsonObject: JsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(data)
                        if (jsonElement is JsonObject) jsonElement else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    val result = JsonBuilder(jsonObject)
                    handler?.success("getArchiveList",result)
                } else {
                    handler?.reportError(
                        errorCode,
                        errorMessage ?: "getArchiveList:failed"
                    )
                }
            }
        )
    }

    /**
     * 处理更新存档调用
     */
    private fun doUpdateArchive(parsedValue: JsonElement?, handler: CallbackDispatcher2?) {
        // 从 parsedValue 中解析 archiveUUID、archiveMetaData（JsonElement）、archiveFilePath、archiveCoverPath
        val archiveUUID = parsedValue.readField("archiveUUID", String::class.java)
        val archiveMetaDataElement = parsedValue.readField("archiveMetaData", JsonElement::class.java)
        val archiveFilePath = parsedValue.readField("archiveFilePath", String::class.java)
        val archiveCoverPath = parsedValue.readField("archiveCoverPath", String::class.java)

        // Update needs both the archive UUID and a new file path. If either is missing, the call
        // ends silently before any metadata parsing.
        if (archiveUUID.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doUpdateArchive: archiveUUID is empty")
            return
        }

        if (archiveFilePath.isNullOrEmpty()) {
            TapLogger.loge(TAG, "doUpdateArchive: archiveFilePath is empty")
            return
        }

        // JsonElement 转换为 ArchiveMetaData
        val archiveMetaData = archiveMetaDataElement?.let {
            try {
                TapJson.json.fromJson(it, ArchiveMetaData::class.java)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        } ?: ArchiveMetaData()

        cloudSaveInternal?.updateArchive(
            archiveUUID = archiveUUID,
            archiveMetadata = archiveMetaData,
            archiveFilePath = archiveFilePath,
            archiveCoverPath = archiveCoverPath,
            callback = { success, data, errorCode, errorMessage ->
                if (success) {
                    // 使用 TapJson 转换结果对象为 JsonObject
                    val jsonObject: JsonObject = try {
                        val jsonElement = TapJson.json.toJsonTree(data)
                        if (jsonElement is JsonObject) jsonElement else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    val result = JsonBuilder(jsonObject)
                    handler?.success("updateArchive",result)
                } else {
                    handler?.reportError(
                        errorCode,
                        errorMessage ?: "updateArchive:failed"
                    )
                }
            }
        )
    }

    /**
     * 处理跨对象方法调用，实际处理在异步任务中进行
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        TapLogger.logi(TAG, "onCrossMethod: ${param.method}")
        // The work runs off the calling thread, so the result below never reflects success or
        // failure.
        runAsync {
            // An unrecognised method name matches no branch and produces no callback at all.
            when (param.method) {
                METHOD_GET_ARCHIVE_LIST -> doGetArchiveList(param.element, param.parsedResult)
                METHOD_CREATE_ARCHIVE -> doCreateArchive(param.element, param.parsedResult)
                METHOD_UPDATE_ARCHIVE -> doUpdateArchive(param.element, param.parsedResult)
                METHOD_DELETE_ARCHIVE -> doDeleteArchive(param.element, param.parsedResult)
                METHOD_GET_ARCHIVE_COVER -> doGetArchiveCover(param.element, param.parsedResult)
                METHOD_GET_ARCHIVE_DATA -> doGetArchiveData(param.element, param.parsedResult)
            }
        }
        // This is returned for every method name, known or not.
        return CrossResults.DEFAULT
    }

    /**
     * 跨对象初始化
     */
    override fun onInitCrossObject(page: GameHost) {
        TapLogger.logi(TAG, "onInitCrossObject start")
        // The base init runs first, and the app id is read afterwards from this.page.
        super.onInitCrossObject(page)

        val mimiAppId = this.page.navigation.appId ?: ""
        val authorization = ObtainAuthorization.oAuthKey

        // Without an app id or an OAuth key, cloudSaveInternal stays null. Every later archive
        // call then becomes a silent no-op.
        if (mimiAppId.isEmpty() || authorization == null) {
            TapLogger.loge(TAG, "TapCloudSave init failed: mimiAppId or authorization is empty")
            return
        }

        // One internal instance is built per init and bound to this page's toolbar, navigation and
        // menu style.
        cloudSaveInternal = TapCloudSaveInternal(
            miniAppId = mimiAppId,
            authorization = authorization,
            fileHelper = page.toolbar,
            gameInfo = page.navigation,
            tapAppVersionCode = page.menuStyle,
        )
        TapLogger.logi(TAG, "onInitCrossObject end")
    }
}
