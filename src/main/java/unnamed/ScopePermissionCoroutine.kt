/*
 * Suspends the caller until the user answers a scope-permission dialog, then resumes it with a
 * pair of booleans describing that answer.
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

internal class ScopePermissionCoroutine(
    private val context: Context,
    private val gameInfo: IRunningGameInfo,
    private val tips: DialogType.ScopePrivacyTips,
    private val item: WxScopeItem,
    private val description: String?,
) {
    /**
     * The result is a Pair of (granted, deniedFromTips): the grant callback yields true to false,
     * and the deny callback yields false paired with whether the tips callback had fired.
     */
    suspend fun run(): Any = suspendCancellableCoroutine { continuation ->
        var deniedFromTips = false
        DialogUtils.showPermissionDialog(
            context,
            DialogType.ScopeAndPrivacy(
                gameInfo.gameName,
                gameInfo.gameIcon,
                tips,
                { deniedFromTips = true }
            ),
            getRequestContent(item, context),
            description ?: getRequestDesc(item, context),
            { continuation.resume(true to false) },
            { continuation.resume(false to deniedFromTips) }
        )
    }
}
