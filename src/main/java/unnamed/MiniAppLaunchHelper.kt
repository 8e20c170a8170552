/*
 * Turns mini-app launch data into LoadResult objects and reports finished loads. buildLoadResult
 * fills the result fields plus a lazily created extras Bundle keyed by string names.
 * createLoadResult maps a runtime start V2 response onto buildLoadResult, and trackLoad passes a
 * result to LaunchTaskCoroutine.finishLoader on the main thread. queryMiniAppPackageInfo reads the
 * release row from the database and drops instant-game rows that isInstalledInstantGame rejects.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import com.taptap.game.launcher.bean.MiniAppPackageInfo
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 小程序启动公共逻辑工具类
 */
internal object MiniAppLaunchHelper {

    /**
     * Shared serializer that stores collectUploadParam and domains as JSON strings in extras.
     */
    private val gson = com.google.gson.Gson()
    /**
     * 构建 LoadResult
     */
    fun buildLoadResult(
        gameType: String?,
        runtimeAppInfo: TapMiniAppInfo?,
        miniAppInfo: MiniAppBean?,
        version: MiniAppVersionBean?,
        gamePath: String?,
        isDevelop: Boolean = false,
        domains: MiniAppDomainsBean? = null,
        collectUploadParam: CollectUploadParam? = null,
        errorCode: Int? = null,
        errorInfo: String? = null,
        resourceMap: HashMap<String, Any?>? = null,
        offlineSupported: Boolean? = null,
        success: Boolean? = false,
        deviceOrientation: String? = null,
        collectionAppId: String? = null
    ): LoadResult {
        val result = LoadResult()

        var localGamePath = gamePath
        // Only instant games whose path ends in "/" are rewritten to a file URI string; other
        // paths pass through unchanged.
        if (gameType == "instant" && gamePath?.endsWith("/") == true) {
            localGamePath = Uri.fromFile(File(gamePath)).toString()
        }

        result.gameName = miniAppInfo?.name
        result.gameIcon = miniAppInfo?.iconUrl
        result.gamePath = localGamePath
        result.gameType = gameType ?: "unknown"

        result.getOrCreateExtras().putString("appId", runtimeAppInfo?.ext?.tapAppId)
        result.getOrCreateExtras().putString("miniAppId", miniAppInfo?.id)
        result.getOrCreateExtras().putString("miniAppName", miniAppInfo?.name)
        // A missing version is stored as -1 here and under versionId, while packageId defaults to
        // 0.
        result.getOrCreateExtras().putInt("miniAppVersion", version?.versionId ?: -1)
        result.getOrCreateExtras().putString("sessionId", runtimeAppInfo?.ext?.sessionId)
        result.getOrCreateExtras().putString("startScene", runtimeAppInfo?.ext?.startScene)
        result.getOrCreateExtras().putBoolean("isDevelop", isDevelop)
        result.getOrCreateExtras().putString("device_orientation", deviceOrientation)
        result.getOrCreateExtras().putString("gameName", result.gameName)
        result.getOrCreateExtras().putString("gameIcon", result.gameIcon)
        result.getOrCreateExtras().putInt("versionId", version?.versionId ?: -1)
        result.getOrCreateExtras().putInt("packageId", version?.packageId ?: 0)

        // The key is written only when a parameter is supplied.
        collectUploadParam?.let {
            result.getOrCreateExtras()
                .putString("collectUploadParam", gson.toJson(it))
        }
        result.getOrCreateExtras().putString("versionName", version?.version)
        result.getOrCreateExtras().putString("gameFilePath", localGamePath)
        result.getOrCreateExtras().putString("collection_app_id", collectionAppId)

        // Serialization runs inside runCatching, so a failure omits the domains key instead of
        // aborting the build.
        domains?.let {
            runCatching { gson.toJson(it) }.getOrNull()?.let { domainsJson ->
                result.getOrCreateExtras().putString("domains", domainsJson)
            }
        }

        // Inside this branch the path is null or empty, so success is always set to false; a
        // non-empty path leaves errorCode and success at the LoadResult defaults.
        if (localGamePath.isNullOrEmpty()) {
            result.errorCode = -1
            result.success = !localGamePath.isNullOrEmpty()
        }

        // Applied after the empty-path check, so an explicit code replaces the -1.
        errorCode?.let { result.errorCode = it }
        result.getOrCreateExtras().putString("errorInfo", errorInfo)
        resourceMap?.let { result.getOrCreateExtras().putSerializable("resourceMap", it) }
        offlineSupported?.let { result.getOrCreateExtras().putBoolean("offlineSupported", it) }
        // The success argument is recorded as isFullPackage in extras, not as result.success. With
        // the default false the key is written as false; passing null omits it.
        success?.let { result.getOrCreateExtras().putBoolean("isFullPackage", it) }
        miniAppInfo?.appId?.let { result.getOrCreateExtras().putString("tapAppId", it) }

        return result
    }

