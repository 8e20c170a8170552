/*
 * Loads the player's profile before showing anything, then suspends until the permission dialog
 * reports a choice. The first dialog callback resumes the call with true and the second with
 * false, so request() returns the player's answer.
 */
package unnamed

import android.content.Context
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.DialogType
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItemKt.getRequestContent
import com.taptap.instantgame.capability.openapis.internal.request.UserInfoRequest
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The user-info scope's dialog: it shows the player's own name and avatar (as the mini-game
 * server answers them) beside the game's, and resumes with the player's answer.
 */
class UserScopeDialogBlock(
    private val context: Context,
    private val gameInfo: IRunningGameInfo,
    private val scopeItem: WxScopeItem,
    private val requestDesc: String,
) {
    suspend fun request(): Boolean {
        // getOrNull turns a failed lookup into null. A failed lookup or a missing userInfo leaves
        // both the nickname and the avatar as empty strings, so the dialog still opens.
        val user = UserInfoRequest.getUserInfo(gameInfo.appId, false, null, null).getOrNull()?.userInfo
        // The game's name and icon come from gameInfo. getRequestContent builds the scope's text
        // from scopeItem with this context.
        return suspendCancellableCoroutine { cont ->
            DialogUtils.showPermissionDialog(
                context,
                DialogType.User(gameInfo.gameName, gameInfo.gameIcon, user?.nickName.orEmpty(), user?.avatarUrl.orEmpty()),
                getRequestContent(scopeItem, context),
                requestDesc,
                { cont.resume(true) },
                { cont.resume(false) },
            )
        }
    }
}
