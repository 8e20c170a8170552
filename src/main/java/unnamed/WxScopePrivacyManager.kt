/*
 * Decides whether a mini game may use a permission scope and stores the user's choice.
 * requestScope is the entry point: it rejects some requests with error codes, then reads the
 * stored scope record via scopeInfoCoroutine on the IO dispatcher. Status 1 returns OK and status
 * 2 returns denied. Any other status opens a dialog when isShow is true and saves the outcome.
 * showScopeDialog picks the dialog variant; dialogs run on the Main dispatcher and lookups run on
 * IO. syncScopeStatus separately sends a granted or declined status through AuthRequest to
 * HostBridge.
 */
package unnamed

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItemKt.toWxScopeItem
import com.taptap.instantgame.capability.openapis.internal.request.AuthRequest
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.lite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

object WxScopePrivacyManager {

    val scopeDefaults = Mutex()

    // Scopes that are rejected before any dialog is shown
    val unsupportedScopes =
        hashSetOf(
            WxScopeItem.WERUN.str,
            WxScopeItem.USER_LOCATION.str,
            WxScopeItem.GAME_CLUB_DATA.str
        )

    /**
     * Returns without sending anything when miniAppId is empty or no positive privacy id exists.
     * Otherwise it passes the result of AuthRequest.updateScope to HostBridge.onScopeUpdated.
     */
    suspend fun syncScopeStatus(miniAppId: String, scope: String, isGranted: Boolean) {
        TapLogger.logi(msg = "syncScopeStatusToRemote: scope = $scope, isGranted = $isGranted")
        if (miniAppId.isEmpty()) {
            TapLogger.loge(msg = "syncScopeStatusToRemote: miniAppId is empty")
            return
        }
        // A missing privacy bean counts as id 0. For example, a null bean gives 0, which fails the
        // check below and ends the call.
        val privacyId = PrivacyDispatcher.getPrivacyBean(miniAppId)?.id ?: 0
        if (privacyId <= 0) {
            TapLogger.loge(msg = "syncScopeStatusToRemote: privacyId is empty")
            return
        }
        // 1 = granted, 2 = declined
        val status = if (isGranted) 1 else 2
        TapLogger.logi(msg = "syncScopeStatusToRemote real: $miniAppId $privacyId $status")
        val request = AuthRequest
        HostBridge.onScopeUpdated(
            miniAppId,
            request.updateScope(miniAppId, scope, status, privacyId)
        )
    }

    /**
     * Uses the stored record's reason only when it is non-empty. A null record or an empty reason
     * gives null, which is still passed as the format argument of minisdk_scope_desc_pre.
     */
    suspend fun getScopeDesc(item: WxScopeItem, context: Context): String {
        val desc = withContext(Dispatchers.IO) {
            scopeInfoCoroutine(item.str)
        }?.reason?.takeIf { it.isNotEmpty() }
        return context.getString(R.string.minisdk_scope_desc_pre, desc)
    }

    /**
     * The checks run in a fixed order, and the first one that fails decides the code. Unhandled
     * privacy gives WX_PRIVACY_NO_API_PERMISSION, an unsupported scope gives INTERNAL_ERROR, and
     * an undeclared scope gives WX_PRIVACY_USAGE_NOT_ANNOUNCE.
     */
    suspend fun requestScope(
        context: Context,
        gameInfo: IRunningGameInfo,
        scope: String,
        isShow: Boolean
    ): Any {
        TapLogger.logi(msg = "requestScope scope = $scope")
        val appId = gameInfo.appId ?: ""
        if (PrivacyDispatcher.isPrivacyNotHandled(appId)) {
            TapLogger.loge(msg = "requestScope scope isPrivacyNotHandleOnMP")
            return CommonErrorNum.WX_PRIVACY_NO_API_PERMISSION
        }

        if (scope in unsupportedScopes) {
            TapLogger.loge(msg = "requestScope scope isUnSupportScope")
            return CommonErrorNum.INTERNAL_ERROR
        }

        if (PrivacyDispatcher.isUndeclaredScope(appId, scope)) {
            TapLogger.loge(msg = "requestScope scope isUndeclaredScope")
            return CommonErrorNum.WX_PRIVACY_USAGE_NOT_ANNOUNCE
        }
        val bean = withContext(Dispatchers.IO) {
            scopeInfoCoroutine(scope)
        }
        // A null record, or any status other than 1 or 2, means the scope is still undecided.
        when (bean?.status) {
            1 -> {
                TapLogger.logi(msg = "requestScope scope granted")
                return CommonErrorNum.OK
            }

            2 -> {
                TapLogger.loge(msg = "requestScope scope decline")
                return CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED
            }

            else -> {
                // When no dialog may be shown, the request is reported as denied and nothing is
                // saved.
                if (!isShow) {
                    TapLogger.loge(msg = "requestScope scope decline, don't show dialog")
                    return CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED
                }
                val result = showScopeDialog(context, gameInfo, scope)
                val isGranted = result == CommonErrorNum.OK
                // Only OK is stored as granted. For example, an unknown scope string makes
                // showScopeDialog return INTERNAL_ERROR, which is saved as declined and returned
                // unchanged.
                withContext(Dispatchers.IO) {
                    SetGrantedSuspendLambda(scope, isGranted, appId)(this)
                }
                return result
            }
        }
    }

