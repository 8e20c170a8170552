package unnamed

import com.taptap.game.launcher.bean.CheckIsDevelopResponse
import kotlinx.coroutines.coroutineScope

/** The launcher's requests that launch modes await. */
object CoroutineUtil {

    /**
     * Asks the server whether the signed-in user may run the developer build of [miniAppId]
     * (/auth/v1/check-is-develop); a failed request is a failed Result, which callers treat as no
     * permission.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun checkIsDevelop(miniAppId: String): Result<CheckIsDevelopResponse> = coroutineScope {
        LauncherDbSuspendLambda(miniAppId, 2).invoke(this) as Result<CheckIsDevelopResponse>
    }
}
