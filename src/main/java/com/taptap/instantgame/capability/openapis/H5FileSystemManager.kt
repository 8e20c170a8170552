/*
 * Bridges file requests from an H5 game page to H5FileSystemInternal. onCrossMethod returns ASYNC
 * straight away, then on an IO coroutine checks that the file system is available and routes the
 * request by method name to one handler. Each handler reads its arguments from the JSON payload,
 * rejects a missing or empty path and forwards to the internal implementation. Results come back
 * through a callback and are passed to the request's parsedResult as "<method>:ok" or "<method>
 * fail: ..." messages.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.file.H5FileSystemInternal
import com.taptap.instantgame.capability.openapis.file.ReadFileResult
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppLog
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload

internal class H5FileSystemManager : JsBoundObject() {
    /**
     * Built on first access, which happens inside the coroutine at the availability check, so the
     * page's context is first read on an IO thread rather than when this object is constructed.
     */
    private val h5FileSystemInternal by lazy {
        H5FileSystemInternal(page.getContext())
    }

    /**
     * Each request launches its own coroutine in this scope, so several requests can run at the
     * same time and finish in any order.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        AppLog.i(TAG, "onCrossMethod: " + param.method)
        ioScope.launch {
            // The check runs before every request, even one with an unknown method name, so an
            // unavailable file system is reported instead of "method not supported".
            val checkResult = h5FileSystemInternal.checkH5GameFileSystemAvailable()
            if (!checkResult.isAvailable) {
                AppLog.e(
                    TAG,
                    "onCrossMethod: checkH5GameFileSystemAvailable failed before method " + param.method
                )
                // With a null parsedResult the failure is only logged and the caller never gets a
                // reply; the same holds in every handler below.
                param.parsedResult?.reportError(
                    null, "${param.method} fail: H5FileSystem is not available, ${checkResult.errorMsg}"
                )
                return@launch
            }
            // Method names are compared exactly, including case, against the companion constants.
            when (param.method) {
                METHOD_WRITE_FILE -> doWriteFile(param.getElement(), param.parsedResult)
                METHOD_READ_FILE -> doReadFile(param.getElement(), param.parsedResult)
                METHOD_UNLINK -> doUnlinkFile(param.getElement(), param.parsedResult)
                METHOD_MKDIR -> doMkdir(param.getElement(), param.parsedResult)
                METHOD_RMDIR -> doRemoveDir(param.getElement(), param.parsedResult)
                else -> {
                    AppLog.i(TAG, "onCrossMethod: method not supported " + param.method)
                    param.parsedResult?.reportError(null, "${param.method} fail: method not supported")
                }
            }
        }
        // The actual outcome is delivered later through the request's callback
        return CrossResult.ASYNC
    }

    private fun doWriteFile(data: JsonElement?, parsedResult: CallbackDispatcher2?) {
        val logError = AppLog
        // Each field is read on its own: a payload that is not a JSON object, a missing key or a
        // value that fails to convert gives null instead of throwing, because runCatching catches
        // the error.
        val filePath = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("filePath"), String::class.java) }.getOrNull()
        }
        val fileData = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("data"), String::class.java) }.getOrNull()
        }
        val encoding = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("encoding"), String::class.java) }.getOrNull()
        } ?: "utf8"
        if (filePath.isNullOrEmpty()) {
            logError.e(TAG, "onCrossMethod: writeFile filePath is null or empty")
            parsedResult?.reportError(null, "writeFile fail: filePath is empty")
            return
        }
        // An empty string counts as missing, so this path cannot write an empty file.
        if (fileData.isNullOrEmpty()) {
            logError.e(TAG, "onCrossMethod: writeFile data is null or empty")
            parsedResult?.reportError(null, "writeFile fail: data is empty")
            return
        }
        h5FileSystemInternal.writeFile(
            filePath,
            fileData,
            encoding
        ) { success: Boolean, msg: String? ->
            if (success) {
                // Success goes out through the same reportError call as failure; only the message
                // text, ending in ":ok", tells the two apart.
                parsedResult?.reportError(null, "writeFile:ok")
            } else {
                parsedResult?.reportError(null, "writeFile fail: $msg")
            }
        }
    }

    private fun doReadFile(data: JsonElement?, parsedResult: CallbackDispatcher2?) {
        val filePath = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("filePath"), String::class.java) }.getOrNull()
        }
        // Defaults differ from writeFile: for {"filePath":"a.txt"} the call gets encoding
        // "base64", position 0 and length null, and a null length is passed through unchanged.
        val encoding = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("encoding"), String::class.java) }.getOrNull()
        } ?: "base64"
        val position = (data as? JsonObject)?.let {
            // javaObjectType asks for the boxed Integer so a missing value can become null and
            // fall back to 0.
            runCatching { JsonConverter.fromJson(it.get("position"), Int::class.javaObjectType) }.getOrNull()
        } ?: 0
        val length: Int? = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("length"), Int::class.javaObjectType) }.getOrNull()
        }
        if (filePath.isNullOrEmpty()) {
            AppLog.e(TAG, "onCrossMethod: readFile filePath is null or empty")
            parsedResult?.reportError(null, "readFile fail: filePath is empty")
            return
        }
        h5FileSystemInternal.readFile(
            filePath,
            encoding,
            position,
            length,
        ) { success: Boolean, msg: String?, result: ReadFileResult? ->
            if (success) {
                if (parsedResult != null) {
                    // The result object is turned into a Gson tree; if that tree is not a JSON
                    // object, for example JsonNull from a null result, or serialization throws, an
                    // empty object is sent instead.
                    val resultJson = try {
                        val element = TapJson.json.toJsonTree(result)
                        if (element is JsonObject) element.asJsonObject else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    // This is the only handler that returns data besides the message, wrapping the
                    // JSON tree in a JsonBuilder.
                    parsedResult.reportError(
                        null,
                        "readFile:ok",
                        JsonBuilder(resultJson)
                    )
                }
            } else {
                parsedResult?.reportError(null, "readFile fail: $msg")
            }
        }
    }

    private fun doRemoveDir(data: JsonElement?, parsedResult: CallbackDispatcher2?) {
        val dirPath = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("dirPath"), String::class.java) }.getOrNull()
        }
        val recursive = (data as? JsonObject)?.let {
            // Boolean::class.javaObjectType lets a missing or unconvertible value become null so
            // it falls back to false.
            runCatching { JsonConverter.fromJson(it.get("recursive"), Boolean::class.javaObjectType) }.getOrNull()
        } ?: false
        if (dirPath.isNullOrEmpty()) {
            AppLog.e(TAG, "onCrossMethod: rmdir dirPath is null or empty")
            parsedResult?.reportError(null, "rmdir fail: invalid dirPath")
            return
        }
        // recursive defaults to false when the payload does not set it.
        h5FileSystemInternal.rmdir(
            dirPath,
            recursive
        ) { success: Boolean, msg: String? ->
            if (success) {
                parsedResult?.reportError(null, "rmdir:ok")
            } else {
                parsedResult?.reportError(null, "rmdir fail: $msg")
            }
        }
    }

    private fun doMkdir(data: JsonElement?, parsedResult: CallbackDispatcher2?) {
        val dirPath = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("dirPath"), String::class.java) }.getOrNull()
        }
        val recursive = (data as? JsonObject)?.let {
            // As with rmdir, recursive is false unless the payload sets it to true.
            runCatching { JsonConverter.fromJson(it.get("recursive"), Boolean::class.javaObjectType) }.getOrNull()
        } ?: false

        if (dirPath.isNullOrEmpty()) {
            AppLog.e(TAG, "onCrossMethod: mkdir dirPath is null or empty")
            parsedResult?.reportError(null, "mkdir:fail invalid dirPath")
            return
        }
        h5FileSystemInternal.mkdir(
            dirPath,
            recursive
        ) { success: Boolean, msg: String? ->
            if (success) {
                parsedResult?.reportError(null, "mkdir:ok")
            } else {
                parsedResult?.reportError(null, "mkdir fail: $msg")
            }
        }
    }

    private fun doUnlinkFile(data: JsonElement?, parsedResult: CallbackDispatcher2?) {
        val logError = AppLog
        val filePath = (data as? JsonObject)?.let {
            runCatching { JsonConverter.fromJson(it.get("filePath"), String::class.java) }.getOrNull()
        }

        if (filePath.isNullOrEmpty()) {
            logError.e(TAG, "onCrossMethod: unlink filePath is null or empty")
            parsedResult?.reportError(null, "unlink fail: filePath is empty")
            return
        }
        // The path is passed on as given; any resolution or checking of it happens inside
        // H5FileSystemInternal.
        h5FileSystemInternal.unlink(filePath) { success: Boolean, msg: String? ->
            if (success) {
                parsedResult?.reportError(null, "unlink:ok")
            } else {
                parsedResult?.reportError(null, "unlink fail: $msg")
            }
        }
    }

    /**
     * The method constants are the only names that onCrossMethod routes; any other name gets the
     * "method not supported" reply.
     */
    companion object {
        private const val TAG = "H5FileSystemManager"

        private const val METHOD_WRITE_FILE = "writeFile"
        private const val METHOD_READ_FILE = "readFile"
        private const val METHOD_UNLINK = "unlink"
        private const val METHOD_MKDIR = "mkdir"
        private const val METHOD_RMDIR = "rmdir"
    }
}