    /**
     * Loads the privacy tips and scope description before switching to Main. The first value of
     * the pair is the scope answer; showScopeDialog records the second as the privacy dialog
     * result.
     */
    suspend fun showScopeAndPrivacyDialog(
        context: Context,
        gameInfo: IRunningGameInfo,
        item: WxScopeItem
    ): Pair<Boolean, Boolean> {
        TapLogger.logi(msg = "showScopeAndPrivacyDialog scope = ${item.str}")
        val appId = gameInfo.appId ?: ""
        val info = PrivacyDispatcher.getPrivacyTips(appId)
        val scopeDesc = getScopeDesc(item, context)
        return withContext(Dispatchers.Main) {
            ScopePermissionCoroutine(context, gameInfo, info, item, scopeDesc).run() as Pair<Boolean, Boolean>
        }
    }

    suspend fun showScopeDialog(
        context: Context,
        gameInfo: IRunningGameInfo,
        scope: String
    ): CommonErrorNum {
        TapLogger.logi(msg = "showScopeDialog scope = $scope")
        // A scope string with no matching WxScopeItem fails before any dialog is shown.
        val scopeItem = toWxScopeItem(scope) ?: return CommonErrorNum.INTERNAL_ERROR
        val appId = gameInfo.appId ?: ""
        // USER_INFO always uses the user dialog. Other scopes get the single dialog once privacy
        // is agreed; otherwise they get the combined dialog, which also records the privacy
        // answer.
        val result = if (scopeItem == WxScopeItem.USER_INFO) {
            showUserScopeDialog(context, gameInfo, scopeItem)
        } else {
            val isSingleScope = withContext(Dispatchers.IO) {
                PrivacyDispatcher.isPrivacyAgreed(appId)
            }
            if (isSingleScope) {
                showSingleScopeDialog(context, gameInfo, scopeItem)
            } else {
                val resultAdScope = showScopeAndPrivacyDialog(context, gameInfo, scopeItem)
                PrivacyDispatcher.recordDialogResult(appId, resultAdScope.second)
                resultAdScope.first
            }
        }
        TapLogger.logi(msg = "showScopeDialog result = $result")
        return if (result) CommonErrorNum.OK else CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED
    }

    suspend fun showSingleScopeDialog(
        context: Context,
        gameInfo: IRunningGameInfo,
        scope: WxScopeItem
    ): Boolean {
        TapLogger.logi(msg = "showSingleScopeDialog scope = ${scope.str}")
        val scopeDesc = getScopeDesc(scope, context)
        return withContext(Dispatchers.Main) {
            // Comparing with true makes a null result count as a refusal.
            PermissionDialogRequester(context, gameInfo, scope, scopeDesc).request() == true
        }
    }

    suspend fun showUserScopeDialog(
        context: Context,
        gameInfo: IRunningGameInfo,
        scope: WxScopeItem
    ): Boolean {
        TapLogger.logi(msg = "showUserScopeDialog scope = ${scope.str}")
        val scopeDesc = getScopeDesc(scope, context)
        return withContext(Dispatchers.Main) {
            UserScopeDialogBlock(context, gameInfo, scope, scopeDesc).request()
        }
    }
}