    /**
     * 追踪加载结果并根据加载来源回调 GameLaunchTask
     */
    fun trackLoad(
        launchTask: LaunchArgs,
        loadedDataSource: LoadedDataSource,
        result: LoadResult?,
        miniAppId: String
    ) {
        // Uses a new MainScope on every call, so the caller's scope cannot cancel this work. A
        // null result is replaced with LoadResult(false).
        MainScope().launch {
            // The launcher's finishLoader tells the main process, then the task, of the load.
            LaunchTaskCoroutine.finishLoader(loadedDataSource, miniAppId, result ?: LoadResult(false), launchTask)
        }
    }

    /**
     * Creates the Bundle once and assigns it to extras, so later calls write into the same Bundle.
     */
    fun LoadResult.getOrCreateExtras(): Bundle =
        extras ?: Bundle().also { extras = it }

    /**
     * 判断 instant 游戏包是否位于其预期的安装目录
     */
    fun isInstalledInstantGame(row: TapMiniAppDbInfo): Boolean {
        // True only for an instant row whose dir equals "<package dir>/game" when that path also
        // contains "instant". Every other game type yields false.
        return if (row.gameType == "instant") {
            val gameRootPath = DownloaderUtils.INSTANCE.getAppPackageDir(
                AppContextHolder2.mApplicationContext,
                row.miniAppId,
                row.versionId,
                row.env,
                row.packageId
            )
            // A null package dir counts as not installed.
            gameRootPath?.let {
                val gamePath = File(it, "game")
                gamePath == File(row.dir) && gamePath.path.contains("instant")
            } ?: false
        } else {
            false
        }
    }

    /**
     * 从 V2 响应创建 LoadResult（统一处理 runtime start v2 结果到 LoadResult 的转换）
     */
    fun createLoadResult(
        runtimeAppInfo: TapMiniAppInfo?,
        gamePath: String?,
        starter: RuntimeStartV2Response
    ): LoadResult {
        // Never sets success, so isFullPackage is stored as false. The collection app comes from
        // h5LaunchData first, then sparkLaunchData.
        return buildLoadResult(
            gameType = starter.gameType,
            runtimeAppInfo = runtimeAppInfo,
            miniAppInfo = starter.miniApp,
            version = starter.version,
            gamePath = gamePath,
            isDevelop = starter.envVersion == "develop",
            domains = starter.tapLaunchData?.domains,
            collectUploadParam = starter.tapLaunchData?.collectUploadParam,
            offlineSupported = starter.version.offlineSupported,
            deviceOrientation = starter.deviceOrientation,
            collectionAppId = (starter.h5LaunchData?.collectionApp
                ?: starter.sparkLaunchData?.collectionApp)?.appId
        ).also { result ->
            result.extras?.putString(
                "collection_app_name",
                (starter.h5LaunchData?.collectionApp ?: starter.sparkLaunchData?.collectionApp)?.name
            )
        }
    }

    /**
     * 查询小游戏包信息
     */
    suspend fun queryMiniAppPackageInfo(appId: String?, versionId: Int, packageId: Int): MiniAppPackageInfo? {
        // A null or empty appId skips the database entirely, and only rows in the "release" env
        // are looked up.
        val dbInfoOrg = if (!appId.isNullOrEmpty()) {
            MiniAppRepository.runOnDatabase { database ->
                database.findByEnvAndVersion(versionId, packageId, appId, "release")?.tapMiniApp
            }
        } else {
            null
        }

        // Non-instant rows are kept as they are, while an instant row found outside its expected
        // directory becomes null before conversion.
        val dbInfo = dbInfoOrg?.let { info ->
            if (info.gameType != "instant" || isInstalledInstantGame(info)) info else null
        }

        return MiniAppPackageInfo.fromTapMiniAppDbInfo(dbInfo)
    }
}
