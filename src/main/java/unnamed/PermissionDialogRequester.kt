/*
 * Suspends the caller until the user answers a permission dialog for one scope, resuming with true
 * when the first callback fires and false when the second fires. The dialog shows the running
 * game's name and icon, the scope's request content, and the given description or, when that is
 * null, the scope's own description.
 */
package unnamed

import android.content.Context
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.DialogType
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItemKt.getRequestContent
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItemKt.getRequestDesc
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PermissionDialogRequester(
    private val context: Context,
    private val gameInfo: IRunningGameInfo,
    private val scopeItem: WxScopeItem,
    private val requestDesc: String?,
) {
    private lateinit var runningGameInfo: IRunningGameInfo

    suspend fun request(): Any? {
        // Assigned before the dialog is built, since reading the lateinit field earlier would
        // throw.
        runningGameInfo = gameInfo
        return suspendCancellableCoroutine { cont ->
            val scopeInfo = DialogType.Scope(runningGameInfo.gameName, runningGameInfo.gameIcon)
            val content = getRequestContent(scopeItem, context)
            DialogUtils.showPermissionDialog(
                context,
                scopeInfo,
                content,
                requestDesc ?: getRequestDesc(scopeItem, context),
                { cont.resume(true) },
                { cont.resume(false) },
            )
        }
    }
}
