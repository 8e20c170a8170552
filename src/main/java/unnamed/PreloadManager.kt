/*
 * Reads and deletes preload launch records for a mini app in the repository database, and turns a
 * stored record into a runtime start response. getRuntimeStartInfoFromPreload calls
 * getPreloadLaunchResource and drops missing or expired records. It fails when a record without H5
 * launch data requires a runtime newer than 2.19.0. Otherwise it builds a RuntimeStartV2Response
 * when tap, H5 or spark launch data is present. Database exceptions are caught and logged instead
 * of thrown, and in that case the lookup yields null.
 */
package unnamed

import android.app.Activity
import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PreloadManager {

    /**
     * 预下载状态监听器列表
     */
    private val preloadStateListeners = CopyOnWriteArrayList<PreloadStateListener>()


    /**
     * Returns without touching the database for an empty id; any exception from the delete is
     * caught and logged, so the caller gets no signal of failure.
     */
    suspend fun deletePreloadLaunchResource(miniAppId: String) {
        val tag = "PreloadManager"
        if (miniAppId.isEmpty()) {
            ContainerLog.w(tag, "deletePreloadLaunchResource: miniAppId is empty")
            return
        }
        try {
            ContainerLog.i(tag, "deletePreloadLaunchResource start, miniAppId: $miniAppId")
            if (miniAppId.isNotEmpty()) {
                MiniAppRepository.runOnDatabase { it.deletePreloadLaunchInfo(miniAppId) }
            }
            ContainerLog.i(tag, "deletePreloadLaunchResource completed, miniAppId: $miniAppId")

        } catch (e: Exception) {
            ContainerLog.e(tag, "deletePreloadLaunchResource exception: ${e.message}", e)
        }
    }

    /**
     * Yields the stored record, or null for an empty id, a missing record or an exception during
     * the query, so null alone does not tell these cases apart.
     */
    suspend fun getPreloadLaunchResource(miniAppId: String): PreloadLaunchDbInfo? {
        val tag = "PreloadManager"
        if (miniAppId.isEmpty()) {
            ContainerLog.w(tag, "getPreloadLaunchResource: miniAppId is empty")
            return null
        }
        try {
            val result = MiniAppRepository.runOnDatabase { it.getPreloadLaunchInfo(miniAppId) }

            if (result != null) {
                ContainerLog.i(tag, "getPreloadLaunchResource found for miniAppId: $miniAppId")

            } else {
                ContainerLog.i(tag, "getPreloadLaunchResource not found for miniAppId: $miniAppId")
            }
            return result
        } catch (e: Exception) {
            ContainerLog.e(tag, "getPreloadLaunchResource exception: ${e.message}", e)
        }
        return null
    }

    /**
     * 通过预加载起启动请求的结果
     *
     * 判断条件：
     * 1. 预加载资源存在：预加载信息不为null
     * 1.1 未过期
     * 1.2 h5LaunchData为null时才检查runtime版本
     * 1.3 runtime更新：minRuntimeVersion > 2.19.0 时需要更新runtime
     * 2. preload的资源存在，在以下的资源有有其中之一：
     *      2.1 h5
     *      2.2 spark
     *      2.3 tapLaunchData
     *
     * @param activity 活动对象
     * @param miniAppId 小程序ID
     * @return 预加载资源有效时返回包含RuntimeStartV2Response的Result，需要更新runtime时返回失败，否则返回值为null的Result
     */
    suspend fun getRuntimeStartInfoFromPreload(
        activity: Activity,
        miniAppId: String
    ): Result<RuntimeStartV2Response?> {
        val tag = "PreloadManager"
        // 1. 预加载资源存在：预加载信息不为null
        val preloadInfo = getPreloadLaunchResource(miniAppId)
        // A missing or expired record gives a successful null result, which means no preload is
        // used; it is not an error.
        if (preloadInfo == null || !preloadInfo.isNotExpired) {
            return Result.success(null)
        }

        val preloadResourceResult = preloadInfo.resource
        if (preloadResourceResult != null) {
            preloadResourceResult.minVersion
            val minRuntimeVersion = preloadResourceResult.minRuntimeVersion
            // 1.2 h5LaunchData不为null时不需要更新
            var needUpdateVersion = false
            // 1.3 runtime更新：需要更新runtime minRuntimeVersion > currentVersion
            if (preloadResourceResult.h5LaunchData == null && minRuntimeVersion != null) {
                // 按 "." 分段逐位比较版本号，缺失的段按 0 处理
                val minParts = minRuntimeVersion.split(".").map { it.toIntOrNull() ?: 0 }
                // Worked example: minRuntimeVersion 2.20 gives [2, 20] against [2, 19, 0]. Index 0
                // ties and index 1 gives 20 > 19, so an update is needed. For 2.19, the missing
                // third part is read as 0, every index ties and no update is needed. A non-numeric
                // part such as beta also counts as 0.
                val currentParts = "2.19.0".split(".").map { it.toIntOrNull() ?: 0 }
                var compareResult = 0
                for (index in 0 until maxOf(minParts.size, currentParts.size)) {
                    compareResult = minParts.getOrElse(index) { 0 }.compareTo(currentParts.getOrElse(index) { 0 })
                    if (compareResult != 0) break
                }
                // Only a strictly greater minimum needs an update; an equal version leaves
                // compareResult at 0.
                needUpdateVersion = compareResult > 0
            }
            // 需要强制更新，立即返回错误
            if (needUpdateVersion) {
                // The update coroutine is launched on a new main scope and not awaited, so the
                // failure is returned at once while that coroutine runs on its own.
                ThemisSdkUtils.createMainScope().launch(block = UpdateDialogCoroutine(2, null, 3) as suspend CoroutineScope.() -> Unit)
                return Result.failure(
                    RuntimeException( "need update runtime, minRuntimeVersion: $minRuntimeVersion")
                )
            }

            // 判断预加载的资源是否有用，只要满足以下之一即可：
            // 2. preload的资源存在，在以下的资源有有其中之一：
            //      2.1 h5
            //      2.2 spark
            //      2.3 tapLaunchData
            var hasUsefulPreloadResource = false
            // Any one of tap, H5 or spark launch data makes the record usable, and the remaining
            // checks are skipped once one is found.
            if (!hasUsefulPreloadResource) {
                // 2.3 tapLaunchData
                hasUsefulPreloadResource = preloadInfo.resource.tapLaunchData != null
            }
            if (!hasUsefulPreloadResource) {
                // 2.1 h5
                hasUsefulPreloadResource = preloadInfo.resource.h5LaunchData != null
            }
            if (!hasUsefulPreloadResource) {
                // 2.2 spark
                hasUsefulPreloadResource = preloadInfo.resource.sparkLaunchData != null
            }
            if (hasUsefulPreloadResource) {
                val gameRawResponse = preloadResourceResult.miniApp
                ContainerLog.i(tag, "getRuntimeStartInfoFromPreload has preload miniAppId: $miniAppId")

                // The response comes from the stored resource, with an empty orientation when none
                // is stored and the fixed values release and false.
                return Result.success(
                    RuntimeStartV2Response(
                        preloadResourceResult.deviceOrientation ?: "",
                        "release",
                        false,
                        preloadResourceResult.h5LaunchData,
                        preloadResourceResult.sparkLaunchData,
                        preloadResourceResult.tapLaunchData,
                        gameRawResponse,
                        preloadResourceResult.version
                    )
                )
            }
        }
        // A null resource, or one without any of the three launch data fields, also ends here as a
        // success with null.
        return Result.success(null)
    }
}
