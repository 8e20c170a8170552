package unnamed

import androidx.room.util.performSuspending
import com.google.gson.Gson
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.utils.DialogType
import com.taptap.instantgame.capability.openapis.internal.bean.WxPrivacyBean
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The game's privacy agreement as the game's privacy.db keeps it: the agreement itself (jsonStr,
 * a WxPrivacyBean), the platform's status and the player's answer (userStatus: 1 agreed, 2
 * refused). WxPrivacy asks the player through it, and the scope requests read the agreement's
 * declared scopes.
 */
object PrivacyDispatcher {
    /** Serialises reads and writes of privacy.db. */
    @JvmField
    val mutex = Mutex()

    /** The game's own privacy popup (onNeedPrivacyAuthorization); null shows the built-in dialog. */
    var customPopup: (suspend (String, WxPrivacyBean) -> Any?)? = null

    suspend fun queryPrivacyStatus(appId: String): PrivacyDbInfo? = privacyInfoCoroutine(appId)

    suspend fun getBean(appId: String): WxPrivacyBean? =
        runCatching { Gson().fromJson(queryPrivacyStatus(appId)?.jsonStr, WxPrivacyBean::class.java) }.getOrNull()

    suspend fun getPrivacyBean(appId: String): WxPrivacyBean? = getBean(appId)

    suspend fun isPrivacyNotHandled(appId: String): Boolean =
        getBean(appId)?.status == WxPrivacyBean.STATUS_NOT_HANDLE

    suspend fun isUndeclaredScope(appId: String, scope: String): Boolean =
        getBean(appId)?.undeclaredScopes?.contains(scope) == true

    suspend fun isPrivacyAgreed(appId: String): Boolean = privacyEnabledCoroutine(appId)

    suspend fun getPrivacyTips(appId: String): DialogType.ScopePrivacyTips {
        val bean = getBean(appId)
        return DialogType.ScopePrivacyTips(bean?.name.orEmpty(), bean?.url.orEmpty())
    }

    /** Keeps the player's answer (1 agreed, 2 refused); a game with no agreement row keeps none. */
    suspend fun recordDialogResult(appId: String, agreed: Boolean) {
        val dao = (if (DatabaseHolder.initialized) DatabaseHolder.privacyDb else null)?.invoke() ?: return
        mutex.withLock {
            performSuspending(dao.database, false, true, StatusUpdateAction(if (agreed) 1 else 2, appId, 0))
        }
    }

    /**
     * Agreed already (by the platform or the player): OK. Otherwise the player is asked with
     * showPrivacyDialog and the answer is kept. A game with no agreement has no privacy-bound
     * permission at all.
     */
    suspend fun requestAuthorize(
        apiName: String?,
        appId: String,
        showPrivacyDialog: suspend (String, WxPrivacyBean) -> Any?
    ): CommonErrorNum {
        val info = queryPrivacyStatus(appId)
        val bean = getBean(appId)
        if (info == null || bean == null) {
            return CommonErrorNum.WX_PRIVACY_NO_API_PERMISSION
        }
        if (info.wxPrivacyStatus == 1 || info.wxPrivacyStatus == 2 || info.userStatus == 1) {
            return CommonErrorNum.OK
        }
        val agreed = showPrivacyDialog(apiName.orEmpty(), bean) == true
        recordDialogResult(appId, agreed)
        return if (agreed) CommonErrorNum.OK else CommonErrorNum.JSAPI_USER_PRIVACY_DENIED
    }
}
