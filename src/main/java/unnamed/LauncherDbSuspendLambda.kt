/*
 * Runs one launcher operation for a single miniAppId, picked by kind when the object is invoked
 * from a coroutine. The database and network branches each run inside runCatching, so failures are
 * logged and returned, not thrown. The delete and develop-check branches return the Result object
 * itself. The load branch unwraps it to the value or an empty list, and the fallback branch always
 * yields Unit.
 */
package unnamed

import com.taptap.game.launcher.bean.CheckIsDevelopResponse
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry.SdkDefault
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.param.TapHttpNoBodyParam
import kotlinx.coroutines.CoroutineScope

/**
 * 启动器相关的挂起逻辑，按 [kind] 选择：
 * 0 删除本地整包记录，1 按 miniAppId 读取本地小程序信息，2 请求是否为开发者，其余交给主进程处理。
 * @param miniAppId 关联的 MiniAppId。
 */
class LauncherDbSuspendLambda(
    val miniAppId: String,
    val kind: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any {
        // Any kind outside 0 to 2, such as 5 or -1, falls through to the main-process branch.
        return when (kind) {
            0 -> deleteFullPackLocal()
            1 -> loadMiniAppInfoByMiniAppId()
            2 -> checkIsDevelop()
            else -> exitCleanup()
        }
    }

    /** 在事务中删除本地整包记录，失败时打印日志并返回失败结果。 */
    private suspend fun deleteFullPackLocal(): Any {
        // A null appContext makes the !! throw inside runCatching, so it becomes a logged failure
        // instead of crashing the caller.
        val result = runCatching {
            TapMiniAppDatabaseHolder.getDatabase(MiniAppRepository.appContext!!)
                .getLaunchInfoDao()
                .deleteByAppId(miniAppId)
            Unit
        }
        val e = result.exceptionOrNull()
        if (e != null) {
            CommonUtils.logError("deleteFullPack local error: ", e.message, AppLog.logger, "GameLauncherDB")
        }
        // The Result is returned as is, so callers must check for success or failure themselves.
        return result
    }

    /** 读取本地小程序信息；失败时打印日志并返回空列表。 */
    private suspend fun loadMiniAppInfoByMiniAppId(): Any {
        val result = runCatching {
            TapMiniAppDatabaseHolder.getDatabase(MiniAppRepository.appContext!!)
                .getMiniAppDao()
                .loadByAppId(miniAppId)
        }
        val e2 = result.exceptionOrNull()
        if (e2 != null) {
            CommonUtils.logError("loadMiniAppInfoByMiniAppId local error: ", e2.message, AppLog.logger, "GameLauncherDB")
        }
        // After a failure, callers cannot tell an error apart from an app with no stored rows,
        // because both yield an empty list.
        return result.getOrElse { emptyList<Any?>() }
    }

    /** 请求 /auth/v1/check-is-develop，失败时打印日志。 */
    private suspend fun checkIsDevelop(): Any {
        val result = runCatching {
            val param: TapHttpNoBodyParam = ClientHolder.INSTANCE.getApi(miniAppId, null)
                .get("/auth/v1/check-is-develop")
            val call = TapHttpCall<CheckIsDevelopResponse>(
                param,
                TapHttpParser.SdkDefaultParser { json -> json?.let { TapJson.json.fromJson(it, CheckIsDevelopResponse::class.java) } },
                SdkDefault(param.backoffHandler)
            )
            call.enqueue()
        }
        val e3 = result.exceptionOrNull()
        if (e3 != null) {
            AppLog.logger.e("MiniAppRequest", "/auth/v1/check-is-develop failed", e3)
        }
        return result
    }

    /**
     * 取得主进程接口并把 miniAppId 交给它，异常被忽略。
     * @return Any
     */
    private suspend fun exitCleanup(): Any {
        // Any exception is dropped silently, and the safe call skips removal when the main-process
        // handle is null.
        runCatching {
            MainProcessHolder.instance.getMainProcessSync()?.removeOfflineGame(miniAppId)
        }
        return Unit
    }
}
