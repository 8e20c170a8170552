package unnamed

import android.app.Activity
import android.os.Build
import android.system.Os
import android.system.OsConstants
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.lite.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * 小游戏启动管理器
 */
object MiniAppLauncher {
    
    /**
     * SupervisorJob keeps one failed child from cancelling the others launched in this scope; work
     * runs on the IO dispatcher.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * 启动小游戏
     *
     * @param activity Activity
     * @param miniAppInfo 小游戏信息（至少包含 id）
     * @param runtimeStartV2Response 运行时启动信息
     * @return 无法启动时返回 false
     */
    suspend fun startGame(
        activity: Activity,
        miniAppInfo: TapMiniAppInfo,
        runtimeStartV2Response: RuntimeStartV2Response?
    ): Boolean {
        AppLog.d("SCEGameApi", "start Game miniAppId: ${miniAppInfo.id}, miniApp: $miniAppInfo, runtimeStartInfo: $runtimeStartV2Response")
        
        val miniAppId = miniAppInfo.id
        // A null or empty id stops the launch and returns false.
        if (miniAppId.isNullOrEmpty()) {
            return false
        }
        
        // 检查设备是否支持 64 位架构；页大小为 16KB 时还需引擎支持 16KB page
        val supportedAbis = Build.SUPPORTED_64_BIT_ABIS
        // At least one 64-bit ABI is required. The page-size test only blocks devices with
        // 16384-byte pages whose engine lacks 16KB support; a device with 4096-byte pages passes.
        val canRunEngine = !supportedAbis.isNullOrEmpty() &&
            (Os.sysconf(OsConstants._SC_PAGESIZE) != 16384L || GameEngineLauncherSDK.supports16KbPages)
        
        if (!canRunEngine) {
            // A finishing activity gets no dialog, but the launch still returns false.
            if (!activity.isFinishing) {
                DialogUtils.showAlertDialog(
                    activity,
                    activity.getString(R.string.instantgame_16kb_no_support_tips),
                    activity.getString(R.string.instantgame_16kb_no_support_content),
                    activity.getString(R.string.instantgame_16kb_no_support_btn_text),
                    { }
                )
            }
            return false
        }
        
        // A released instant game already on disk is loaded first, so that its container starts
        // from it (the fast local load result); the container is started on the main thread.
        val loadResult = RuntimeLoadCoroutine(2, miniAppId, null, miniAppInfo, null, runtimeStartV2Response).run() as LoadResult?
        return withContext(
            Dispatchers.Main,
            LaunchGameCoroutine(runtimeStartV2Response, activity, miniAppId, miniAppInfo, loadResult, null) as suspend CoroutineScope.() -> Boolean,
        )
    }
    
    /**
     * 查找匹配的 DbInfo 记录
     *
     * @param miniAppInfo 游戏信息（至少包含 id，id.length > 0）
     * @return 匹配的 DbInfo 记录，未找到返回 null
     */
    suspend fun findMatchingDbInfo(miniAppInfo: TapMiniAppInfo): TapMiniAppDbInfo? {
        val gameId = miniAppInfo.id
        if (gameId.isNullOrEmpty()) {
            return null
        }
        
        // A null env matches only records stored as "release".
        val env = miniAppInfo.env ?: "release"
        val targetVersionId = miniAppInfo.versionId
        
        // Only "game_tool" records in the same env with a non-empty dir qualify, most recently
        // used first (the record keeps no use time; its directory's modification time stands for it).
        val candidates = MiniAppRepository.listMiniAppsByGameId(gameId)
            .filter { it.gameType == "game_tool" }
            .filter { it.env == env }
            .filter { it.dir.isNotEmpty() }
            .sortedByDescending { java.io.File(it.dir).lastModified() }
        
        // With a versionId, a record of another version is never returned; the result is null
        // rather than a fallback.
        return if (targetVersionId != null) {
            // 有明确 versionId 时，只匹配该版本
            candidates.firstOrNull { it.versionId == targetVersionId }
        } else {
            // 没有 versionId 时，返回排序后的第一条记录
            candidates.firstOrNull()
        }
    }
}
