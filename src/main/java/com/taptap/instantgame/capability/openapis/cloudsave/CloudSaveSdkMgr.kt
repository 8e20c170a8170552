/*
 * Loads the cloudsave_sdk native library on demand and passes JSON configuration strings to
 * TapCloudSaveRemote for two operations: initialization and cache clearing. init builds a config
 * from the client id, the authorization keys, the file helper's data directory, two version
 * strings and a region code derived from TapTapKit. It then turns the native return code into a
 * CloudSaveInitResult. clearCache picks one or both cloud-save directories by game type and sends
 * a smaller config for each. The only shared state is the flag recording a successful library
 * load.
 */
package com.taptap.instantgame.capability.openapis.cloudsave

import android.content.Context
import com.taptap.instantgame.capability.openapis.cloudsave.data.CloudSaveInitResult
import com.taptap.instantgame.capability.utils.escapeJsonString
import com.taptap.instantgame.net.TapTapKit
import com.taptap.instantgame.net.handler.IObtainAuthorization
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.minigame.cloudsave.internal.TapCloudSaveRemote
import unnamed.FileHelper
import unnamed.GameDirType
import unnamed.GameFileUtil

object CloudSaveSdkMgr {

    private const val TAG = "CloudSaveSdkMgr"

    /**
     * Set only after System.loadLibrary succeeds, so a failed load is attempted again on the next
     * call.
     */
    private var isLibraryLoaded = false

    private fun loadNativeLibrary() {
        if (isLibraryLoaded) {
            TapLogger.logi(TAG, "Native library already loaded, skipping load.")
            return
        }
        try {
            System.loadLibrary("cloudsave_sdk")
            isLibraryLoaded = true
        } catch (e: Throwable) {
            TapLogger.logi(TAG, "loadNativeLibrary error ${e.message}")
        }
    }

    /**
     * Initializes the Cloud Save SDK with the JSON config built by buildSafeJsonConfig.
     */
    private fun initCloudSave(
        clientID: String,
        authorization: IObtainAuthorization,
        fileHelper: FileHelper,
        runtimeVersion: String,
        appVersion: String
    ): CloudSaveInitResult {
        val jsonConfig = buildSafeJsonConfig(
            clientID,
            authorization,
            fileHelper,
            runtimeVersion,
            appVersion
        )
        TapLogger.logd(TAG, "cloud save init config prepared")
        val result = TapCloudSaveRemote.INSTANCE.initialize(jsonConfig)
        // Negative codes are failures; zero or any positive code counts as success. For example,
        // -3 gives CloudSaveInitResult(false, -3, "Cloud Save initialization failed with error
        // code: -3").
        if (result < 0) {
            val errorMsg = "Cloud Save initialization failed with error code: $result"
            TapLogger.loge(TAG, errorMsg)
            return CloudSaveInitResult(false, result, errorMsg)
        }
        return CloudSaveInitResult(true, null, null)
    }

    /**
     * Loads the native library before the first native call, then initializes; a load failure is
     * only logged, not returned.
     */
    fun init(
        clientId: String,
        authorization: IObtainAuthorization,
        fileHelper: FileHelper,
        hostRuntimeVersion: String,
        tapAppVersion: String
    ): CloudSaveInitResult {
        loadNativeLibrary()
        return initCloudSave(clientId, authorization, fileHelper, hostRuntimeVersion, tapAppVersion)
    }

    fun clearCache(context: Context, gameType: String, miniAppId: String) {
        TapLogger.logi(TAG, "clearCache for gameType: $gameType, miniAppId: $miniAppId")
        when (gameType) {
            "h5" -> clearCache(
                GameFileUtil.getCloudSavePath(context, GameDirType.H5_GAME),
                miniAppId
            )

            "instant" -> clearCache(
                GameFileUtil.getCloudSavePath(context, GameDirType.INSTANT_GAME),
                miniAppId
            )

            else -> {
                // Any other gameType, including an empty one, clears both directories, the
                // instant-game one first.
                val instantPath = GameFileUtil.getCloudSavePath(context, GameDirType.INSTANT_GAME)
                val h5Path = GameFileUtil.getCloudSavePath(context, GameDirType.H5_GAME)
                clearCache(instantPath, miniAppId)
                clearCache(h5Path, miniAppId)
            }
        }
    }

    /**
     * Assembles the init config with string templates.
     */
    private fun buildSafeJsonConfig(
        clientID: String,
        authorization: IObtainAuthorization,
        fileHelper: FileHelper,
        runtimeVersion: String,
        appVersion: String
    ): String {
        // Backslashes become forward slashes before JSON escaping.
        val sanitizedPath = fileHelper.getDataDir().replace("\\", "/")
        val kid: String = authorization.authKeyId
        val key: String = authorization.authMacKey

        // Determine region value from the RND flag and the region type
        val isRnd = TapTapKit.INSTANCE.isRND()?.invoke() == true
        // isRnd is false when isRND() returns null or when its function returns false.
        val regionType = TapTapKit.INSTANCE.regionType
        // Not RND with regionType 1 gives 1, RND with 0 gives 2, and RND with 1 gives 3. Every
        // other pair, such as not RND with 0 or any other regionType, gives 0.
        val regionValue = when {
            !isRnd && regionType == 1 -> 1
            isRnd && regionType == 0 -> 2
            isRnd && regionType == 1 -> 3
            else -> 0
        }

        // The data dir and the three credential strings are escaped; clientID, appVersion and
        // runtimeVersion are inserted unchanged.
        val dataDirEscaped = sanitizedPath.escapeJsonString()
        val clientTokenEscaped: String = authorization.signSecretKey.escapeJsonString()
        val kidEscaped: String = kid.escapeJsonString()
        val keyEscaped: String = key.escapeJsonString()

        // ua is this prefix followed directly by appVersion, so appVersion X yields
        // "TapTap-Android/X".
        val timeCal = "TapTap-Android/"
        val lang = "zh-CN"
        // client_id and ua are written as quoted strings, like the escaped fields.
        val rawJson = """
        {
            "region": $regionValue,
            "log_to_console": 1, 
            "log_level": 3,
            "data_dir": "$dataDirEscaped",
            "client_id": "$clientID",
            "client_token": "$clientTokenEscaped",
            "ua": "$timeCal$appVersion",
            "lang": "$lang",
            "runtime_ver": "$runtimeVersion",
            "access_token": {
                "kid": "$kidEscaped",
                "key": "$keyEscaped"
            }
        }
        """.trimIndent()

        return rawJson
    }

    /**
     * The native library is loaded here as well, since clearCache does not require init to have
     * run.
     */
    private fun clearCache(path: String, clientId: String) {
        loadNativeLibrary()
        // Here miniAppId fills client_id and is quoted, as in the init config.
        val jsonConfig = """
        {
            "client_id": "$clientId",
            "data_dir": "${path.escapeJsonString()}"
        }
        """.trimIndent()

        TapCloudSaveRemote.INSTANCE.apply {
            // Passes 3 and 1, the same numbers the init config uses for log_level and
            // log_to_console.
            setLogLevel(3, 1)
            clearCache(jsonConfig)
        }
        TapLogger.logi(TAG, "Cloud Save cache cleared")
    }
}
