package unnamed

import android.app.Activity
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import kotlin.jvm.internal.Ref

/**
 * What the DradaBex runtime reads of a launch beyond its ticket: the family the launcher routed it
 * by, the page that opens it, and the opening itself, through the SCE start the launcher uses for
 * SCE and game-tool games (SceGameStartCoroutine) with the ticket's mini app and start response.
 */
class GameMiniAppInfoProvider {
    fun familyOf(sink: RequestTask): RuntimeFamily =
        sink.originalRequest.runtimeFamily ?: RuntimeFamily.DRADABEX

    fun activityOf(sink: RequestTask): Activity = (sink.owner as GameHandleLauncher).reporter.activity

    suspend fun open(activity: Activity, payload: LaunchPayload): Boolean {
        val miniApp: TapMiniAppInfo = payload.card ?: return false
        val response = payload.context as? RuntimeStartV2Response
        return SceGameStartCoroutine().startSceGame(activity, response, miniApp, Ref.ObjectRef())
    }
}
